package com.cynovia.toshiro;

import android.support.v4.app.Fragment;

import com.cynovia.toshiro.ui.BookFragment;

import java.util.List;

/**
 * Pages are held by the caller's list, so changes to that list change what the pager shows once it
 * is refreshed.
 */
final class HomePagerAdapter extends android.support.v4.app.m {
	final HomeActivity activity;
	private List<BookFragment> pages;
	
	/**
	 * The raw List must contain only BookFragment instances, or a() fails when casting.
	 */
	public HomePagerAdapter(HomeActivity activity, android.support.v4.app.i fm, List pages) {
		super(fm);
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public Fragment a(int position) {
		return pages.get(position);
	}

	@Override
	public int b() {
		return pages.size();
	}
}
