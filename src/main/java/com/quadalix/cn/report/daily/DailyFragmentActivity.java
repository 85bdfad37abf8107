/*
 * Holds an empty Activity subclass that overrides nothing from Activity.
 */
package com.quadalix.cn.report.daily;

import android.app.Activity;

public class DailyFragmentActivity extends Activity {}
