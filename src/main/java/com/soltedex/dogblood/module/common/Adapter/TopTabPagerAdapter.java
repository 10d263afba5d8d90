/*
 * Pager adapter for a top tab strip. The page count and titles come from the titles array, the
 * page fragments come from a parallel array given at construction, and each tab is drawn from a
 * custom layout. The fragments array must hold at least as many entries as titles, or getItem
 * fails for the extra positions.
 */
package com.soltedex.dogblood.module.common.Adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.soltedex.dogblood.R;

public class TopTabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
	
	private Context context;
	private String[] titles;
	private Fragment [] sourceFragments;
	/**
	 * Lazily filled copy of sourceFragments, sized by titles. getItem copies an entry over on
	 * first request and returns that same instance afterwards.
	 */
	private Fragment [] itemFragments;
	
	public TopTabPagerAdapter(FragmentManager fm, Context context, String[] titles, Fragment [] fragments) {
		super(fm);
		this.context = context;
		this.titles = titles;
		this.sourceFragments = fragments;
		this.itemFragments = new Fragment[this.titles.length];
	}
	
	@Override
	public CharSequence getPageTitle(int index) {
		return titles[index];
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int index) {
		if(itemFragments[index] == null)
		{
			itemFragments[index] = sourceFragments[index];
		}
		return itemFragments[index];
	}


	@Override
	public View getCustomTabView(ViewGroup parent, int index) {
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, parent, false);
		// The first tab gets the left-side background and every other tab gets the right-side one.
		// The divider image is hidden in both cases.
		if(index==0)
		{
			view.findViewById(R.id.psts_tab_divide_iv).setVisibility(View.GONE);
			view.findViewById(R.id.psts_tab_title).setBackgroundResource(R.drawable.selector_tab_bg_left);
		}
		else
		{
			view.findViewById(R.id.psts_tab_divide_iv).setVisibility(View.GONE);
			view.findViewById(R.id.psts_tab_title).setBackgroundResource(R.drawable.selector_tab_bg_right);
		}
		return view;
	}

	@Override
	public void tabSelected(View paramView) {
		
	}

	@Override
	public void tabUnselected(View paramView) {
		
	}
	

}
