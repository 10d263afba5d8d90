/*
 * Hosts two Fragment_Hot pages, newest at index 0 and hottest at index 1, in a ViewPager that is
 * tied to a tab strip held in the activity's layout. The pages are created along with this
 * fragment and passed with TAB_TITLES to the pager adapter, which is given the child fragment
 * manager. The view is built once and reused on later onCreateView calls.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.Adapter.TopTabPagerAdapter;
import com.soltedex.dogblood.module.widget.MyViewPaper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 最热最新tab页fragment
 */
public class TabFragment_Hot extends BaseFragment{
    
    /** 布局文件内的容器id */
    public static final int TAB_CONTENT_ID = R.id.hot_fragment_ll;
    /** tab标题内容 */ 
    private static final String[] TAB_TITLES =  new String[] { "最新", "最热"};
    /** tab内容,对应标题内容 */ 
    private final Fragment[] tabFragments = new Fragment[]{Fragment_Hot.newInstance(Fragment_Hot.TYPE_NEWEST, ""),
        Fragment_Hot.newInstance(Fragment_Hot.TYPE_HOTTEST, "")};
    protected PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.viewPager_vp)
    private MyViewPaper viewPager;
    private View rootView;
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once. Each TabFragment_Hot has its own two Fragment_Hot pages, held by its
        // child fragment manager, and index 0 (newest) and index 1 (hottest) match TAB_TITLES.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hot_tab_fragment, container, false);
            ViewUtils.inject(this, rootView);
            //初始化导航条
            tabStrip = this.getActivity().findViewById(R.id.toolbar_tabindicator_psts_hot);
            tabStrip.setVisibility(View.VISIBLE);
            //初始化viewpager
            viewPager.setAdapter(new TopTabPagerAdapter(this.getChildFragmentManager(), this.getActivity(), TAB_TITLES, tabFragments));
            viewPager.setDisableScroll(true);
            // Must come after setAdapter, because PagerSlidingTabStrip reads the pager's adapter
            // here and refuses a pager that has none.
            tabStrip.setViewPager(viewPager);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
    
    @Override
    protected void onReload() {
    }
    
}
