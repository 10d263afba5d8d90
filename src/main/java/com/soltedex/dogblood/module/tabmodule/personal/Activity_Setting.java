/*
 * Settings screen for the logged-in account: it shows the avatar, nickname, bound phone and which
 * social logins are linked, and sends each row click to the matching screen or action. Profile
 * fields are reread from AppPreferences in onResume, so changes made on child screens appear on
 * return. The push toggle keeps its shown state in the ImageView's tag, copies it into
 * AppPreferences, and starts or stops JPush. The image cache size is computed in initViews and
 * again after clearing. Avatar changes go out through PhotoPicker and come back through
 * onActivityResult, with code 3004 reloading the avatar.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.base.util.ToastUtil;
import com.base.view.RoundImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.common.util.FileUtils;
import com.soltedex.dogblood.common.util.PhotoPicker;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.main.LogoutTipDialogFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置
 */
public class Activity_Setting extends BaseActivity {

	@ViewInject(R.id.toolbar_title_tv)
	private TextView titleText;

	@ViewInject(R.id.toolbar_back_iv)
	private ImageView backIcon;

	@ViewInject(R.id.setting_clean_size)
	private TextView cleanSizeText;

	@ViewInject(R.id.setting_update_img)
	private ImageView updateImg;

	@ViewInject(R.id.head_riv)
	private RoundImageView headImg;

	@ViewInject(R.id.personal_setting_nickname_tx)
	private TextView nicknameText;

	@ViewInject(R.id.personal_setting_telphone_tx)
	private TextView phoneText;

	@ViewInject(R.id.personal_setting_bingding_tel)
	private TextView bindPhoneText;

	@ViewInject(R.id.personal_setting_qq)
	private ImageView qqIcon;

	@ViewInject(R.id.personal_setting_weichat)
	private ImageView wechatIcon;

	@ViewInject(R.id.personal_setting_weibo)
	private ImageView weiboIcon;

