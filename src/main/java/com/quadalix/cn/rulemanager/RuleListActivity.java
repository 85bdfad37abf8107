/*
 * Holds an empty Activity subclass that overrides nothing from Activity.
 */
package com.quadalix.cn.rulemanager;

import android.app.Activity;

public class RuleListActivity extends Activity {}
