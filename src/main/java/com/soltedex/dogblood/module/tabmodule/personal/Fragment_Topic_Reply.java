/*
 * Paged, pull-to-refresh list of the logged-in user's own replies. Each row shows the user's
 * nickname and avatar from AppPreferences next to the reply text, with emojis substituted.
 * HotTopicApi.loadMyReplies posts results to the handler. The shared pageIndex decides whether
 * showReplies replaces or appends rows, and it is rolled back when a later page fails or comes
 * back empty. The view is inflated once and reused across onCreateView calls, and onResume reloads
 * page 1 when the last first-page load is over ten minutes old or a login broadcast has arrived
 * since.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FormatUtil;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.personal.response.Personal_Reply_Response;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Topic_Reply extends BaseFragment {

	@ViewInject(R.id.lv_ptrlv)
	private PullToRefreshListView listView;
	/**
	 * Cached inflated layout; onCreateView returns it again instead of inflating a new one.
	 */
	private View rootView;
	private Activity activity;
	private HotTopicApi presenter;
	private CommonAdapter<Personal_Reply_Response.Personal_Reply_ResponseMX> adapter;
	private AppPreferences userManager;
	/**
	 * 1-based page number of the latest request: page 1 means replace, and a higher page means
	 * append.
	 */
	private int pageIndex = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Stops the refresh spinner for every result, whether success or failure.
			listView.onRefreshComplete();
			switch (msg.what) {
			case -1001:
				// Errors on page 1 are silent and the index stays 1. On later pages a toast shows
				// and the index steps back: a failed load of page 3 leaves pageIndex at 2, so the
				// next pull-up asks for page 3 again.
				if (pageIndex != 1) {
					ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
					pageIndex--;
				}
				break;
			case -1002:
				if (pageIndex != 1) {
					ToastUtil.show(activity, msg.obj.toString());
					pageIndex--;
				}
				break;
			case 2009:
				if (pageIndex == 1) {
					// Only a first-page success resets the timestamp that onResume compares
					// against.
					lastRefreshTime = System.currentTimeMillis();
				}
				// A null payload is treated as an empty list, which clears the rows on page 1 and
				// rolls the index back on later pages.
				if (msg.obj == null) {
					showReplies(new ArrayList<Personal_Reply_Response.Personal_Reply_ResponseMX>());
				} else {
					showReplies((List<Personal_Reply_Response.Personal_Reply_ResponseMX>) msg.obj);
				}
				break;
			}

		}
	};

	/**
	 * Stays zero until the first page-1 success, which keeps onResume's timeout check off before
	 * any data has loaded.
	 */
	private long lastRefreshTime = 0;

	/**
	 * 是否需要刷新
	 */
	private boolean needsRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = getActivity().getLayoutInflater().inflate(
					R.layout.personal_fragment_topic, null);
			ViewUtils.inject(this, rootView);

			activity = getActivity();
			presenter = new HotTopicApi(activity, handler);
			userManager = AppPreferences.getInstance(activity);
			EmojiManager.init(activity);
			setupList();

		} else {

			// A reused view may still be attached to its previous container, and it must be
			// detached before it is returned or adding it again would fail.
			if (rootView.getParent() != null) {
				ViewGroup p = (ViewGroup) rootView.getParent();
				p.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * 初始化ListView
	 */
	private void setupList() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				pageIndex = 1;
				presenter.loadMyReplies(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The page number is advanced before the request, and taken back when that page
				// fails or comes empty. showReplies reads it to decide between replacing and
				// appending rows.
				pageIndex++;
				presenter.loadMyReplies(pageIndex);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Personal_Reply_Response.Personal_Reply_ResponseMX reply = adapter
						.getItem(position - 1);
				JumpLogic.jumpToCommentDetail(activity, reply.CommentId);
			}
		});

		final View emptyView = getActivity().getLayoutInflater().inflate(
				R.layout.app_view_no_data, null);
		TextView tip = emptyView.findViewById(R.id.empty_tip_tv);
		tip.setText(getResources().getString(R.string.my_comment_empty_tip));

		listView.setEmptyView(emptyView);
		// Registered once per inflation and unregistered in onDestroy; the receiver only sets a
		// flag that onResume consumes.
		activity.registerReceiver(loginReceiver, new IntentFilter(
				"com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main"));
		pageIndex = 1;
		// Loads page 1 as soon as the list is set up.
		presenter.loadMyReplies(1);
	}

	/**
	 * 显示
	 * 
	 * @param list
	 */
	private void showReplies(List<Personal_Reply_Response.Personal_Reply_ResponseMX> list) {

		// Clearing comes before the empty-page check, so an empty page 1 still empties the list
		// and lets the empty view show.
		if (pageIndex == 1 && adapter != null) {
			adapter.clear();
		}

		// An empty later page means the end was reached, and the index steps back so the next
		// pull-up asks for the same page number.
		if (pageIndex != 1 && list.isEmpty()) {
			ToastUtil.show(activity, "没有更多了~");
			pageIndex--;
			return;
		}

		if (adapter == null) {
			// The adapter is created on the first result and reused afterwards, so later pages are
			// added to it.
			adapter = new CommonAdapter<Personal_Reply_Response.Personal_Reply_ResponseMX>(
					getActivity(), R.layout.perosnal_adapter_topic_reply, list) {

				@Override
				protected void convert(ViewHolder helper,
						Personal_Reply_Response.Personal_Reply_ResponseMX item) {
					// The nickname and avatar in every row come from the current login user, not
					// from the reply item.
					helper.setText(R.id.reply_item_nickname,
							userManager.getLoginUser().NickName)
							.setText(R.id.reply_item_date,
									FormatUtil.formatTimestamp(item.ReplyInfo.CreateTime))
							.setText(R.id.reply_item_title, item.Title);

					ImageView headerIv = (ImageView) helper.getView(R.id.reply_item_header);
					if (userManager.getLoginUser().Avatar == null
							|| userManager.getLoginUser().Avatar.equals("")) {
						headerIv.setImageResource(R.drawable.sys_default_header);
					} else {
						UiHelper.loadUserAvatar(Fragment_Topic_Reply.this.activity, headerIv);
					}
					TextView replyContentTv = (TextView) helper.getView(R.id.reply_item_reply);
					replyContentTv.setText(EmojiManager.getInstance().replaceEmojis("回复：" + item.ReplyInfo.Content.trim()));
				}
			};
			listView.setAdapter(adapter);
		} else {
			adapter.addAll(list);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With lastRefreshTime set and more than 600000 ms (ten minutes) elapsed, page 1 is
		// reloaded after 300 ms. Otherwise a pending login broadcast triggers the same reload once
		// and clears its flag.
		if (lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pageIndex = 1;
					presenter.loadMyReplies(pageIndex);
				}
			}, 300);
		} else if (needsRefresh) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pageIndex = 1;
					presenter.loadMyReplies(pageIndex);
				}
			}, 300);
			needsRefresh = false;
		}
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main")) {
				needsRefresh = true;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(loginReceiver);
	}

	@Override
	protected void initViews() {

	}
}
