/*
 * Pager adapter whose pages and count come from a PageProvider set after construction. Until one
 * is set, it reports zero pages.
 */
package com.soltedex.dogblood.module.common.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class ViewPagerAdapter extends BaseViewPagerAdapter {

	private PageProvider pageProvider;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return pageProvider == null ? null : pageProvider.getFragment(position);
	}

	@Override
	public int getCount() {
		return pageProvider == null ? 0 : pageProvider.getCount();
	}

	public void setPageProvider(PageProvider pageProvider) {
		this.pageProvider = pageProvider;
	}

	/**
	 * Supplies the fragment for a position and the total page count.
	 */
	public interface PageProvider {
		public Fragment getFragment(int pos);

		public int getCount();
	}

}
