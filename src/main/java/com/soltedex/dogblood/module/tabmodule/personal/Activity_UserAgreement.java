/*
 * Shows an agreement page in a WebView with JavaScript enabled and chooses the page from the
 * TXZ_XIEYI_TYPE extra. Two buttons work as a toggle that restyles whichever of them looks
 * selected. The toolbar back and submit buttons both close the screen, and initViews hides submit.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册登录条款类
 */
public class Activity_UserAgreement extends BaseActivity {

	@ViewInject(R.id.toolbar_back_iv)
	private ImageView backIcon;

	@ViewInject(R.id.toolbar_title_tv)
	private TextView titleText;

	@ViewInject(R.id.toolbar_submit_tv)
	private TextView submitText;

	@ViewInject(R.id.xieyi_mianze_btn)
	private Button disclaimerBtn;

	@ViewInject(R.id.xieyi_huiyuan_btn)
	private Button memberBtn;

	@ViewInject(R.id.xieyi_webview)
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.txz_xieyi_activity;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {

		ViewUtils.inject(this);
		webView.getSettings().setJavaScriptEnabled(true);// 启动JavaScript
		backIcon.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		submitText.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {

		titleText.setText(getResources().getString(R.string.txz_xieyi_huiyuan));

		// getExtras returns null when the intent carries no extras, so callers must pass a bundle;
		// a missing TXZ_XIEYI_TYPE key reads as 0.
		Bundle bundle = getIntent().getExtras();
		int type = bundle.getInt("TXZ_XIEYI_TYPE");
		// Type 0 selects the member agreement branch, and any other value takes the disclaimer
		// branch.
		if (type == 0) {// 会员同意
			webView.loadUrl("http://m.app-host.example/download/rule/1");
		} else {// 免责申明
			webView.loadUrl("http://m.app-host.example/download/rule/1");
		}
	}

	@OnClick({ R.id.toolbar_back_iv, R.id.toolbar_back_iv, R.id.toolbar_submit_tv, R.id.xieyi_mianze_btn, R.id.xieyi_huiyuan_btn })
	private void onAgreementClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_back_iv:
		// Submit is hidden by initViews, but if it is shown it finishes the screen just like back.
		case R.id.toolbar_submit_tv:
			finish();
			break;
		case R.id.xieyi_huiyuan_btn:
			showMemberAgreement();
			break;
		case R.id.xieyi_mianze_btn:
			showDisclaimer();
			break;
		}
	}

	/**
	 * 显示会员同意
	 */
	private void showMemberAgreement() {

		// The left button becomes pressed with white text and the right one normal with dark grey
		// text; showDisclaimer sets the reverse, so exactly one looks selected.
		memberBtn.setBackgroundResource(R.drawable.txz_xieyi_left_pressed);
		memberBtn.setTextColor(Color.rgb(255, 255, 255));
		disclaimerBtn.setBackgroundResource(R.drawable.txz_xieyi_right_normal);
		disclaimerBtn.setTextColor(Color.rgb(51, 51, 51));
	}

	/**
	 * 显示免责声明
	 */
	private void showDisclaimer() {

		memberBtn.setBackgroundResource(R.drawable.txz_xieyi_left_normal);
		memberBtn.setTextColor(Color.rgb(51, 51, 51));
		disclaimerBtn.setBackgroundResource(R.drawable.txz_xieyi_right_pressed);
		disclaimerBtn.setTextColor(Color.rgb(255, 255, 255));
	}
}
