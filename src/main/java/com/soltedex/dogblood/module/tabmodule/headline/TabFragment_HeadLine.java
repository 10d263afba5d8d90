/*
 * Shows a paged list of headline topics with pull-to-refresh in both directions and a banner
 * header above the list. onCreateView builds the view once, creates HotTopicApi with handler, adds
 * the banner and requests page 1. Every reply goes through handler. It ends the refresh indicator,
 * then either hands the topics to showTopics or reports the error. currentPage tracks the last
 * requested page and is rolled back when a page fails on the network or comes back empty. Until
 * the first success, errors go to showLoadError instead of a toast.
 */
package com.soltedex.dogblood.module.tabmodule.headline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.util.ToastUtil;
import com.base.view.BaseViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.tabmodule.headline.adapter.Recommond_BannerAdapter;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.widget.BannerViewPager;
import com.soltedex.dogblood.module.widget.DotView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class TabFragment_HeadLine extends BaseFragment {
	private View rootView;

	@ViewInject(R.id.headline_fragment_listview)
	private PullToRefreshListView listView;

	@ViewInject(R.id.headline_fragment_sv)
	private LinearLayout scrollContainer;
	/**
	 * Created on the first non-empty page and kept afterwards; page-1 replies clear it instead of
	 * replacing it.
	 */
	private CommonAdapter<Topic_Attribute_Entity> topicAdapter;
	/* 异步接口 */
	private HotTopicApi topicLoader;
	/**
	 * 1-based number of the page last requested.
	 */
	private int currentPage;
	private Context context;
	
	//广告部分
	private View adHeaderView;
	private BannerViewPager bannerPager;
	private Recommond_BannerAdapter bannerAdapter;
	private DotView bannerDots;
	/**
	 * Stays true until the first 2002 reply.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by showBanner, so the header is added to the list only once; the call from onCreateView
	 * sets it before any page arrives.
	 */
	private boolean adShown = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including failures, so the pull indicator never stays
			// spinning.
			listView.onRefreshComplete();
			switch (msg.what) {
			case -1001:
				// Until the first successful load, errors call showLoadError silently instead of
				// showing a toast.
				if (firstLoad) {
					showLoadError();
				} else {
					ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
				}
				// Rolls back a failed pull-up. For example, if the request for page 3 fails,
				// currentPage returns to 2 and the next pull-up asks for page 3 again.
				if (currentPage > 1) currentPage--;
				break;
			case -1002:
				if (firstLoad) {
					showLoadError();
				} else
					ToastUtil.show((Activity) context, msg.obj.toString());
				break;
			case 2002:
				// 成功
				if (msg.obj == null) {
					showTopics(null);
				} else {
					showTopics((List<Topic_Attribute_Entity>) msg.obj);
				}
				// After this point, errors appear as toasts and the loading state is hidden.
				firstLoad = false;
				hideLoading();
				break;
			default:
				break;
			}
		}
	};
	
	private void showTopics(List<Topic_Attribute_Entity> topics) {

		// An empty page keeps the current list and steps the page back. For example, if a pull-up
		// to page 4 returns nothing, currentPage returns to 3.
		if (topics == null || topics.isEmpty()) {
			ToastUtil.show((Activity) context, "没有更多了~");
			if (currentPage > 1) currentPage--;
		} else {
			// A page-1 reply, from pull-down, reload or the first load, replaces the list contents
			// instead of appending to them.
			if (currentPage == 1 && topicAdapter != null) {
				topicAdapter.clear();
			}
			if (topicAdapter == null) {
				topicAdapter = new CommonAdapter<Topic_Attribute_Entity>(getActivity(), R.layout.headline_adapter_item) {

					@Override
					protected void convert(ViewHolder vh, final Topic_Attribute_Entity item) {
						CharSequence content = EmojiManager.getInstance().replaceEmojis(item.Content.trim());
						vh.setText(R.id.headline_adapter_title, item.Title)
								.setImageUrl(R.id.headline_adapter_header, item.UserAvatar)
								.setText(R.id.headline_adapter_numbers, item.NumViews + "");

						((TextView) vh.getView(R.id.headline_adapter_reply)).setText(content);

						// The listener is set again on each convert, because row views are reused
						// for other items.
						vh.getView(R.id.headline_adapter_header).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								JumpLogic.jumpToUserCenter(context, item.UserId);
							}
						});
					}
				};
				listView.setAdapter(topicAdapter);
			}
			topicAdapter.addAll(topics);
			//循环轮播广告;这里写了假数据
			if(!adShown){
				initHeader();
			}
		}
	}

	private boolean running = true;
	private final Thread refreshThread = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				while (running && !firstLoad) {
					SystemClock.sleep(5000);
					handler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				running = false;
			}
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
	}

	// Puts the banner header (the default cover) above the list before the first page arrives, so
	// the two header rows the item click subtracts are there from the start.
	private void initHeader() {
		List<Recommend_Attribute_Entity> banners = new ArrayList<Recommend_Attribute_Entity>();
		Recommend_Attribute_Entity recommend = new Recommend_Attribute_Entity();
		recommend.RecommendType = 0;
		// The cover holds a drawable resource id as text rather than an image URL.
		recommend.RecommendCover = String.valueOf(R.drawable.headline_top_bg);
		banners.add(recommend);
		showBanner(banners);
	}
	
	private void showBanner(List<Recommend_Attribute_Entity> recommends){
		// A new header view is inflated on each call; adShown keeps it to a single call.
		adHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.headline_fragment_ad, null);
		bannerPager = adHeaderView.findViewById(R.id.ad_banner_bvp);
		bannerDots = adHeaderView.findViewById(R.id.ad_dot_dv);
		listView.getRefreshableView().addHeaderView(adHeaderView);
		// A single banner has nothing to page through, so the dots are hidden.
		if(recommends.size()==1){
			bannerDots.setVisibility(View.GONE);
		}
		adShown = true;
		bindBanner(recommends);
	}

	private void bindBanner(List<Recommend_Attribute_Entity> recommends) {
		if (recommends != null && recommends.size() > 0) {
			// The adapter and listener are set up only once; later calls with data leave the
			// existing adapter in place.
			if (bannerAdapter == null) {
				bannerAdapter = new Recommond_BannerAdapter(getActivity(), recommends);
				bannerDots.initDotView(recommends.size(), R.drawable.selector_world_banner_dot);// 设置滚动点
				bannerPager.setAdapter(bannerAdapter);
				bannerPager.setOnSimplePageChangeListener(new BaseViewPager.OnSimplePageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// 计算实际的dot位置
						int realPosition = (position) % bannerAdapter.getRealCount();
						bannerDots.setCurrentDotPosition(realPosition);
					}
				});
			}
		} else {
			// With no banners, both the pager and the dots are hidden.
			bannerPager.setVisibility(View.GONE);
			bannerDots.setVisibility(View.GONE);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			// Only the first call builds and wires the view; later calls reuse rootView and only
			// detach it from its old parent.
			if (rootView == null) {	
			rootView = getActivity().getLayoutInflater().inflate(R.layout.headline_fragment, null);
			// 注解ID
			ViewUtils.inject(this, rootView);
			initStateLayout(scrollContainer);
			// context must be set before HotTopicApi is created and before handler shows any
			// toast.
			context = getActivity();
			topicLoader = new HotTopicApi(context, handler);
			// 上下会加载
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.getRefreshableView().setHeaderDividersEnabled(false);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down resets currentPage to 1 so the reply replaces the list; pull-up
					// raises it before requesting, and a page lost to the network or empty lowers it again
					// (a reply without data sends a code error and an empty page, and lowers it once).
					topicLoader.loadHeadlineTopics(currentPage = 1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					topicLoader.loadHeadlineTopics(++currentPage);
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// For example, a click at list position 2 opens the topic at adapter index 0.
					JumpLogic.jumpToCommentDetail(context, topicAdapter.getItem(position - 2).CommentId);
				}
			});
			// Initialised here so that EmojiManager.getInstance is ready before convert first runs
			// on a loaded page.
			EmojiManager.init(context);
			
			this.initHeader();
			
			topicLoader.loadHeadlineTopics(currentPage = 1);
			}else {  
		        
				// The cached view may still be attached to the container of an earlier view;
				// adding it again while it has a parent would throw.
				ViewGroup parent = (ViewGroup) rootView.getParent();	        
				if (parent != null) {	            
					parent.removeView(rootView);  
					}  
				}
		return rootView;
	
	}
	
	@Override
	protected void onReload() {
		// Restarts from page 1, so a successful reply replaces the whole list.
		topicLoader.loadHeadlineTopics(currentPage = 1);
	}

}
