/*
 * Pager adapter for the three apply tabs; each tab is an ApplyListFragment whose KIND argument
 * equals its position. instantiateItem records every fragment it hands out in mFragments, so
 * onNotifyDataChange and onSift can make them all refilter.
 */
package com.quadalix.cn.apply;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The three tabs: 0 approvals waiting for me, 1 my applies, 2 applies copied to me.
 */
class ApplyPagerAdapter extends FragmentPagerAdapter {

	private ApplyListFragment[] mFragments = new ApplyListFragment[3];

	ApplyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ApplyListFragment fragment = new ApplyListFragment();
		Bundle args = new Bundle();
		// The position doubles as the ApplyData list index, so the tab order must match kinds 0 to
		// 2.
		args.putInt(ApplyListFragment.KIND, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Also catches fragments the FragmentManager restored without getItem.
		Object fragment = super.instantiateItem(container, position);
		mFragments[position] = (ApplyListFragment) fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * Refilters every tab from the app's ApplyData.
	 */
	void onNotifyDataChange() {
		for (ApplyListFragment fragment : mFragments) {
			if (fragment != null) {
				// Pages never instantiated are still null and are skipped; they fill themselves
				// when created.
				fragment.onUpdate();
			}
		}
	}

	/**
	 * The fragments read the type back from ApplyFragmentActivity.getSiftModelType().
	 */
	void onSift(int siftModelType) {
		onNotifyDataChange();
	}
}
