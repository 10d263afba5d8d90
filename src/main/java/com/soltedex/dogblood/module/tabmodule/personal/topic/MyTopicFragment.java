/*
 * Shows a paged, pull-to-refresh list of one user's topics, either those they published or those
 * they collected, as picked by the type argument given to newInstance. Requests go through a
 * HotTopicApi built with this fragment's handler, whose messages route page results to showTopics,
 * an unfavorite success to row removal, and errors to the error screen or a toast. showTopics
 * builds the adapter on the first non-empty page and replaces or appends rows depending on the
 * shared page counter. That counter is also moved by the pull gestures, onResume, onReload and the
 * error branches: it is advanced before a pull-up request and stepped back when that page comes
 * back empty or fails. A login broadcast swaps userId and marks the list to be reloaded on the
 * next resume.
 */
package com.soltedex.dogblood.module.tabmodule.personal.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.util.AppLogger;
import com.base.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FormatUtil;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.personal.entity.MyTopicEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyTopicFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String EXTRA_TOPIC_TYPE = "extra_topic_type";
    public static final String EXTRA_TOPIC_USER_ID = "EXTRA_TOPIC_USERID";

    /**
     * 话题类型：发帖
     */
    public static final int TYPE_PUBLISHED = 1;
    /**
     * 话题类型：收藏
     */
    public static final int TYPE_COLLECTED = 2;

    /**
     * Picks which request loadPage sends, which empty tip is shown and which row layout and click
     * behaviour the adapter uses.
     */
    private int topicType;
    /**
     * Whose topics are listed. The login receiver replaces it with the logged-in user's id, and
     * collected rows compare it with that id to decide whether the cancel button shows.
     */
    private String userId;

    @ViewInject(R.id.lv_lv)
    private PullToRefreshListView listView;


    private HotTopicApi topicLoader;

    private CommonAdapter<MyTopicEntity> adapter;

    private Context context;

    /**
     * The collected row whose unfavorite request was sent last. It is removed from the adapter
     * when the 2007 message arrives. Only one row is tracked, so a second tap before that reply
     * replaces it.
     */
    private MyTopicEntity pendingCancelItem;

    @ViewInject(R.id.wait_ll)
    private LinearLayout waitLayout;


    public static MyTopicFragment newInstance(int topicType, String userId) {
        MyTopicFragment fragment = new MyTopicFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_TOPIC_TYPE, topicType);
        args.putString(EXTRA_TOPIC_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing type key falls back to TYPE_PUBLISHED.
            topicType = getArguments().getInt(EXTRA_TOPIC_TYPE, TYPE_PUBLISHED);
            userId = getArguments().getString(EXTRA_TOPIC_USER_ID);
        }
    }

    /**
     * Kept across onCreateView calls so the list, adapter and loaded pages survive when the view
     * is recreated.
     */
    private View rootView; //缓存Fragment view

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater
                    .inflate(R.layout.fragment_my_published, container, false);
            // Fills the @ViewInject fields, so it must run before initStateLayout and setupViews
            // touch waitLayout and listView.
            ViewUtils.inject(this, rootView);

            context = getActivity();
            // The loader gets this fragment's handler, and every result comes back through
            // handleMessage below.
            topicLoader = new HotTopicApi(context, handler);
            initStateLayout(waitLayout);
            setupViews();

        } else {
            // A cached view may still be attached to its old container. Adding a view that already
            // has a parent throws IllegalStateException, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void setupViews() {
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { //下拉刷新
                // Sets the field to 1 before the request, so showTopics clears the old rows when
                // the reply arrives.
                loadPage(page = 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) { //上拉查看更多
                // Pull-up advances page before the request, and a failed or empty page takes it
                // back. showTopics treats any page other than 1 as an append.
                loadPage(++page);
            }
        });

        // The empty view appears whenever the list's adapter has no rows; its tip text depends on
        // the topic type.
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.app_view_no_data, null);
        TextView tipView = emptyView.findViewById(R.id.empty_tip_tv);
        switch (topicType) {
            case TYPE_PUBLISHED:
                tipView.setText(getResources().getString(R.string.my_publish_empty_tip));
                break;
            case TYPE_COLLECTED:
                tipView.setText(getResources().getString(R.string.my_collect_empty_tip));
                break;
        }
        listView.setEmptyView(emptyView);

        // The loading state stays up until the first 3001 reply calls hideLoading.
        showLoading();

        page = 1;
        loadPage(page);

        // The receiver is registered once, when the view is first built, and unregistered in
        // onDestroy. The action must match the string checked in loginReceiver.
        String loginAction = "com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main";
        context.registerReceiver(loginReceiver, new IntentFilter(loginAction));
    }

    /**
     * A null or empty result on page 1 leaves the list as it is, so the empty view shows if
     * nothing was loaded. On a later page it toasts and steps page back. For example, a pull-up
     * from page 2 requests page 3, gets nothing, and page returns to 2, so the next pull asks for
     * 3 again.
     */
    private void showTopics(List<MyTopicEntity> list) {
        if (list == null || list.isEmpty()) {
            if (page != 1) {
                ToastUtil.show((Activity) context, "没有更多了~");
                page--;
            }

        } else {
            listView.setVisibility(View.VISIBLE);
            // The adapter and item click listener are created only once, on the first non-empty
            // page.
            if (adapter == null) {
                switch (topicType) {
                    case TYPE_PUBLISHED:
                        createPublishedAdapter();
                        break;
                    case TYPE_COLLECTED:
                        createCollectedAdapter();
                        break;
                }
                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The pull-to-refresh list puts a header row before the adapter's rows, so
                        // list position 1 is adapter item 0.
                        MyTopicEntity item = adapter.getItem(position - 1);
                        if (item != null) {
                            AppLogger.info(item.toString());
                            switch (topicType) {
                                case TYPE_PUBLISHED:
                                    // Published topics open their detail page only when passed.
                                    // Pending ones show a toast, and any other status does
                                    // nothing.
                                    switch (item.Status) {
                                        case MyTopicEntity.TOPIC_STATUS_PENDING:
                                            ToastUtil.show(getActivity(), "正在审核中");
                                            break;
                                        case MyTopicEntity.TOPIC_STATUS_PASSED:
                                            JumpLogic.jumpToCommentDetail(context, String.valueOf(item.CommentId));
                                            break;
                                    }

                                    break;
                                case TYPE_COLLECTED:
                                    JumpLogic.jumpToCommentDetail(context, String.valueOf(item.CommentId));
                                    break;
                            }
                        }
                    }
                });

            }

            //先清空所有条目
            if (page == 1) {
                adapter.clear();
            }

            // Rows are appended, so a later page lands below the rows already shown.
            adapter.addAll(list);

        }
    }

    /**
     * Rows show title, date and a cancel button. Tapping cancel sends an unfavorite request and
     * remembers the row for removal when the reply arrives.
     */
    private void createCollectedAdapter() {
        adapter = new CommonAdapter<MyTopicEntity>(getActivity(), R.layout.item_my_collected_topic) {
            @Override
            protected void convert(ViewHolder holder, final MyTopicEntity item) {
                // The 1000L makes the product a long, so a seconds value such as 1,700,000,000
                // turns into milliseconds without the overflow that int arithmetic would cause.
                holder
                        .setText(R.id.collect_title_tv, item.Title)
                        .setText(R.id.collect_date_tv, FormatUtil.formatMillis(item.CreateTime * 1000L));

                holder.setOnClickListener(R.id.collect_cancel_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topicLoader.unfavoriteComment(
                                String.valueOf(item.CommentId), userId);
                        pendingCancelItem = item;
                    }
                });


                // Read on every bind, so after a login the button's visibility follows the new id
                // as rows are redrawn.
                String loginUserId = AppPreferences.getInstance(context).getUserId();

                boolean showCancelBtn = userId.equals(loginUserId); //登陆用户的UserId与当前正在显示的话题列表的UserId一致，则显示删除按钮

                holder.setVisible(R.id.collect_cancel_tv, showCancelBtn);
            }
        };
    }

    /**
     * Rows show title, date, and reply and new-reply counts, plus a status label whose text, icon
     * and click depend on item.Status.
     */
    private  void createPublishedAdapter()
    {
        adapter = new CommonAdapter<MyTopicEntity>(getActivity(), R.layout.item_my_published_topic) {
            @Override
            protected void convert(ViewHolder holder, final MyTopicEntity item) {
                holder
                        .setText(R.id.topic_title_tv, item.Title)
                        .setText(R.id.topic_date_tv, FormatUtil.formatMillis(item.CreateTime * 1000L))
                        .setText(R.id.topic_reply_num_tv, item.NumReplies + "人回复")
                        .setText(R.id.topic_news_num_tv, item.NewReplyNum + "条新");
                // A count of 0 hides its label instead of showing "0".
                holder.setVisible(R.id.topic_reply_num_tv, item.NumReplies > 0);
                holder.setVisible(R.id.topic_news_num_tv, item.NewReplyNum > 0);
                TextView tv = (TextView) holder.getView(R.id.topic_state_tv);
                // A recycled row may still carry the add icon and click of a status-2 topic.
                setStateDrawable(tv, 0);
                tv.setOnClickListener(null);
                // Must follow setOnClickListener, which marks the view clickable even when given
                // null.
                tv.setClickable(false);
                // Only a passed topic gets the add icon and a click that opens the publish page
                // for its CommentId. An unpassed one only changes the text.
                switch (item.Status) {
                    case MyTopicEntity.TOPIC_STATUS_PENDING:
                        tv.setText("待审核");
                        setStateDrawable(tv, 0);
                        break;
                    case MyTopicEntity.TOPIC_STATUS_PASSED:
                        tv.setText("补充");
                        setStateDrawable(tv, R.drawable.icon_add);

                        //点击补充需要跳转到发表编辑页面
                        holder.setOnClickListener(R.id.topic_state_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpLogic.jumpToPublishComment(
                                        context, String.valueOf(item.CommentId), true);
                            }
                        });
                        break;
                    case MyTopicEntity.TOPIC_STATUS_UNPASS:
                        tv.setText("投稿未采纳");
                        break;
                }
            }

            // Compound drawables need explicit bounds to be drawn, so the drawable is sized to its
            // minimum width and height. A resId of 0 removes any icon, and a missing resource is
            // only logged.
            private void setStateDrawable(TextView tv, int resId) {
                try {
                    if (resId == 0) {
                        tv.setCompoundDrawables(null, null, null, null);
                    } else {
                        Drawable d = context.getResources().getDrawable(resId);
                        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                        tv.setCompoundDrawables(d, null, null, null);
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        };

    }
    /**
     * Receives every loader result: 3001 a topic page, 2007 an unfavorite success, and -1001 or
     * -1002 failures.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every message ends the pull-to-refresh spinner, whether it is a success or an error.
            // An error while a pull runs is that page's, not a cancelled favorite's.
            boolean pulling = listView.isRefreshing();
            // Pulling is read before this call, so the error branches can still tell whether the
            // failure belongs to a pull.
            listView.onRefreshComplete();

            AppLogger.debug("" + msg.what);
            switch (msg.what) {
                // The time is stamped only for page-1 results; onResume uses it for its ten-minute
                // reload.
                case 3001:
                    if (page == 1) {
                        lastRefreshTime = System.currentTimeMillis();
                    }
                    // A null payload goes the same way as an empty page.
                    if (msg.obj == null) {
                        showTopics(null);
                    } else {
                        showTopics((List<MyTopicEntity>) msg.obj);
                    }
                    // After the first success, failures on later pages show a toast instead of the
                    // error screen.
                    firstLoad = false;
                    hideLoading();
                    break;
                case 2007:
                    ToastUtil.show((Activity) context, "取消收藏成功！");
                    // The null check covers a 2007 that arrives after the row was already removed,
                    // or with no tapped row.
                    if (pendingCancelItem != null) {
                        adapter.remove(pendingCancelItem);
                        pendingCancelItem = null;
                    }
                    break;
                case -1002:
                    // Before any success, or on page 1, the error screen replaces the list.
                    // Otherwise a toast shows, and page steps back only if a pull was running. For
                    // example, a pull-up to page 3 that fails returns page to 2, while a failed
                    // unfavorite leaves page alone.
                    if (firstLoad || page == 1) {
                        showLoadError();
                    }else{
                        ToastUtil.show((Activity) context, msg.obj.toString());
                        if (pulling) page--;
                    }
                    break;
                case -1001:
                    // Same handling as the branch above, with a fixed network-error toast in place
                    // of the message text.
                    if (firstLoad || page == 1) {
                        showLoadError();
                    }else{
                        ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                        if (pulling) page--;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The last page requested. Shared by the pull listeners, onResume, onReload, showTopics and
     * the handler.
     */
    private int page = 1;
    private boolean firstLoad = true;
    /**
     * 0 until the first page-1 success, which keeps onResume's ten-minute check off until then.
     */
    private long lastRefreshTime = 0;


    @Override
    protected void onReload() {
        // Restarts at page 1, so the reply replaces whatever rows were shown.
        page = 1;
        loadPage(page);
    }

    /**
     * The parameter shadows the field, so callers set the field first and the reply handling
     * compares against the same page.
     */
    private void loadPage(int page) {
        switch (topicType) {
            case TYPE_PUBLISHED:
                topicLoader.loadMyPublished(page, userId);
                break;
            case TYPE_COLLECTED:
                topicLoader.loadFavoritesByUser(page, userId);
                break;
        }
    }

    /**
     * Set by the login receiver and consumed on the next onResume.
     */
    private boolean needsRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // At most one of the three reloads runs per resume, checked in this order: a new publish
        // (published list only), more than 10 * 60 * 1000 = 600,000 ms since the last page-1 load,
        // then a pending login refresh. Each one is posted 300 ms later.
        if (topicType == TYPE_PUBLISHED && AppPreferences.getInstance(getContext()).isNewPublish()) {
            AppPreferences.getInstance(getContext()).setNewPublish(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(page = 1);
                }
            }, 300);

        } else if (lastRefreshTime > 0 && System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(page = 1);
                }
            }, 300);

        } else if (needsRefresh) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(page = 1);
                }
            }, 300);
            // Rows are cleared right away, so the previous user's topics do not stay visible while
            // the delayed reload is pending.
            if (adapter != null) {
                adapter.clear();
            }
            needsRefresh = false;
        }
    }

    /**
     * On a login broadcast it takes the now logged-in user's id from preferences, then defers the
     * reload to onResume.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.soltedex.dogblood.module.tabmodule.personal.login.Activity_Login_Main")) {
                // Uses the fragment's context field, not the receiver's context parameter.
                userId = AppPreferences.getInstance(MyTopicFragment.this.context).getUserId();
                needsRefresh = true;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in setupViews on the same activity context.
        context.unregisterReceiver(loginReceiver);
    }
}
