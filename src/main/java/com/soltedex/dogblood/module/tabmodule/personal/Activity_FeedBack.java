/*
 * Collects feedback text and a contact detail and submits them through PersonalApi. Two text
 * watchers keep the submit button enabled only while both fields are non-empty. submitFeedback
 * checks the trimmed values again before sending. The handler hides the loading indicator, reports
 * errors as toasts and closes the screen on code 3003.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AppLogger;
import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_FeedBack extends BaseActivity {

    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIcon;
    @ViewInject(R.id.feedback_content_et)
    private EditText contentEdit;
    @ViewInject(R.id.feedback_contact_et)
    private EditText contactEdit;
    @ViewInject(R.id.feedback_submit_tv)
    private TextView submitText;

    private Activity activity;
    @Override
    protected int getLayoutId() {
        return R.layout.personal_activity_feedback;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);
        activity = this;

        titleText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.setting_feedback));
        // Called once before any typing, so with both fields empty the button starts disabled on a
        // gray background.
        updateSubmitState();
        // Both watchers act in onTextChanged, so the button state follows every edit in either
        // field.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Tests the untrimmed text, so a field holding only spaces counts as filled here.
     * submitFeedback trims the text and rejects that case.
     */
    private void updateSubmitState() {
        if (!TextUtils.isEmpty(contentEdit.getText().toString()) &&
                !TextUtils.isEmpty(contactEdit.getText().toString())) {
            submitText.setEnabled(true);
            submitText.setBackgroundResource(R.drawable.sl_submit_btn_bg);
        } else {
            submitText.setEnabled(false);
            submitText.setBackgroundColor(Color.parseColor("#999999"));
        }
    }

    @OnClick({R.id.toolbar_back_iv, R.id.feedback_submit_tv})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_iv:
                finish();
                break;
            case R.id.feedback_submit_tv:
                AppLogger.debug("submit:" + contentEdit.getText());
                submitFeedback();
                break;
        }
    }

    /**
     * -1002 shows the text carried in msg.obj, and -1001 is a network error toast. 3003 shows the
     * success toast and closes the activity. Other codes only hide the loading indicator.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UiHelper.dismissLoading(activity);
            switch (msg.what) {
                case -1002:
                    ToastUtil.show(activity, msg.obj.toString());
                    break;
                case -1001:
                    ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
                    break;
                case 3003:
                    ToastUtil.show(activity, "反馈成功！");
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * For example, content of three spaces enables the button but trims to empty here, so a toast
     * asks for both fields and no request is sent. A new PersonalApi bound to the shared handler
     * is built for each submission.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contact)) {
            ToastUtil.show(activity, "请输入反馈意见和联系方式！");
            return;
        }
        UiHelper.showLoading(activity);
        new PersonalApi(this, handler).submitFeedback(content, contact);
    }
}
