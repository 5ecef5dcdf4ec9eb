/*
 * Serves a fixed list of fragment instances to a ViewPager: page i is element i of the list, and
 * the page count is the list's size.
 */
package com.pelredex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

// ViewPager的Fragment适配器，页面即传入的Fragment实例
public class MyPublishFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public MyPublishFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Keeps the caller's list itself rather than a copy.
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int i) {
		// FragmentPagerAdapter calls this only when its manager holds no fragment for the position
		// yet, so the instance in the list is the one that gets added.
		return fragmentsList.get(i);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
