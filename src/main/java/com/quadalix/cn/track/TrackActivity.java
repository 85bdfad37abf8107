/*
 * An Activity subclass with no fields, layout or lifecycle code.
 */
package com.quadalix.cn.track;

import android.app.Activity;

public class TrackActivity extends Activity {}
