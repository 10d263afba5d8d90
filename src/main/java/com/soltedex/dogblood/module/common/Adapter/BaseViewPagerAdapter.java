/*
 * Fragment pager adapter base that keeps a position-indexed map of the fragments currently
 * attached. The map is filled as the superclass instantiates each page and cleared as it destroys
 * one, so subclasses can reach a live page through getFragment.
 */
package com.soltedex.dogblood.module.common.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class BaseViewPagerAdapter extends FragmentPagerAdapter {

	private SparseArray<Fragment> fragments;

	public BaseViewPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments = new SparseArray<Fragment>();
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
	
	/**
	 * Returns null for any position that is not currently instantiated, such as a page that has
	 * already been destroyed.
	 */
	protected Fragment getFragment(int position) {
        return fragments.get(position);
    }

}
