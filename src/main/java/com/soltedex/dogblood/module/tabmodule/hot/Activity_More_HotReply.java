/*
 * Shows the replies under one hot comment in a pull-to-refresh list, paging through HotTopicApi
 * and optionally limiting them to the thread owner's replies. initView wires the views and creates
 * the API with the handler. initData reads the comment, owner and reply count from the intent and
 * starts the first load. Every API result comes back as a Message to the handler, which turns list
 * results into entities for setDiscussionList. That method builds the adapter once and afterwards
 * either replaces or appends rows depending on pageIndex. Liking a reply stores it in
 * currentEntity so the vote-success message can update that same row.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.AdapterViewHolder;
import com.base.adapter.MultiLayoutAdapter;
import com.base.adapter.MultiLayoutSupport;
import com.base.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.hot.response.Topic_DiscussionList_Response;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 聊单条热议回复页
 */
public class Activity_More_HotReply extends BaseActivity {

    // 评论ID
    private String commentId;

    /**
     * User id of the thread owner, read from the intent. It is passed as the reply filter in
     * owner-only mode and compared with each row's UserId to decide whether the owner badge shows.
     */
    private String ownerId;

    /**
     * Reply count as a string from the intent, shown as is in replyNumText.
     */
    private String replyNum;

    /**
     * Created by the first non-empty result page in setDiscussionList and null until then, which
     * is why other methods check it before clearing or refreshing.
     */
    private MultiLayoutAdapter<Topic_Discussion_Entity> discussionAdapter;

    @ViewInject(R.id.GoBack_ImageButton)
    private ImageView backButton;

    @ViewInject(R.id.top_title_txt)
    private TextView titleText;

    @ViewInject(R.id.top_share_txt)
    private TextView shareText;

    @ViewInject(R.id.pull_refresh_scrollview_comment)
    private PullToRefreshListView pullRefreshListView;

    private HotTopicApi hotTopicApi;

    @ViewInject(R.id.hot_replynum)
    private TextView replyNumText;

    @ViewInject(R.id.hot_reply_only_owner)
    private TextView onlyOwnerText;

    /**
     * Page currently requested. Pull-down and the owner toggle reset it to 1, pull-up raises it,
     * and it is stepped back when a later page comes back empty.
     */
    private int pageIndex = 1;

    /**
     * True until the first list response is handled, whatever that response contains. It lets the
     * handler treat an empty first result differently from an empty later page.
     */
    private boolean firstPage = true;

    /**
     * While true, reloads send ownerId as the filter argument so that only the owner's replies are
     * requested.
     */
    private boolean onlyOwner;

    private Context context;

    private EmojiManager emojiManager;

