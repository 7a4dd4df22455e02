/*
 * Pages a caller-supplied list of fragments in order, with position n showing fragments.get(n).
 */
package com.sellalia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public TabFragmentAdapter(FragmentManager fragmentManager,List<Fragment> fragments){
		super(fragmentManager);
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Defers to PagerAdapter's default, which reports every page as unchanged, so
		// notifyDataSetChanged does not recreate existing pages.
		return super.getItemPosition(object);
	}
}
