/*
 * An Activity subclass with no code of its own.
 */
package com.quadalix.cn.sign;

import android.app.Activity;

public class SignManageActivity extends Activity {}
