/*
 * An Activity subclass with no fields or lifecycle code of its own.
 */
package com.quadalix.cn.staffstar;

import android.app.Activity;

public class UserStarListActivity extends Activity {}
