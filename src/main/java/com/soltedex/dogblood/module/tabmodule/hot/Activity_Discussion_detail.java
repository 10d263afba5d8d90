/*
 * Shows one discussion reply, passed in as the "Discussion" serializable extra, with like and hate
 * counters and an embedded Fragment_Discussion_Send for answering it. initView wires the views,
 * the CommonLogic and HotTopicApi helpers that both report back through the shared handler, and a
 * broadcast receiver. initData then binds the topic and derives the starting like state from
 * MyFancy. Like and hate taps go to CommonLogic with the current likeStatus, and the result
 * messages feed updateLikeState, which adjusts the counters and icons. The activity finishes
 * itself when the send screen broadcasts its action.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.adapter.ListBaseAdapter;
import com.base.util.KeyboardUtil;
import com.base.util.ToastUtil;
import com.base.view.RoundImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.enums.LikeOrHateAction;
import com.soltedex.dogblood.common.enums.LikeOrHateStatus;
import com.soltedex.dogblood.common.enums.LikeOrHateType;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.Topic_Discussion_Entity;
import com.soltedex.dogblood.module.common.Entity.ZanOrCai_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.common.base.CommonLogic;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_Discussion_detail extends BaseActivity {
    @ViewInject(R.id.GoBack_ImageButton)
    private ImageView backButton;
    @ViewInject(R.id.top_title_txt)
    private TextView titleText;
    private Context context;
    private View rootView;
    private boolean liked = false, hated = false;
    private LikeOrHateType likeType;
    private LikeOrHateStatus likeStatus;
    private CommonLogic likeHateController;
    private View headView;
    private HotTopicApi replyRequester;
    private boolean isDataLoaded;
    private ListBaseAdapter<Topic_Discussion_Entity> adapter;
    private int replyHeight;
    private EmojiManager emotionParser;
    private Topic_Discussion_Entity topic;
    private RoundImageView avatarView;
    private TextView nameText, floorText, timeText, contentText, likeText, hateText, replyCountText;
    private ImageView  authorIcon;
    /**
     * Every incoming message first dismisses the loading indicator that the like and hate taps
     * show, then branches on what. Message 2011 carries a ZanOrCai_Entity with both flags; 2012
     * and 2014 set only the like flag or only the hate flag.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UiHelper.dismissLoading(context);
            switch (msg.what) {
                case -1002:// 有错误
                    // Error text is toasted only while isDataLoaded is false, and timeout text
                    // only while it is true.
                    if (!isDataLoaded) {
                        ToastUtil.show((Activity) context, (String) msg.obj);
                    }
                    break;
                case -1001:// 超时
                    if (isDataLoaded) {
                        ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                    }
                    break;

                case 2011:
                    ZanOrCai_Entity entity = (ZanOrCai_Entity) msg.obj;
                    updateLikeState(entity.isLike, false, entity.isHate);
                    break;
                case 2012:
                    updateLikeState(true, false, false);
                    break;
                case 2014:
                    updateLikeState(false,false,true);
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_discussion_detail;
    }
    @Override
    protected void initView() {
        ViewUtils.inject(this);
        context = this;
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("");
        titleText.setVisibility(View.VISIBLE);
        EmojiManager.init(context);
        emotionParser = EmojiManager.getInstance();
        // Both helpers receive the same handler, so all of their results arrive in handleMessage
        // above.
        likeHateController = new CommonLogic(this, handler);
        replyRequester = new HotTopicApi(context, handler);
        headView = getLayoutInflater().inflate(R.layout.discussion_detail_head_layout, null);
        rootView = findViewById(R.id.rootView);
        bindViews();
        // Registered here and released in onDestroy. The action string must match the one
        // Activity_Discussion_send broadcasts after a successful post, or this screen will not
        // close.
        registerReceiver(receiver, new IntentFilter("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send"));
    }
    @Override
    protected void initData() {
        // bindTopic must run before the switch, because it is what assigns topic from the intent.
        bindTopic();
        // MyFancy 1 starts the screen as liked and 2 as hated; any other value leaves likeStatus
        // at Nothing with both flags false.
        switch (topic.MyFancy) {
            case 1:
                liked = true;
                likeStatus = LikeOrHateStatus.Liked;
                break;
            case 2:
                hated = true;
                likeStatus = LikeOrHateStatus.Hated;
                break;
            default:
                likeStatus = LikeOrHateStatus.Nothing;
                break;
        }

    }
    /**
     * Needs bindViews to have run already, since it writes into the views that bindViews looks up.
     * The send fragment gets this reply's CommentId and ReplyId, along with rootView.
     */
    public void bindTopic(){
        topic = (Topic_Discussion_Entity) getIntent().getSerializableExtra("Discussion");
        titleText.setText("回复" + topic.NickName);
        nameText.setText(topic.NickName);
        likeText.setText("" + topic.NumUp);
        hateText.setText("" + topic.NumDown);
        replyCountText.setText("" + topic.NumReplies);
        floorText.setVisibility(topic.IsFloor == true ? View.VISIBLE:View.GONE);

        timeText.setText(com.soltedex.dogblood.common.util.FormatUtil.formatShortTimestamp(topic.CreateTime));
        contentText.setText(emotionParser.replaceEmojis(topic.Content + " "));
        UiHelper.loadCachedImage(topic.UserAvatar, avatarView);
        UiHelper.setLikeHateDrawables(context, likeText, hateText, topic.MyFancy);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.sendtaolun_fl, Fragment_Discussion_Send.newInstance(topic.CommentId, topic.ReplyId, rootView));
        transaction.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
    /**
     * The widgets are looked up in the activity's own layout. Like and hate share one listener
     * class, which tells them apart by view id.
     */
    private void bindViews() {
        avatarView = findViewById(R.id.CommentUserAvatar);
        nameText = findViewById(R.id.CommentUserName);
        floorText = findViewById(R.id.isFloor);
        timeText = findViewById(R.id.CommentCreateTime);
        contentText = findViewById(R.id.CommentContents);
        likeText = findViewById(R.id.bookreview_likenum_txt);
        hateText = findViewById(R.id.bookreview_hatetxt);
        likeText.setOnClickListener(new LikeHateClickListener());
        hateText.setOnClickListener(new LikeHateClickListener());
        replyCountText = findViewById(R.id.bookreview_pinglunnum_txt);
        authorIcon = findViewById(R.id.isAuthor);
        //点击头像
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    public class LikeHateClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bookreview_likenum_txt:
                    UiHelper.showLoading(context);
                    // The tapped TextView and the current likeStatus go to CommonLogic; the
                    // outcome comes back later as a handler message, which also dismisses the
                    // loading shown here.
                    likeHateController.likeOrHate(LikeOrHateType.COMMUNITY_BookReview, topic.ReplyId, LikeOrHateAction.Like, likeText, likeStatus);
                    break;
                case R.id.bookreview_hatetxt:
                    UiHelper.showLoading(context);
                    likeHateController.likeOrHate(LikeOrHateType.COMMUNITY_BookReview, topic.ReplyId, LikeOrHateAction.Hate, hateText, likeStatus);
                    break;
            }
        }
    }

    /**
     * 更新点赞状态
     *
     * @param isLike     是否赞
     * @param isCanceled 是否取消
     * @param isHate     是否踩
     */
    private void updateLikeState(boolean isLike, boolean isCanceled, boolean isHate) {
        liked = isLike;
        hated = isHate;
        // Hate takes precedence when both flags are set. When neither is set, the previous status
        // is kept rather than reset; for example, message 2012 gives liked true and hated false,
        // which yields Liked.
        likeStatus = hated ? LikeOrHateStatus.Hated : liked ? LikeOrHateStatus.Liked : likeStatus;
        // Every call in this class passes isCanceled as false, so the matching counter always goes
        // up by one; for example, NumDown 4 becomes 5 and the hate icon switches to the filled
        // one.
        if (hated) {
            if (!isCanceled) {
                topic.NumDown += 1;
            }
            likeText.setText("" + topic.NumUp);
            hateText.setText("" + topic.NumDown);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size before it is attached on the left.
            Drawable drawable = (context).getResources().getDrawable(R.drawable.sys_hated_small);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            hateText.setCompoundDrawables(drawable, null, null, null);
        } else if (liked) {
            if (!isCanceled) {
                topic.NumUp += 1;
            }
            likeText.setText("" + topic.NumUp);
            hateText.setText("" + topic.NumDown);
            Drawable drawable = (context).getResources().getDrawable(R.drawable.sys_liked_small);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            likeText.setCompoundDrawables(drawable, null, null, null);
        } else {
            likeText.setText("" + topic.NumUp);
            hateText.setText("" + topic.NumDown);
        }
    }
    @OnClick({R.id.GoBack_ImageButton})
    private void onBackClick(View v){
        switch (v.getId()){
            case R.id.GoBack_ImageButton:
                // The keyboard is hidden before finishing so that it does not stay open over the
                // previous screen.
                KeyboardUtil.hideSoftInput((Activity) (context));
                finish();
                break;
        }

    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send")) {
                finish();
            }
        }
    };
}
