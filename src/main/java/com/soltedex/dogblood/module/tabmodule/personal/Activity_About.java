/*
 * Shows an about screen with a title, a version label read from the installed package, and rows
 * that each open another screen or page. initViews injects the annotated views and must run before
 * initData, which writes into them. All clicks go through one xUtils OnClick handler that switches
 * on the view id.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.splash.SplashActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_About extends BaseActivity {

    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backIcon;
    @ViewInject(R.id.about_version_txt)
    private TextView versionText;


    @Override
    protected int getLayoutId() {
        return R.layout.personal_activity_about;
    }

    @Override
    protected void initViews() {
        ViewUtils.inject(this);

        titleText.setVisibility(View.VISIBLE);
        backIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The label starts as "V" and the package versionName is appended, so version 2.3 shows as
        // V2.3. If the package lookup throws, the label stays a bare V.
        titleText.setText(getString(R.string.personal_about_title));
        String pkName = getPackageName();
        String versionName = "V";
        try {
            versionName += getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(versionName);
    }

    /**
     * One method serves all six ids in the annotation. A new clickable id needs an entry both here
     * and in the switch, or its clicks are never handled.
     */
    @OnClick({R.id.toolbar_back_iv, R.id.setting_splash_rl, R.id.setting_feedback_rl, R.id.personal_about_web_rl, R.id.person_about_yonghu_txt, R.id.person_about_mianze_txt})
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toolbar_back_iv:
                finish();
                break;
            case R.id.setting_splash_rl:
                Intent intent = new Intent();
                intent.setClass(this, SplashActivity.class);
                intent.putExtra("PERSONAL_VIEW_SPLASH",true);
                startActivity(intent);
                break;
            case R.id.setting_feedback_rl:
                openActivity(Activity_FeedBack.class);
                break;
            case R.id.personal_about_web_rl:
                // startActivity throws when no installed app handles a VIEW intent for the URI.
                // The catch turns that into a toast instead of a crash.
                try {
                    Uri uri = Uri.parse("http://m.portal.example/download/index");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    ToastUtil.show(Activity_About.this, R.string.no_browser_available);
                }
                break;
            // Both agreement rows use the same jump helper and differ only in the agreement type
            // they pass.
            case R.id.person_about_yonghu_txt:
                JumpLogic.jumpToUserAgreement(this, JumpLogic.UseAgreementType.USER_TERMS);
                break;
            case R.id.person_about_mianze_txt:
                JumpLogic.jumpToUserAgreement(this, JumpLogic.UseAgreementType.DISCLAIMER);
                break;
        }
    }
}
