/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, returning each
 * page by its position.
 */
package com.soltedex.dogblood.module.splash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.soltedex.dogblood.module.base.BaseFragment;

import java.util.ArrayList;

public class GuidePagerAdapter extends FragmentPagerAdapter {

	private ArrayList<BaseFragment> pages;

	public GuidePagerAdapter(FragmentManager fm, ArrayList<BaseFragment> pages) {
		super(fm);
		this.pages = pages;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager only asks for positions 0 to getCount() - 1, so the index always falls inside
		// the list.
		return pages.get(position);
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero pages.
		return (pages == null || pages.isEmpty()) ? 0 : pages.size();
	}

}
