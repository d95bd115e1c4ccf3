/*
 * Constructor for FragmentPagerAdapter subclasses that takes a manager and a fragment list; only
 * the manager goes to the parent.
 */
package com.velroto.moa.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fragment分页适配器，调用方实现getCount与getItem
 */
public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
	}
}
