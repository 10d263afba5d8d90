/*
 * Composes a reply to a comment. It reads CommentId and an optional ParentId from the intent, lets
 * the user mix text with emoji from an EmotionMenuTabFragment panel, and posts through HotTopicApi
 * when the top-bar text is tapped. The soft keyboard and the emoji panel take turns: opening the
 * panel hides the keyboard, and a layout listener hides the panel when the root view shrinks by
 * more than a third of the display height. On message 2004 the handler broadcasts the reply text
 * under this class's action name, shows a toast and finishes.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.KeyboardUtil;
import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.common.util.CheckEmojiUtil;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.EmotionEntity;
import com.soltedex.dogblood.module.tabmodule.publish.emotion.EmotionMenuTabFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论回复-发表评论
 */
public class Activity_Discussion_send extends BaseActivity implements View.OnLayoutChangeListener{

    @ViewInject(R.id.GoBack_ImageButton)
    private ImageView backButton;
    @ViewInject(R.id.top_title_txt)
    private TextView titleText;
    @ViewInject(R.id.top_share_txt)
    private TextView shareText;
    @ViewInject(R.id.discussion_send_content)
    private CheckEmojiUtil contentEdit;
    @ViewInject(R.id.emotion_img)
    private ImageView emotionIcon;
    @ViewInject(R.id.discussion_bottom)
    private LinearLayout bottomLayout;
    /**
     * Starts as true because initView requests the keyboard at launch.
     */
    private boolean keyboardShown = true;
    private Context context;
    private HotTopicApi replyRequester;
    private String commentId;// 点击要回复的评论的id
    private String parentId;// 点击要回复的评论的子级评论的id
    @ViewInject(R.id.emotion_fl)
    private FrameLayout emotionContainer;
    private EmojiManager emotionParser;
    /**
     * Set in initData to one third of the display height. For a 1920 px display that is 640, and a
     * root view that shrinks by more than this is taken as the keyboard opening.
     */
    private int minKeyboardHeight = 0;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading indicator is dismissed on every message, including those from requests
            // that never showed it.
            UiHelper.dismissLoading(context);
            switch (msg.what) {
                case -1002:// 有错误
                    ToastUtil.show((Activity) context, (String) msg.obj);
                    break;
                case -1001:// 超时
                    ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                    break;
                case 2004:
                    KeyboardUtil.hideSoftInput((Activity) context);
                    keyboardShown = false;
                    // Activity_Discussion_detail listens for this action and finishes itself when
                    // it arrives. The reply text is read into the extras before finish() runs.
                    Intent intent = new Intent("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send");
                    intent.putExtra("Type", 1);
                    intent.putExtra("ReplyContent", contentEdit.getText().toString());
                    sendBroadcast(intent);
                    //消息提醒
                    ToastUtil.show((Activity) context, "发表评论成功~");
                    finish();
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_discussion_send;
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        context = this;
        EmojiManager.init(this);
        titleText.setText("发表评论");
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        shareText.setVisibility(View.VISIBLE);
        emotionParser = EmojiManager.getInstance();
        EmotionMenuTabFragment.show(getSupportFragmentManager(), R.id.emotion_fl, new EmotionMenuTabFragment.EmotionSelectListener() {
            @Override
            public void onEmotionSelected(EmotionEntity emotionEntity) {
                // Type 1 inserts the emoji code plus a space at the cursor, type 4 acts as
                // backspace, and type 3 closes the panel and brings the keyboard back. Any other
                // type is ignored.
                switch (emotionEntity.type) {
                    case 1:
                        insertEmotion(contentEdit, emotionEntity.code + " ");
                        break;
                    case 4:
                        // Only a key-down event is sent; the activity routes it to the focused
                        // view, which is the edit box after the focus request in initView.
                        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                        break;
                    case 3:
                        emotionContainer.setVisibility(View.GONE);
                        KeyboardUtil.showSoftInput(Activity_Discussion_send.this, contentEdit);
                        break;
                    default:
                        break;
                }
            }
        });
        emotionContainer.setVisibility(View.GONE);
        findViewById(R.id.rootView).addOnLayoutChangeListener(this);
        // 编辑框获取焦点，并显示软键盘
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();
        // Requesting focus alone may not open the keyboard, so a one-shot Timer asks
        // InputMethodManager to show it after 500 ms. The call runs on the Timer's own thread and
        // cancels the timer after its single run.
        contentEdit.performClick();
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext()
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
                timer.cancel();
            }
        }, 500);
        contentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the edit box while the emoji panel is visible hides the keyboard, so the
                // panel stays on screen.
                if (emotionContainer.getVisibility() == View.VISIBLE) {
                    KeyboardUtil.hideSoftInput((Activity) context);
                }
            }
        });
    }
    @Override
    protected void initData() {
        replyRequester = new HotTopicApi(context, handler);
        commentId = getIntent().getStringExtra("CommentId");
        parentId = getIntent().getStringExtra("ParentId");
        minKeyboardHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
        // A non-empty ParentId switches the hint to the reply form.
        if (!TextUtils.isEmpty(parentId))
            contentEdit.setHint("回复：");
    }
    @OnClick({R.id.GoBack_ImageButton, R.id.top_share_txt, R.id.emotion_img})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emotion_img:
                // Opening the panel hides the keyboard so the two do not stack; closing it leaves
                // the keyboard as it was.
                if (emotionContainer.getVisibility() == View.GONE) {
                    emotionContainer.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideSoftInput(this);//隐藏键盘
                } else {
                    emotionContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.GoBack_ImageButton:
                finish();
                break;
            case R.id.top_share_txt:
                // The loading indicator is shown only when both the text and commentId are
                // non-empty; the handler dismisses it when any result message arrives.
                if (!TextUtils.isEmpty(contentEdit.getText().toString()) && !TextUtils.isEmpty(commentId)) {
                    UiHelper.showLoading(context);
                }
                replyRequester.replyToComment(commentId, contentEdit.getText().toString(), parentId);
            break;
        }
    }
    // 插入表情
    private void insertEmotion(EditText editText, String emotion) {

        // Inserts at the selection start, then moves the cursor forward by the raw code length.
        // For example, inserting "abc " at 5 puts the cursor at 9.
        int index = editText.getSelectionStart();
        SpannableStringBuilder str = emotionParser.replaceEmojisWithTextSpans(emotion);
        editText.getText().insert(index, str);
        editText.setSelection(index + emotion.length());
    }
    @Override
    public void onLayoutChange(View v, int newLeft, int newTop, int newRight, int newBottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Requiring both bottoms to be non-zero skips the first layout pass, where oldBottom is 0.
        // With a 640 threshold, a bottom going from 1920 to 1100 (a shrink of 820) counts as the
        // keyboard appearing; a growing root is not handled here.
        if (oldBottom != 0 && newBottom != 0 && (oldBottom - newBottom) > minKeyboardHeight) {
            if (emotionContainer.getVisibility() == View.VISIBLE) {
                emotionContainer.setVisibility(View.GONE);
            }

            // 软键盘已被显示
            keyboardShown = true;
        }
    }
}
