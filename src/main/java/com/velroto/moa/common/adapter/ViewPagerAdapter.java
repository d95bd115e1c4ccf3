/*
 * Passes the fragment manager and the fragment list unchanged to
 * TaskAdministerActivity.myPagerAdapter and adds nothing of its own.
 */
package com.velroto.moa.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.velroto.moa.ioa.project.activity.TaskAdministerActivity;

import java.util.List;

/**
 * 主页面Fragment分页适配器（与TaskAdministerActivity.myPagerAdapter相同）
 */
public class ViewPagerAdapter extends TaskAdministerActivity.myPagerAdapter {

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
