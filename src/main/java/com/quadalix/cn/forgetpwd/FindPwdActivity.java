/*
 * An empty Activity subclass with no layout or behaviour of its own.
 */
package com.quadalix.cn.forgetpwd;

import android.app.Activity;

public class FindPwdActivity extends Activity {}
