/*
 * An Activity subclass that adds no screen or behaviour of its own.
 */
package com.quadalix.cn.register;

import android.app.Activity;

public class RegisterActivity extends Activity {}
