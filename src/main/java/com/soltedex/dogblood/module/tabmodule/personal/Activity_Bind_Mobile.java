/*
 * Binds a mobile number to the account in two steps: request a verification code for a valid
 * number, then submit the number together with that code. Clicks validate the input, show a
 * loading indicator and call PersonalApi, which reports back through the shared handler. The
 * handler hides the loading indicator and shows a toast for each known result code. It starts a
 * 60-second resend countdown once the code is sent, and closes the screen once binding succeeds.
 * The countdown runs on a Timer thread and posts each update to the main thread; onDestroy cancels
 * the timer.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.AppLogger;
import com.base.util.KeyboardUtil;
import com.base.util.ToastUtil;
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

public class Activity_Bind_Mobile extends BaseActivity {

    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIcon;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.toolbar_submit_tv)
    private TextView submitText;

    @ViewInject(R.id.mobile_send_authcode_tv)
    private TextView sendCodeText;
    @ViewInject(R.id.mobile_num_et)
    private EditText mobileInput;
    @ViewInject(R.id.mobile_code_et)
    private EditText codeInput;

    /**
     * Built in initViews with the handler field, so every request result comes back through
     * handleMessage on the thread that created the activity.
     */
    private PersonalApi mobileBindApi;
    private Activity activity;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);
        activity = this;
        mobileBindApi = new PersonalApi(this, handler);

        backIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        submitText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        titleText.setText(getResources().getString(R.string.mobile_bind_title));
        submitText.setText(getResources().getString(R.string.protocol_declare_submit));
        KeyboardUtil.showKeyboard(mobileInput, 500);
    }

    /**
     * Trims the number before checking it and shows the error toast itself, so callers only need
     * to test the returned flag.
     */
    private boolean isMobileValid() {
        boolean isValid = PhoneValidator.isMobile(mobileInput.getText().toString().trim());
        if (!isValid) {
            ToastUtil.show(activity, "请输入正确的手机号码~");
        }
        return isValid;
    }

    @OnClick({R.id.toolbar_back_iv, R.id.mobile_clear_iv, R.id.mobile_send_authcode_tv, R.id.toolbar_submit_tv})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_iv:
                finish();
                break;
            case R.id.mobile_clear_iv:
                mobileInput.setText("");
                break;
            case R.id.mobile_send_authcode_tv:
                if (isMobileValid()) {
                    UiHelper.showLoading(activity);
                    mobileBindApi.sendBindCode(mobileInput.getText().toString().trim());
                }
                break;
            case R.id.toolbar_submit_tv:
                if (isMobileValid()) {
                    // Only a blank code is rejected here. Any other text is sent as typed, minus
                    // surrounding spaces.
                    if (codeInput.getText().toString().trim().equals("")) {
                        ToastUtil.show(activity, "请输入验证码~");
                        return;
                    }
                    UiHelper.showLoading(activity);
                    mobileBindApi.bindMobile(mobileInput.getText().toString().trim(), codeInput.getText().toString().trim());
                }
                break;
        }
    }

    /**
     * Created lazily by startCountdown and released in onDestroy. A null value means no timer
     * exists yet, or the last one was cancelled.
     */
    private Timer countdownTimer;
    public static final int COUNTDOWN_SECONDS = 60;

    /**
     * Schedules a task that fires at once and then every 1000 ms, counting remaining from 60 down
     * to 0. That gives 61 updates: 60 through 1 keep the button disabled with the seconds shown,
     * and 0 re-enables it. On the next tick, remaining is -1, and the task cancels itself.
     */
    private void startCountdown() {
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(new TimerTask() {
            int remaining = COUNTDOWN_SECONDS;

            @Override
            public void run() {
                if (remaining >= 0) {
                    // The run method is on the Timer thread, so view changes are posted to the
                    // main thread, with the value remaining has when it is posted.
                    final int seconds = remaining;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateCountdown(seconds);
                        }
                    });
                    remaining--;
                } else {
                    this.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Any value above 0 disables the resend button and shows the seconds left. A value of 0 or
     * less enables it again with its send label and the secondary text color background.
     */
    public void updateCountdown(int seconds) {
        AppLogger.info("" + seconds);
        if (seconds > 0) {
            sendCodeText.setEnabled(false);
            sendCodeText.setBackgroundResource(R.drawable.sl_btn_authcode_bg);
            sendCodeText.setText(seconds + " 秒后重发");
        } else {
            sendCodeText.setEnabled(true);
            sendCodeText.setBackgroundResource(R.color.textColorSecondary);
            sendCodeText.setText("发送验证码");
        }
    }

    /**
     * Result codes from PersonalApi arrive here, and the loading indicator is hidden first for
     * every message, including codes the switch ignores. -1002 carries text in msg.obj to display,
     * and -1001 is shown as a network error. 1003 starts the resend countdown; 1004 closes the
     * screen.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UiHelper.hideLoading(activity);
            switch (msg.what) {
                case -1002:
                    ToastUtil.show(activity, msg.obj.toString());
                    break;
                case -1001:
                    ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
                    break;
                case 1003:
                    ToastUtil.show(activity, "验证码已发送，请注意查收~");
                    startCountdown();
                    break;
                case 1004:
                    ToastUtil.show(activity, "手机号码绑定成功~");
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further posts to the handler after the activity is gone. Nulling the
        // field lets a later startCountdown build a fresh Timer, because a cancelled Timer refuses
        // new tasks.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