    /**
     * Reply whose like was last submitted. The like click sets it before submitVote, and
     * incrementLikeCount reads it when the success message arrives.
     */
    private Topic_Discussion_Entity currentEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_hotreply;
    }

    @Override
    protected void initView() {
        // Injection must run first, because the @ViewInject fields stay null until it fills them
        // and the following lines use them.
        ViewUtils.inject(this);
        context = this;
        EmojiManager.init(this);
        emojiManager = EmojiManager.getInstance();
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        shareText.setVisibility(View.VISIBLE);
        titleText.setText("");
        shareText.setText("");
        Drawable drawable = context.getResources().getDrawable(R.drawable.hot_reply_send_ic);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shareText.setCompoundDrawables(drawable, null, null, null);
        shareText.setCompoundDrawablePadding(8);
        // The results of every request made through this API come back to this activity's handler
        // as Messages.
        hotTopicApi = new HotTopicApi(context, handler);
    }

    @Override
    protected void initData() {
        ownerId = getIntent().getStringExtra("OwnerId");
        commentId = getIntent().getStringExtra("CommentId");
        replyNum = getIntent().getStringExtra("ReplyNum");
        replyNumText.setText(replyNum + "");
        UiHelper.showLoading(context);
        // First load asks for page 1 with no owner filter. The handler closes the loading dialog
        // when any result arrives.
        hotTopicApi.loadHotReplies(commentId, "", pageIndex + "", "more");

        pullRefreshListView.setOnItemClickListener(itemClickListener);

        pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                // Pull-down restarts at page 1. setDiscussionList clears the adapter when
                // pageIndex is 1, so the fresh page replaces the old rows.
                hotTopicApi.loadHotReplies(commentId, onlyOwner ? ownerId : "", pageIndex + "", "more");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page before requesting it. If that page is empty the
                // handler steps pageIndex back: going from 3 to an empty page 4 leaves pageIndex
                // at 3, and the next pull-up asks for 4 again.
                pageIndex += 1;
                hotTopicApi.loadHotReplies(commentId, onlyOwner ? ownerId : "", pageIndex + "", "more");
            }
        });
    }

    /**
     * 处理返回消息
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, success or failure, closes the loading dialog and ends the
            // pull-to-refresh animation before its code is handled.
            UiHelper.dismissLoading(context);
            pullRefreshListView.onRefreshComplete();
            switch (msg.what) {
                // -1001 produces a fixed network-error toast. -1002 carries a message in obj that
                // is shown as is.
                case -1001:
                    ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                    break;
                case -1002:
                    ToastUtil.show((Activity) context, msg.obj.toString());
                    break;
                case 1006://获取讨论帖子列表成功
                    ArrayList<Topic_Discussion_Entity> entities = new ArrayList<>();
                    // obj holds the page of raw reply data, and each item's CommentReply becomes a
                    // row entity. A null list yields no entities.
                    ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data> datas = (ArrayList<Topic_DiscussionList_Response.Topic_DiscussionList_Data>) msg.obj;
                    for(int i=0;datas != null && i<datas.size();i++) {
                        entities.add(datas.get(i).CommentReply);
                    }
                    // An empty page leaves the adapter untouched. On the first response it only
                    // shows a toast; on a later page it undoes the pull-up increment.
                    if (datas == null || datas.size() == 0) {
                        if (firstPage) {
                            ToastUtil.show((Activity) context, "");
                        } else if (pageIndex > 1) {
                            pageIndex--;
                        }
                    } else {
                        setDiscussionList(entities);
                    }
                    if (firstPage) {
                        firstPage = false;
                    }
                    break;
                // 1007 is the vote result. It assumes currentEntity was set by the like click that
                // sent the vote.
                case 1007:
                    ToastUtil.show((Activity) context, "");
                    incrementLikeCount();
                    break;
            }
        }

    };

    /**
     * 讨论帖子项点击事件
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position is one higher than the adapter index, so subtracting one maps list
            // position 1 to the first entity.
            Topic_Discussion_Entity entity = discussionAdapter.getItem(position - 1);
            JumpLogic.jumpToDiscussionDetail(context, entity);
        }
    };

    @OnClick(value = {R.id.hot_reply_only_owner, R.id.GoBack_ImageButton,
            R.id.top_share_txt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.GoBack_ImageButton:
                finish();
                break;
            case R.id.top_share_txt:
                // Opens the reply-sending screen for this comment, with null as the third
                // argument.
                JumpLogic.jumpToDiscussionSend(context, commentId, null);
                break;
            case R.id.hot_reply_only_owner://只看楼主
                // The label text decides which way the toggle goes. One branch switches to
                // owner-only and relabels the button with the cancel text; the other switches
                // back. Both restart at page 1 and clear the shown rows before reloading.
                if(onlyOwnerText.getText().toString().equals("")) {
                    onlyOwnerText.setText("取消只看楼主");
                    UiHelper.showLoading(context);
                    pageIndex = 1;
                    onlyOwner = true;
                    if (discussionAdapter != null)
                        discussionAdapter.clear();
                    // ownerId is the filter here, which matches what the pull listeners send while
                    // onlyOwner is true.
                    hotTopicApi.loadHotReplies(commentId, ownerId, pageIndex + "", "more");
                }else {
                    onlyOwnerText.setText("");
                    UiHelper.showLoading(context);
                    pageIndex = 1;
                    onlyOwner = false;
                    if (discussionAdapter != null)
                        discussionAdapter.clear();
                    hotTopicApi.loadHotReplies(commentId, "", pageIndex + "", "more");
                }
                break;
        }
    }

    /**
     * Updates the stored entity in place and redraws the list, so the count goes up by one and the
     * icon switches to liked without a reload. For example, NumUp 7 becomes 8.
     */
    private void incrementLikeCount() {
        currentEntity.NumUp += 1;
        currentEntity.IsNumUp = true;
        if (discussionAdapter != null) {
            discussionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 填充讨论帖子列表数据
     *
     * @param entities
     */
    public void setDiscussionList(ArrayList<Topic_Discussion_Entity> entities) {
        // The first call builds the adapter around this list and attaches it to the view. Later
        // calls reuse it, clearing it first only when pageIndex is 1, so page 1 replaces the rows
        // and other pages append to them.
        if (discussionAdapter == null) {

            MultiLayoutSupport config = new MultiLayoutSupport<Topic_Discussion_Entity>() {

                // The count of two matches the two layouts that getLayoutId can return.
                @Override
                public int getLayoutCount() {
                    // 返回总共有几种布局模板
                    return 2;
                }

                // Entities flagged IsSpace use the spacer layout; all others use the full reply
                // row.
                @Override
                public int getLayoutId(int position, Topic_Discussion_Entity t) {
                    // 根据实体类在对应位置返回布局模板号
                    return t.IsSpace ? R.layout.taolun_adapter_lever_space : R.layout.topic_discussion_list_item;
                }

                @Override
                public int getColumnCount(int position, Topic_Discussion_Entity t) {
                    // 根据在对应位置的布局编号返回该布局的列数
                    return t.IsSpace ? 2 : 2;
                }

            };

            discussionAdapter = new MultiLayoutAdapter<Topic_Discussion_Entity>(context, entities, config) {

                @Override
                protected void convert(AdapterViewHolder helper, final Topic_Discussion_Entity entity) {
                    // Only the full reply layout gets data bound to it; spacer rows are left as
                    // inflated.
                    if (helper.layoutId == R.layout.topic_discussion_list_item) {
                        helper.setImageUrl(R.id.DiscussionUserAvatar, entity.UserAvatar).setText(R.id.DiscussionUserName, entity.NickName)
                                .setText(R.id.DiscussionCreateTime, com.soltedex.dogblood.common.util.FormatUtil.formatShortTimestamp(entity.CreateTime))
                                .setText(R.id.Discussion_likenum_txt, entity.NumUp + "");

                        helper.getView(R.id.DiscussionUserAvatar).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                JumpLogic.jumpToUserCenter(context, entity.UserId);
                            }
                        });

                        // The floor badge shows only when the reply's author is the thread owner.
                        // An empty UserId never matches.
                        if (!TextUtils.isEmpty(entity.UserId) && entity.UserId.equals(ownerId)) {
                            helper.setVisible(R.id.isFloor, true);
                        } else {
                            helper.setVisible(R.id.isFloor, false);
                        }

                        // Without a target nickname, the content is shown with emoji codes turned
                        // into spans. Otherwise the nickname and content are joined, part of the
                        // text is colored, and emoji replacement runs on the combined text.
                        if (TextUtils.isEmpty(entity.ToUserNickName)) {
                            TextView tv = (TextView) helper.getView(R.id.DiscussionContents);
                            tv.setText(emojiManager.replaceEmojisWithTextSpans(entity.Content));
                        } else {
                            TextView tv = (TextView) helper.getView(R.id.DiscussionContents);
                            String strTotal = "" + entity.ToUserNickName + "" + entity.Content;
                            SpannableStringBuilder builder = new SpannableStringBuilder(strTotal);
                            builder.setSpan(new ForegroundColorSpan(Color.parseColor("")), 2, strTotal.indexOf("") + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            tv.setText(builder);

                            tv.setText(emojiManager.replaceEmojisWithTextSpans(builder));
                        }

                        TextView likeTxt = (TextView) helper.getView(R.id.Discussion_likenum_txt);
                        // The like icon follows IsNumUp, which incrementLikeCount sets once a vote
                        // succeeds.
                        likeTxt.setCompoundDrawables(UiHelper.getDrawableWithBounds(context, entity.IsNumUp ? R.drawable.sys_liked_small : R.drawable.sys_like_small),
                                null, null, null);
                        likeTxt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A reply that is already liked only shows a toast. Otherwise the
                                // entity is stored in currentEntity before the vote request, so
                                // the 1007 result updates the right row.
                                if (entity.IsNumUp) {
                                    ToastUtil.show((Activity) context, "您已经赞过了~");
                                } else {
                                    UiHelper.showLoading(context);
                                    currentEntity = entity;
                                    hotTopicApi.submitVote(context, "1", entity.ReplyId,"1");
                                }
                            }
                        });
                    }
                }

            };

            pullRefreshListView.setAdapter(discussionAdapter);
        } else {
            if (pageIndex == 1) {
                discussionAdapter.clear();
            }
            discussionAdapter.addAll(entities);
        }

    }

}
