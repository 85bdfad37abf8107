/*
 * Callback from the template picker; the type argument chooses whether the template starts a new
 * apply or filters the lists.
 */
package com.quadalix.cn.apply;

import com.quadalix.cn.apply.data.ModelData;

/**
 * type 0: create an apply of the template; type 1: filter the lists by it (id -1 clears the filter).
 */
public interface ModelSelectedListener {

	void onModelSelected(int type, ModelData data);
}
