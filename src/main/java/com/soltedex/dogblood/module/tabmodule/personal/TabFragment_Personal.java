/*
 * Shows the signed-in user's profile page: a header with name, activity counts and avatar above a
 * three-tab pager of the user's published, collected and commented items. The root view is
 * inflated and wired once, then reused whenever the view is re-created. Each resume asks
 * PersonalApi for the current user's info, and the api reports back through the handler: code 1001
 * redraws the header from the user stored in AppPreferences, while -1001 and -1002 show a toast.
 * Tapping the header opens settings, and tapping the publish entry opens the publish guide.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.util.ToastUtil;
import com.base.view.RoundImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.tabmodule.personal.topic.MyTopicFragment;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishGuidePage;
import com.astuetz.PagerSlidingTabStrip;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的
 */
public class TabFragment_Personal extends BaseFragment {

	private Context context;
	private AppPreferences userManager;
	private PersonalApi personalApi;
	/**
	 * Gate for error toasts. The first -1001 or -1002 message shows one and clears the flag.
	 * Nothing in this class sets it back, so later errors stay silent for the life of this
	 * fragment.
	 */
	private boolean showError = true;
	private Fragment topicFragment;
	private Fragment favoriteFragment;
	private Fragment_Topic_Reply replyFragment;
	
	@ViewInject(R.id.personal_main_TabPageIndicator)
	private PagerSlidingTabStrip tabStrip;
	
	@ViewInject(R.id.personal_main_TabPageIndicator_ViewPager)
	private ViewPager viewPager;
	
	@ViewInject(R.id.personal_main_header)
	private RoundImageView headerImage;
	
	@ViewInject(R.id.personal_main_name)
	private TextView nameText;
	
	@ViewInject(R.id.personal_main_desc)
	private TextView descText;
	
	private View rootView;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every message, including codes with no case below, first dismisses the loading
			// indicator.
			UiHelper.dismissLoading(context);

			switch (msg.what) {
			// 用户信息已加载
			case 1001:
				// The message's obj is not used; the header is redrawn from the stored login user.
				refreshUserInfo();
				break;
			// 网络错误
			case -1001:
				if (showError) {
					ToastUtil.show(getActivity(), "网络连接异常或超时，请稍后再试！");
				}
				showError = false;
				break;

			// 接口返回错误信息
			case -1002:
				if (showError) {
					ToastUtil.show((Activity) context, msg.obj.toString());
				}
				showError = false;
				break;

			}
		}
	};
	

	@Override
	protected void onLoadData() {
	}

	@OnClick({ R.id.person_top_info_rl,R.id.person_publish_topic_ll }) public void onItemClick(View v) {
		switch (v.getId()) {
		case R.id.person_publish_topic_ll:
			openActivity(Activity_PublishGuidePage.class);
			break;
		case R.id.person_top_info_rl:
			//修改资料
			Intent intent = new Intent();
			intent.setClass(getActivity(), Activity_Setting.class); 
			startActivityForResult(intent, 4008);
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built once per fragment instance. Injection, the api and the tabs are set up
		// only on that first pass, so the fields stay bound to that same view on later calls.
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(R.layout.personal_fragment_main, null);
			ViewUtils.inject(this, rootView);
			
			context = getActivity();
			userManager = AppPreferences.getInstance(context);
			personalApi = new PersonalApi(context, handler);
					
			setupTabs();
		} else {
			// On re-creation the cached view may still sit in the previous container. Android
			// throws IllegalStateException when a view that already has a parent is added again,
			// so it is detached first.
			if (rootView.getParent() != null) {
				ViewGroup vg = (ViewGroup) rootView.getParent();
				vg.removeView(rootView);
			}
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refetches on every resume. This relies on personalApi having been created in
		// onCreateView, which the fragment lifecycle runs before onResume.
		personalApi.loadOtherUserInfo(userManager.getUserId());
		
		// After a new publish the pager jumps to the first tab, the published list.
		if(AppPreferences.getInstance(getContext()).isNewPublish()){
			viewPager.setCurrentItem(0);
		}
	}

	private void setupTabs() {
		// This fragment's child FragmentManager hosts the page fragments, so they are saved and
		// restored with it.
		TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		tabStrip.setViewPager(viewPager);
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tabStrip.setShouldExpand(true);
		// Draws the header at once from the stored user, before any network reply arrives.
		refreshUserInfo();
	}

	// 刷新用户信息
	private void refreshUserInfo() {
		nameText.setText(userManager.getLoginUser().NickName);
		// The three counts fill the placeholders in order; for example 3, 5 and 2 give
		// "3个话题，5次回复，2个分享".
		String desc = String.format("%1$s个话题，%2$s次回复，%3$s个分享", 
				userManager.getLoginUser().CountComment,
				userManager.getLoginUser().CountReply,
				userManager.getLoginUser().CountShare);
		descText.setText(desc);
		// getLoginUser() is called once per field and must return a non-null user. A null or empty
		// Avatar falls back to the bundled default image.
		if(userManager.getLoginUser().Avatar==null||userManager.getLoginUser().Avatar.equals("")){
			headerImage.setImageResource(R.drawable.sys_default_header);
		}else{
			UiHelper.loadUserAvatar(getActivity(), headerImage);
		}
	}

	/**
	 * Page fragments are cached in the outer fields, so getItem hands back the same instance each
	 * time it is asked for a position.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "发表的", "收藏的", "评论的" };

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position must be 0 to 2, matching getCount.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(final int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				if (topicFragment == null)
					topicFragment = MyTopicFragment.newInstance(
							MyTopicFragment.TYPE_PUBLISHED,
							AppPreferences.getInstance(context).getUserId());
				fragment = topicFragment;
				
				break;
			case 1:
				if (favoriteFragment == null)
					favoriteFragment = MyTopicFragment.newInstance(
							MyTopicFragment.TYPE_COLLECTED,
							AppPreferences.getInstance(context).getUserId());
				fragment = favoriteFragment;
				
				break;
			case 2:
				if (replyFragment == null)
					replyFragment = new Fragment_Topic_Reply();
				fragment = replyFragment;
				break;
			}
			// Any position outside 0 to 2 yields null.
			return fragment;
		}
	}

}
