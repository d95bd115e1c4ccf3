/*
 * Exposes TaskAdministerActivity.myPagerAdapter in this package under its own name, passing the
 * fragment manager and fragment list straight to it.
 */
package com.velroto.moa.ioa.task.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velroto.moa.ioa.project.activity.TaskAdministerActivity;

import java.util.List;

/**
 * Fragment分页适配器（与TaskAdministerActivity.myPagerAdapter相同）
 */
public class MyPagerAdapter extends TaskAdministerActivity.myPagerAdapter {

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
