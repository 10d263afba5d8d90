/*
 * Login screen offering WeChat, QQ, Weibo, phone-number and guest login, which closes itself once
 * a login succeeds. One handler is given to both ThirdPartyLoginHelper and PersonalApi, so their
 * results arrive as messages: 5003 carries a ThirdUserEntity that is passed on to bindThirdParty,
 * and 1001 means the server accepted the login. Phone login runs in Activity_Login_Mobile and
 * returns through onActivityResult. initData must run before any click or message is handled,
 * because it sets context and creates the helper and the API object.
 */
package com.soltedex.dogblood.module.tabmodule.personal.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ToastUtils;
import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.thirdparty.ThirdPartyLoginHelper;
import com.soltedex.dogblood.module.thirdparty.ThirdUserEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.DeviceConfig;

/**
 * <p/>Description: 登录界面</p>
 */
public class Activity_Login_Main extends BaseActivity {

    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIv;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleTv;
    @ViewInject(R.id.id_login_tv)
    private TextView loginTv;

    private static final int REQUEST_CODE_MOBILE = 100;
    /**
     * Any result for this code finishes login, whatever the result code.
     */
    private static final int REQUEST_CODE_LOGIN_DONE = 101;

    private ThirdPartyLoginHelper thirdPartyHelper;
    /**
     * Set to this activity in initData; the handler casts it to Activity for toasts.
     */
    private Context context;
    private PersonalApi loginPresenter;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //常规消息
            UiHelper.dismissLoading(context);
            switch (msg.what) {
                case -1001:
                    ToastUtils.show((Activity) (context), "网络连接异常或超时，请稍后再试！");
                    break;
                case -1002:
                    // obj must be non-null here, or toString throws.
                    ToastUtils.show((Activity) (context), msg.obj.toString());
                    break;
                case 1001:
                    finishLogin();
                    break;
                case 5001:
                    ToastUtils.show(Activity_Login_Main.this, "请重新点击登陆");
                    break;
                case 5003:
                    // A null user re-posts 5001, so the user is told to tap login again.
                    ThirdUserEntity userEntity = (ThirdUserEntity) msg.obj;
                    if (userEntity != null) {
                        // Loading is shown again because it was just dismissed above; the bind
                        // result comes back to this handler as another message.
                        UiHelper.showLoading(context);
                        loginPresenter.bindThirdParty(userEntity.OpenId, userEntity.Token, userEntity.NickName, userEntity.loginType);
                    } else {
                        handler.sendEmptyMessage(5001);
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_person_switch;
    }

    @Override
    protected void initViews() {
        // Injection must come first; until then the annotated view fields are null.
        ViewUtils.inject(this);
        backIv.setVisibility(View.GONE);
        titleTv.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
        titleTv.setText("登录");
        context = this;
        thirdPartyHelper = new ThirdPartyLoginHelper(this, handler);
        loginPresenter = new PersonalApi(context, handler);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After its own request codes, every result is also offered to the Umeng SSO handler for
        // that request code, so third-party authorization callbacks can finish.
        switch (requestCode) {
            // Login finishes only when the mobile screen returned RESULT_OK.
            case REQUEST_CODE_MOBILE: //手机号登录返回
                if (resultCode == RESULT_OK) {
                    finishLogin();
                }
                break;
            case REQUEST_CODE_LOGIN_DONE:
                finishLogin();
                break;
        }

        // Failures in the SSO lookup are caught and printed so they do not crash the activity.
        try {
            UMSsoHandler ssoHandler = thirdPartyHelper.getSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * xUtils binds this single handler to all six views by id.
     */
    @OnClick({R.id.login_wechat_tv, R.id.login_mobile_tv, R.id.login_qq_tv, R.id.login_weibo_tv, R.id.login_youke_tv, R.id.toolbar_back_iv})
    private void onOptionClick(View v) {
        switch (v.getId()) {
            case R.id.login_wechat_tv: //微信登录
                //判断是否安装微信
                try {
                    // If the install check itself throws, the WeChat login still goes ahead.
                    if (!DeviceConfig.isAppInstalled("com.tencent.mm", this)) {
                        ToastUtils.show(this, "你还没有安装微信");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                thirdPartyHelper.login(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.login_qq_tv:
                thirdPartyHelper.login(SHARE_MEDIA.QQ);
                break;
            case R.id.login_weibo_tv:
                thirdPartyHelper.login(SHARE_MEDIA.SINA);
                break;
            case R.id.login_mobile_tv: //手机号登录
                startActivityForResult(new Intent(this, Activity_Login_Mobile.class), REQUEST_CODE_MOBILE);
                break;
            case R.id.login_youke_tv: //游客模式
                // Guest mode loads user info; a 1001 reply on the handler then finishes login.
                UiHelper.showLoading(context);
                loginPresenter.loadUserInfo();
                break;
            case R.id.toolbar_back_iv:
                finish();
                break;
        }
    }

    /**
     * Broadcasts an intent whose action is this class's full name, so receivers registered for
     * that action learn of the login, then returns RESULT_OK to the caller, closes the screen and
     * updates the JPush alias.
     */
    private void finishLogin() {
        Intent intent = new Intent();
        intent.setAction(Activity_Login_Main.class.getName());
        sendBroadcast(intent);//发送登录成功广播

        setResult(RESULT_OK);
        finish();
        MyApp.instance.updateJPushAlias();
    }

    @Override
    public void onBackPressed() {
        // Back goes to BaseActivity.exitApp instead of the default close of this screen.
        super.exitApp();
    }
}
