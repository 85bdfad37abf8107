/*
 * An empty Activity subclass with no layout or behaviour of its own.
 */
package com.quadalix.cn.knowledge;

import android.app.Activity;

public class KnowledgeBaseActivity extends Activity {}
