/*
 * Shows another user's profile, with their nickname, a line of counts and an avatar, above a
 * MyTopicFragment for the same user. The user id comes from the UserId intent extra. initViews
 * starts the profile request and initData adds the fragment with that id, so initViews has to run
 * first. The profile arrives on the handler as code 1001 with a User_Entity, which is stored and
 * then drawn by refreshUserInfo.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ToastUtil;
import com.base.view.RoundImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.tabmodule.personal.topic.MyTopicFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_Its_Center extends BaseActivity {

    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIcon;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.personal_main_desc)
    private TextView descText;
    @ViewInject(R.id.personal_main_header)
    private RoundImageView headerImage;
    @ViewInject(R.id.personal_main_name)
    private TextView nameText;

    private PersonalApi userApi;
    private String userId;
    private Context context;
    /**
     * Null until the 1001 reply arrives, and refreshUserInfo is only called after it is set.
     */
    private User_Entity userEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_activity_its_center;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);
        context = this;
        titleText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);

        // Null if the caller passes no UserId extra; the value goes unchanged to both the profile
        // request and the fragment.
        userId = getIntent().getStringExtra("UserId");
        userApi = new PersonalApi(context, handler);
        userApi.loadOtherUserInfo(userId);
    }

    @Override
    protected void initData() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.personal_its_center,
                MyTopicFragment.newInstance(MyTopicFragment.TYPE_COLLECTED, userId));
        transaction.commit();
    }

    /**
     * The loading indicator is dismissed for every message. -1002 shows the text in msg.obj, -1001
     * a network error toast, and 1001 delivers the profile.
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
                    userEntity = (User_Entity) msg.obj;
                    refreshUserInfo();
                    break;
            }
        }
    };

    /**
     * The title and the name label both show the nickname. The three counts fill the positional
     * placeholders in order, so CountComment 3, CountReply 5 and CountShare 2 read as
     * 3个话题，5次回复，2个分享. A null or empty avatar URL falls back to the default header image instead of
     * a cached load.
     */
    private void refreshUserInfo() {
        titleText.setText(userEntity.NickName);
        nameText.setText(userEntity.NickName);
        String desc = String.format("%1$s个话题，%2$s次回复，%3$s个分享",
                userEntity.CountComment, userEntity.CountReply, userEntity.CountShare);
        descText.setText(desc);
        if (userEntity.Avatar != null && !userEntity.Avatar.equals("")) {
            UiHelper.loadCachedImage(userEntity.Avatar, headerImage);
        } else {
            headerImage.setImageResource(R.drawable.sys_default_header);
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

}
