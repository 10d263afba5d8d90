/*
 * Provides the reply input panel for a discussion: a text field with an emoji picker and a send
 * button that posts a reply to commentId under parentId through HotTopicApi. newInstance stores
 * the ids and an optional parent view. onCreateView inflates the panel once, reuses it on later
 * calls, then focuses the field and opens the keyboard after a delay. Sending runs canSend, which
 * checks for text and a logged-in user and closes the keyboard and emoji panel, and then shows
 * loading and submits. The handler receives the result; on success it clears the field, broadcasts
 * an intent with Type 2 and hides the keyboard.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.KeyboardUtil;
import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.common.util.CheckEmojiUtil;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.soltedex.dogblood.module.tabmodule.publish.Adapter.EmotionGridViewAdapter;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.EmotionEntity;
import com.soltedex.dogblood.module.tabmodule.publish.emotion.EmotionMenuTabFragment;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 讨论帖子发表评论
 */
public class Fragment_Discussion_Send extends BaseFragment implements View.OnLayoutChangeListener {

    /**
     * Container of the emoji picker. It starts hidden, and its visibility is kept in step with
     * emotionShown.
     */
    private LinearLayout emotionContainer;
    // 回复实体ID
    private String commentId, parentId;

    /**
     * Inflated once and kept, so a later onCreateView returns the same panel with its current
     * text.
     */
    private View rootView;

    /**
     * Optional view supplied by newInstance. This fragment listens to its layout changes from
     * initViews until onDestroy.
     */
    private View parentView;

    private EmojiManager emojiManager;

    private ImageView emotionImage, sendImage;

    private CheckEmojiUtil contentEdit;

    private EmotionGridViewAdapter emotionAdapter;

    /**
     * True while the emoji panel is visible. The emoji button flips it, and it is reset whenever
     * the panel is hidden for typing or sending.
     */
    private boolean emotionShown = false;

    private HotTopicApi hotTopicApi;

    private AppPreferences userPrefs;

    private Activity activity;

    private int screenHeight = 0;// 屏幕高度

    /**
     * Set together with the root view to a third of the screen height, for example 640 on a
     * 1920-pixel-high display.
     */
    private int keyboardThreshold = 0;// 屏幕高度的三分之一

    private int lastKeyboardHeight = 0;

