/*
 * Phone-number login screen: the user enters a number, requests a verification code, then submits
 * the number and code through PersonalApi. Replies come back on the handler: 1003 confirms the
 * code was sent and starts a 60-second resend countdown driven by a java.util.Timer, and 1001
 * means login succeeded, so the screen returns RESULT_OK to its caller. A TextWatcher on both
 * fields enables the login button only while both are non-empty, and onDestroy cancels the timer.
 */
package com.soltedex.dogblood.module.tabmodule.personal.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.KeyboardUtils;
import com.base.util.LogUtils;
import com.base.util.ToastUtils;
import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.PhoneValidator;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>Description: 手机号登录页面</p>
 */
public class Activity_Login_Mobile extends BaseActivity {

    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIv;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleTv;
    @ViewInject(R.id.mobile_num_et)
    private EditText mobileNumEt;
    @ViewInject(R.id.mobile_code_et)
    private EditText codeEt;
    @ViewInject(R.id.mobile_send_authcode_tv)
    private TextView sendCodeTv;
    @ViewInject(R.id.mobile_login_tv)
    private TextView loginTv;

    /**
     * Starting value of the resend countdown; the button counts 60 down to 1 and is re-enabled at
     * 0.
     */
    public static final int COUNTDOWN_SECONDS = 60;
    private Context context;
    private Timer countdownTimer;
    private PersonalApi presenter;
    private Activity activity;
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the raw text, so whitespace-only input enables the button; the click handler
            // trims and rejects it afterwards.
            if (!TextUtils.isEmpty(mobileNumEt.getText().toString()) && !TextUtils.isEmpty(codeEt.getText().toString())) {
                loginTv.setEnabled(true);
            } else {
                loginTv.setEnabled(false);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply dismisses the loading dialog shown when the request was sent.
            UiHelper.dismissLoading(context);
            //常规消息
            switch (msg.what) {
                //网络异常
                case -1001:
                    ToastUtils.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                    break;
                case -1002:
                    // obj must be non-null here, or toString throws.
                    ToastUtils.show((Activity) (context), msg.obj.toString());
                    break;
                case 1001:
                    onLoginSuccess();
                    break;
                case 1003:
                    ToastUtils.show(activity, "验证码已发送，请注意查收~");
                    // Each 1003 reply starts a new countdown task.
                    startCountdown();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_login;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);
        activity = this;
        backIv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.VISIBLE);
        mobileNumEt.addTextChangedListener(inputWatcher);
        codeEt.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initData() {
        titleTv.setText("手机登录");
        context = this;
        presenter = new PersonalApi(this, handler);
        KeyboardUtils.showSoftInput(mobileNumEt, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 显示重发倒计时
     *
     * @param second
     */
    public void showCountdown(int second) {
        LogUtils.log("" + second);
        //显示重发倒计时
        if (second > 0) {
            sendCodeTv.setEnabled(false);
            sendCodeTv.setBackgroundResource(R.drawable.sl_btn_authcode_bg);
            sendCodeTv.setText(second + " 秒后重发");
        } else {
            sendCodeTv.setEnabled(true);
            sendCodeTv.setBackgroundResource(R.color.textColorSecondary);
            sendCodeTv.setText("发送验证码");
        }
    }

    @OnClick({R.id.toolbar_back_iv, R.id.mobile_clear_iv, R.id.mobile_send_authcode_tv, R.id.mobile_login_tv})
    private void onOptionClick(View v) {
        switch (v.getId()) {
            case R.id.mobile_clear_iv:
                mobileNumEt.setText("");
                break;
            case R.id.mobile_send_authcode_tv: //发送验证码
                final String phoneNum = mobileNumEt.getText().toString().trim();
                // checkPhoneNumber reads the field again and shows its own toast when the number
                // is invalid, so nothing is sent.
                if (checkPhoneNumber() ) {
                    presenter.sendLoginCode(phoneNum);
                    UiHelper.showLoading(context);
                }
                break;
            case R.id.mobile_login_tv: //验证码登录
                final String mobile = mobileNumEt.getText().toString().trim();
                final String code = codeEt.getText().toString().trim();
                if (checkPhoneNumber() ) {
                    // The code is trimmed, so whitespace-only input counts as missing.
                    if (code.equals("")) {
                        ToastUtils.show(activity, "请输入验证码~");
                        return;
                    }
                    presenter.loginByMobile(mobile, code);
                    UiHelper.showLoading(context);
                }

                break;
            case R.id.toolbar_back_iv:
                finish();
                break;

        }
    }

    /**
     * 启动倒计时
     */
    private void startCountdown() {
        // The Timer is created lazily and then reused; each call adds a new task to it.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        // No delay and a 1000 ms period: ticks 1 to 61 post 60 down to 0, and tick 62 sees -1 and
        // cancels the task.
        countdownTimer.schedule(new TimerTask() {
            int second = COUNTDOWN_SECONDS;

            @Override
            public void run() {
                // run executes on the Timer thread, so the view update is posted to the handler's
                // thread, with the counter's value at posting.
                if (second >= 0) {
                    final int seconds = second;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCountdown(seconds);
                        }
                    });
                    second--;
                } else {
                    // Cancels only this task; the Timer thread stays alive until onDestroy cancels
                    // the timer.
                    this.cancel();//取消计时器
                }
            }
        }, 0, 1000);
    }

    /**
     * 检查用户是否输入了正确的手机号
     *
     * @return true表示格式正确，false表示不正确会有提示
     */
    private boolean checkPhoneNumber() {
        final String mobile = mobileNumEt.getText().toString().trim();
        // Validation runs on the trimmed text, so surrounding spaces do not fail it.
        boolean isPhoneNum = PhoneValidator.isMobile(mobile);
        if (!isPhoneNum) {
            ToastUtils.show(activity, "请输入正确的手机号码~");
            return false;
        }
        return true;
    }

    /**
     * 登录成功时调用
     *
     */
    private void onLoginSuccess() {
        // Sends no broadcast itself; when opened with REQUEST_CODE_MOBILE, Activity_Login_Main
        // turns this RESULT_OK into its own finishLogin.
        ToastUtils.show((Activity) context, "登录成功~");
        setResult(RESULT_OK);
        finish();
        MyApp.instance.updateJPushAlias();
    }
}