	/**
	 * Snapshot of the login user, reread on every onResume.
	 */
	private User_Entity user;
	private Activity activity;
	/**
	 * Assigned in initData and used later by the push toggle clicks.
	 */
	private AppPreferences userManager;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismisses any loading indicator for every message, whatever its code.
			UiHelper.hideLoading(activity);
			switch (msg.what) {
			case -1001:
				ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
				break;

			case -1002:
				ToastUtil.show(activity, msg.obj.toString());
				break;
			case 3004:
				ToastUtil.show(activity, "修改头像成功！");
				// The handler treats 3004 as a successful avatar change, and the image is reloaded
				// through UiHelper rather than set locally.
				UiHelper.loadUserAvatar(activity, headImg);
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {

		return R.layout.personal_activity_setting;
	}

	@Override
	protected void initViews() {
		ViewUtils.inject(this);

		activity = this;
		titleText.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.VISIBLE);
		// A failure to measure the cache is only logged, so it cannot stop the screen from being
		// built.
		try {
			refreshCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initData() {

		titleText.setText(getString(R.string.setting));
		userManager = AppPreferences.getInstance(this);
		if (userManager.isNotify()) {
			updateImg.setImageResource(R.drawable.personal_setting_update_open);
			// The drawable id is stored as the tag because onSettingClick reads it back to learn
			// which state is shown.
			updateImg.setTag(R.drawable.personal_setting_update_open);
		} else {
			updateImg.setImageResource(R.drawable.personal_setting_update_close);
			updateImg.setTag(R.drawable.personal_setting_update_close);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The whole block sits in a try, so a null login user or a null open id leaves the
		// remaining views unfilled and does not end the resume with an exception.
		try {
			user = AppPreferences.getInstance(this).getLoginUser();

			if (user.Avatar == null || user.Avatar.equals("")) {
				headImg.setImageResource(R.drawable.sys_default_header);
			} else {
				UiHelper.loadUserAvatar(activity, headImg);
			}
			nicknameText.setText(user.NickName);
			boolean telUnbound = false;
			// Null, blank or "0" all count as no phone bound; for example, a stored mobile of " 0
			// " trims to "0" and shows the bind prompt with an empty number.
			if (user.Mobile == null || user.Mobile.trim().equals("") || user.Mobile.trim().equals("0")) {
				telUnbound = true;
			}
			if (telUnbound) {// 未绑定
				bindPhoneText.setText("绑定手机");
				phoneText.setText("");
			} else {
				bindPhoneText.setText("更换手机号");
				phoneText.setText(user.Mobile);
			}

			// Each icon shows its unbound variant when that platform's open id is the empty
			// string.
			qqIcon.setImageResource(user.QQOpenId.isEmpty() ? R.drawable.personal_bingding_qq_unbind : R.drawable.personal_bingding_qq);
			wechatIcon.setImageResource(user.WeChatOpenId.isEmpty() ? R.drawable.personal_bingding_wechat_unbind : R.drawable.personal_bingding_wechat);
			weiboIcon.setImageResource(user.SinaWeiBoOpenId.isEmpty() ? R.drawable.personal_bingding_weibo_unbind
					: R.drawable.personal_bingding_weibo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.toolbar_back_iv, R.id.setting_nickname_rl, R.id.setting_telphone_rl, R.id.setting_header_rl, R.id.setting_feedback_rl,
			R.id.setting_update_img, R.id.setting_clean_rl, R.id.setting_praise_rl, R.id.setting_about_rl, R.id.setting_exit_rl,
			R.id.setting_notice_rl, R.id.info_acount_bind_rl })
	private void onSettingClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_back_iv:
			finish();
			break;

		case R.id.setting_feedback_rl:// 意见反馈
			openActivity(Activity_FeedBack.class);
			break;
		case R.id.setting_header_rl:// 设置头像
			PhotoPicker.showPicker(activity);
			break;
		case R.id.setting_nickname_rl:// 设置昵称
			openActivity(Activity_Modify_Nickname.class);
			break;
		case R.id.info_acount_bind_rl:
			// 设置账号绑定页面
			openActivity(Activity_Bind_ThirdPart.class);
			break;
		case R.id.setting_telphone_rl:
			//绑定手机号
			openActivity(Activity_Bind_Mobile.class);
			break;
		case R.id.setting_notice_rl:// 推送提醒
		case R.id.setting_update_img:
			// The row and the icon toggle the same state; a missing tag counts as closed, so a
			// first tap turns push on.
			Integer shownIcon = (Integer) updateImg.getTag();
			switch (shownIcon == null ? R.drawable.personal_setting_update_close : shownIcon) {
			case R.drawable.personal_setting_update_close:
				updateImg.setImageResource(R.drawable.personal_setting_update_open);
				updateImg.setTag(R.drawable.personal_setting_update_open);
				ToastUtil.show(activity, "精彩头条将第一时间通知您~");
				userManager.setNotify(true);// 设置新消息推送
				JPushInterface.resumePush(getApplicationContext());// 开启推送服务
				break;

			// Any tag other than the closed drawable counts as on; turning push off needs
			// confirmation, and the preference, JPush and the icon change only in the confirm
			// callback.
			default:
				showConfirmDialog("", "您确定要关闭推送提醒吗？", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						userManager.setNotify(false);
						JPushInterface.stopPush(getApplicationContext());// 停止推送服务
						updateImg.setImageResource(R.drawable.personal_setting_update_close);
						updateImg.setTag(R.drawable.personal_setting_update_close);
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
				break;
			}
			break;
		case R.id.setting_clean_rl://清理缓存
			clearCache();
			break;
		case R.id.setting_praise_rl:// 去评价有好评
			jumpToPraise();
			break;
		case R.id.setting_about_rl:// 关于我们
			openActivity(Activity_About.class);
			break;
		case R.id.setting_exit_rl://退出登陆
			
			// Accounts without a linked social login get the logout tip dialog; the others get a
			// plain confirmation that logs out and navigates through UiHelper.
			if(!AppPreferences.getInstance(this).isBindSocial()){
				LogoutTipDialogFragment.newInstance().show(getSupportFragmentManager(), "logoutTip");
			}else{
				showConfirmDialog("", "您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						UiHelper.logoutAndJump(Activity_Setting.this);
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
			}
			break;
		}
	}

	/**
	 * 跳转到应用商店进行好评
	 */
	private void jumpToPraise() {
		JumpLogic.openMarketForApp(activity);
	}

	/**
	 * 清理缓存
	 */
	private void clearCache() {
		// The whole image cache directory is deleted and then recreated empty, so code writing
		// into AppPaths.IMAGE_CACHE_DIR still finds the folder.
		File imageData = new File(AppPaths.IMAGE_CACHE_DIR);
		FileUtils.deleteRecursively(imageData);
		if (!imageData.exists()) {
			imageData.mkdirs();
		}

		try {
			// Recomputes the shown size after the deletion; the toast appears even if this step
			// fails.
			refreshCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ToastUtil.show(this, "清理完成！");
	}

	/**
	 * 刷新缓存的大小
	 */
	private void refreshCacheSize() throws Exception {
		long len = FileUtils.getFolderSizeKb(new File(AppPaths.IMAGE_CACHE_DIR));
		// Sizes of 1000 KB or more are shown in MB with two decimals, for example 1536 KB becomes
		// 1.50(MB), while smaller sizes stay in KB, for example 999(KB). Values from 1000 to 1023
		// KB therefore show below 1 MB, for example 1000 KB becomes 0.98(MB).
		if (len >= 1000) {
			DecimalFormat decimalFormat = new DecimalFormat("#############0.00");
			Double value = len / 1024d;
			cleanSizeText.setText(decimalFormat.format(value).toString() + "(MB)");
		} else {
			cleanSizeText.setText(len + "(KB)");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to PhotoPicker together with the handler, so the
		// picker's outcome arrives as a handler message such as 3004.
		PhotoPicker.handleResult(this, handler, requestCode, resultCode, data);
	}
}