    /**
     * The ids and parent view are set directly on the new instance rather than passed through
     * arguments. commentId and parentId are the ids sent with the reply.
     */
    public static Fragment_Discussion_Send newInstance(String commentId, String parentId, View parentView) {
        Fragment_Discussion_Send taoLunSendFragment = new Fragment_Discussion_Send();
        taoLunSendFragment.commentId = commentId;
        taoLunSendFragment.parentId = parentId;
        taoLunSendFragment.parentView = parentView;
        return taoLunSendFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The view is built only on the first call, and the preferences, emoji manager, API,
        // listeners and screen measurements are set up with it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.taolun_send_fragment, null);
            userPrefs = AppPreferences.getInstance(activity);
            EmojiManager.init(activity);
            emojiManager = EmojiManager.getInstance();
            initViews();
            hotTopicApi = new HotTopicApi(activity, handler);
            rootView.addOnLayoutChangeListener(this);
            screenHeight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度
            keyboardThreshold = screenHeight / 3;
        } else {
            // A reused root may still be attached to its previous container. It is detached
            // because a view can have only one parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // This runs on every onCreateView, so the keyboard is requested each time the panel's view
        // is created or reused.
        showKeyboard();
        return rootView;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The loading dialog is dismissed for every result before the code is checked.
            UiHelper.dismissLoading(activity);

            switch (msg.what) {
                case -1001:
                    ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
                    break;
                case -1002:
                    ToastUtil.show(activity, (String) msg.obj);
                    break;
                case 2004:
                    // 2004 means the reply was posted: the field is cleared, the broadcast with
                    // Type 2 goes out, and the keyboard is closed.
                    contentEdit.setText("");
                    Intent intent = new Intent("com.soltedex.dogblood.module.tabmodule.hot.Activity_Discussion_send");
                    intent.putExtra("Type", 2);
                    // 发送广播
                    activity.sendBroadcast(intent);
                    KeyboardUtil.hideSoftInput(activity);
                    ToastUtil.show(activity, "发表回复成功~");
                    break;
            }
        }
    };

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.setFocusable(true);
        contentEdit.requestFocus();
        contentEdit.performClick();
        // The keyboard is requested 500 ms later from the Timer's own thread, after the focus
        // request above. The timer cancels itself after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEdit, 0);
                timer.cancel();
            }
        }, 500);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        if (rootView != null) {
            emotionImage = rootView.findViewById(R.id.taolun_emotion_img);
            sendImage = rootView.findViewById(R.id.taolun_send_img);
            sendImage.setFocusable(true);
            contentEdit = rootView.findViewById(R.id.taolun_edittext);

            emotionImage.setOnClickListener(clickListener);
            sendImage.setOnClickListener(clickListener);
            contentEdit.setOnEditorActionListener(editorActionListener);

            emotionContainer = rootView.findViewById(R.id.emotion__LinearLayout);

            // Picker events: type 1 inserts the emoji code plus a space at the cursor, type 3
            // hides the panel and brings back the keyboard, and type 4 sends a delete key press to
            // the activity.
            EmotionMenuTabFragment.show(getFragmentManager(), R.id.emotion_fl, new EmotionMenuTabFragment.EmotionSelectListener() {
                @Override
                public void onEmotionSelected(EmotionEntity emotion) {
                    switch (emotion.type) {
                        case 1:
                            insertEmotion(contentEdit, emotion.code + " ");
                            break;
                        case 3:
                            emotionContainer.setVisibility(View.GONE);
                            emotionShown = false;
                            KeyboardUtil.showSoftInput(Fragment_Discussion_Send.this.getActivity(), contentEdit);
                            break;
                        case 4:
                            Fragment_Discussion_Send.this.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                            break;
                    }
                }
            });
            // The panel starts hidden, matching emotionShown being false.
            emotionContainer.setVisibility(View.GONE);
            if (parentView != null) {
                parentView.addOnLayoutChangeListener(this);
            }
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the IME send action is handled. Returning true for it stops any further
            // handling of that action, and all other actions return false.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    sendReply();
                    handled = true;
                    break;
            }
            return handled;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.taolun_emotion_img:
                    // Opening the panel also closes the keyboard; closing the panel does not
                    // reopen it.
                    emotionShown = !emotionShown;
                    emotionContainer.setVisibility(emotionShown ? View.VISIBLE : View.GONE);
                    if (emotionShown) {
                        KeyboardUtil.hideSoftInput(activity);
                    }
                    break;
                case R.id.taolun_send_img:
                    if (canSend()) {
                        sendReply();
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            insertEmotion(contentEdit, emotionAdapter.emotionCodes[position] + " ");
        }
    };

    /**
     * Besides returning the result, a passing check closes the keyboard and the emoji panel. Empty
     * text shows a toast, and a missing login user calls onNotLoggedIn; both of those return
     * false.
     */
    private boolean canSend() {
        boolean canSend = false;
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtil.show(activity, "");
        } else if (userPrefs.getLoginUser() == null) {
            onNotLoggedIn();
        } else {
            KeyboardUtil.hideSoftInput(activity);
            emotionContainer.setVisibility(View.GONE);
            emotionShown = false;
            canSend = true;
        }
        return canSend;
    }

    private void onNotLoggedIn() {
    }

    /**
     * 发送回复
     */
    private void sendReply() {
        // Nothing is sent unless canSend passes. The loading dialog stays up until the handler
        // receives a result.
        if (canSend()) {
            UiHelper.showLoading(activity);
            hotTopicApi.replyToComment(commentId, contentEdit.getText().toString(), parentId);
        }
    }

    /**
     * Inserts at the selection start and moves the cursor forward by the source length. For
     * example, a 4-character source inserted at position 5 leaves the cursor at 9.
     */
    private void insertEmotion(EditText et, String source) {
        int index = et.getSelectionStart();
        SpannableStringBuilder ssb = emojiManager.replaceEmojisWithTextSpans(source);
        et.getText().insert(index, ssb);
        et.setSelection(index + source.length());
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added to parentView in initViews, so that view no longer calls back
        // into this fragment.
        if (parentView != null) {
            parentView.removeOnLayoutChangeListener(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
    }
}
