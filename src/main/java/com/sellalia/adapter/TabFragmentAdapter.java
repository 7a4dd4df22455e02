package com.sellalia.adapter;

import android.support.v4.app.m;
import android.support.v4.app.q;
import android.support.v4.app.u;

import java.util.List;

/**
 * Pages come straight from the given fragment list, which is held by reference. The list size is
 * the page count.
 */
public class TabFragmentAdapter extends u {

	private List<m> fragments;

	public TabFragmentAdapter(q fragmentManager,List<m> fragments){
		super(fragmentManager);
		this.fragments=fragments;
	}

	@Override
	public m a(int position) {
		return fragments.get(position);
	}

	@Override
	public int b() {
		return fragments.size();
	}

	@Override
	public int a(Object object) {
		return super.a(object);
	}
}
