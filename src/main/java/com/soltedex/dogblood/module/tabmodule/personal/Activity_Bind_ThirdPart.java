/*
 * Lists three social accounts that can be linked to the logged-in user: QQ, Sina Weibo and WeChat.
 * A row is marked bound when the stored user has a non-empty open id for its platform. Tapping an
 * unbound row starts the third-party login through ThirdPartyLoginHelper. Its result reaches the
 * shared handler as 5003 with a ThirdUserEntity, which is then sent on through
 * PersonalApi.loginWithThirdParty. A 1001 reply rebuilds the list from the stored user.
 * onActivityResult hands returning SSO results to the social SDK so the login can complete.
 * initAdapter must run before loadBindItems, which attaches the adapter to the list.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.adapter.CommonAdapter;
import com.base.adapter.ViewHolder;
import com.base.util.AppLogger;
import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.thirdparty.ThirdPartyLoginHelper;
import com.soltedex.dogblood.module.thirdparty.ThirdUserEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Activity_Bind_ThirdPart extends BaseActivity {
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIcon;
    @ViewInject(R.id.lv_lv)
    private ListView listView;

    /**
     * Created once in initAdapter. loadBindItems reuses it and swaps in a new item list on each
     * call.
     */
    private CommonAdapter<BindItemEntity> adapter;
    private Context context;
    /**
     * Both helpers post to the same handler, so its switch mixes third-party login codes with
     * server reply codes.
     */
    private ThirdPartyLoginHelper thirdPartApi;
    private PersonalApi bindApi;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_activity_bingding;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);
        titleText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);

        context = this;
        thirdPartApi = new ThirdPartyLoginHelper(context, handler);
        bindApi = new PersonalApi(context, handler);
    }

    @Override
    protected void initData() {
        titleText.setText(getString(R.string.setting_bangding));
        initAdapter();
        loadBindItems();
    }

    /**
     * Rebuilds the rows from the login user in AppPreferences each time, so the bound flags follow
     * whatever user is stored at that moment. A row counts as bound when its open id is neither
     * null nor empty. A stored user is expected here, since its fields are read without a null
     * check.
     */
    private void loadBindItems() {
        User_Entity userEntity = AppPreferences.getInstance(this).getLoginUser();
        AppLogger.debug("userEntity:" + userEntity);
        List<BindItemEntity> list = new ArrayList<>();
        list.add(new BindItemEntity("QQ", R.drawable.bind_qq,
                !TextUtils.isEmpty(userEntity.QQOpenId), SHARE_MEDIA.QQ));
        list.add(new BindItemEntity("新浪微博", R.drawable.bind_weibo,
                !TextUtils.isEmpty(userEntity.SinaWeiBoOpenId), SHARE_MEDIA.SINA));
        list.add(new BindItemEntity("微信", R.drawable.bind_wechat,
                !TextUtils.isEmpty(userEntity.WeChatOpenId), SHARE_MEDIA.WEIXIN));

        // The same adapter instance is set on every reload, and replaceAll then supplies the fresh
        // items.
        listView.setAdapter(adapter);
        adapter.replaceAll(list);
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new CommonAdapter<BindItemEntity>(this, R.layout.item_social_acount_bind) {
                @Override
                protected void convert(ViewHolder holder, final BindItemEntity item) {
                    TextView titleText = (TextView) holder.getView(R.id.bind_title_tv);
                    titleText.setText(item.name);
                    Drawable drawable = Activity_Bind_ThirdPart.this.getResources().getDrawable(item.imageId);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleText.setCompoundDrawables(drawable, null, null, null);
                    // The state description is shown only for rows that are not yet bound.
                    holder.setVisible(R.id.bind_state_des_tv, !item.isBind);
                    if (item.isBind) {
                        holder.setBackgroundRes(R.id.bind_state_btn_tv, R.drawable.sl_bind_true_bg);
                        holder.setText(R.id.bind_state_btn_tv, "已绑定");
                        holder.setTextColor(R.id.bind_state_btn_tv, Color.parseColor("#ffffff"));
                        // Tapping the button of a bound row does nothing; no unbind action is
                        // offered here.
                        holder.setOnClickListener(R.id.bind_state_btn_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        holder.setBackgroundRes(R.id.bind_state_btn_tv, R.drawable.sl_bind_false_bg);
                        holder.setText(R.id.bind_state_btn_tv, "绑定");
                        holder.setTextColor(R.id.bind_state_btn_tv, Color.parseColor("#999999"));
                        holder.setOnClickListener(R.id.bind_state_btn_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts the login for this row's platform. The outcome comes back
                                // to the handler, where 5003 carries the third-party user.
                                thirdPartApi.login(item.share_media);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * The loading indicator is dismissed for every message first. For 5003 it is shown again
     * straight away, because a second request follows.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UiHelper.dismissLoading(context);
            switch (msg.what) {
                case -1002:
                    ToastUtil.show((Activity) context, msg.obj.toString());
                    break;
                case -1001:
                    ToastUtil.show((Activity) context, "网络连接异常或超时，请稍后再试！");
                    break;
                case 1001:
                    ToastUtil.show((Activity) context, "绑定成功~");
                    loadBindItems();
                    break;
                case 5001:
                    //第三方登录失败，则重新点击
                    ToastUtil.show(Activity_Bind_ThirdPart.this, "请重新点击登陆");
                    break;
                case 5003:
                    ThirdUserEntity thirdUserEntity = (ThirdUserEntity) msg.obj;
                    // A null user entity is rerouted as 5001, so it gets the same retry toast as a
                    // failed login.
                    if (thirdUserEntity == null) {
                        handler.sendEmptyMessage(5001);
                        return;
                    }
                    UiHelper.showLoading(context);
                    // Sends the open id, token, nickname and login type from the third-party
                    // login. A 1001 reply then shows the success toast and reloads the rows.
                    bindApi.loginWithThirdParty(thirdUserEntity.OpenId, thirdUserEntity.Token,
                            thirdUserEntity.NickName, thirdUserEntity.loginType);
                    break;


            }
        }
    };

    /**
     * Row model for one platform: display name, icon resource, whether the stored user already has
     * an open id for it, and the SDK platform used to start the login.
     */
    class BindItemEntity implements Serializable {
        public String name;
        public int imageId;
        public boolean isBind;
        public SHARE_MEDIA share_media;

        public BindItemEntity(String name, int imageId, boolean isBind, SHARE_MEDIA share_media) {
            this.name = name;
            this.imageId = imageId;
            this.isBind = isBind;
            this.share_media = share_media;
        }

        @Override
        public String toString() {
            return "BindItemEntity{" +
                    "name='" + name + '\'' +
                    ", imageId=" + imageId +
                    ", isBind=" + isBind +
                    ", share_media=" + share_media +
                    '}';
        }
    }

    @OnClick({R.id.toolbar_back_iv})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_iv:
                finish();
                break;
        }
    }

    /**
     * SSO logins started by the social SDK return through this callback. The handler registered
     * for the request code completes the authorisation. Any exception from the lookup is only
     * printed, so the activity keeps running.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            UMSsoHandler ssoHandler = thirdPartApi.getSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
