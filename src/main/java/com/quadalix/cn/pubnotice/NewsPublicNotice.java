/*
 * An Activity subclass that adds no screen or behaviour of its own.
 */
package com.quadalix.cn.pubnotice;

import android.app.Activity;

public class NewsPublicNotice extends Activity {}
