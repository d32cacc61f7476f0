package com.cynovia.toshiro;

import android.support.v4.app.Fragment;

import com.cynovia.toshiro.ui.BookFragment;

import java.util.List;

/**
 * Pages are held by the caller's list, so changes to that list change what the pager shows once it
 * is refreshed.
 */
final class HomePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	final HomeActivity activity;
	private List<BookFragment> pages;
	
	/**
	 * The raw List must contain only BookFragment instances, or getItem() fails when casting.
	 */
	public HomePagerAdapter(HomeActivity activity, android.support.v4.app.FragmentManager fm, List pages) {
		super(fm);
		this.activity = activity;
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}
}
