/*
 * Lets the logged-in user edit their nickname: initData pre-fills the field from the stored login
 * user, the submit button sends the trimmed text through PersonalApi, and the handler receives the
 * API's result codes. initViews must run before initData, because the injected fields stay null
 * until ViewUtils.inject runs. The handler hides the loading indicator for every message, shows a
 * toast for each known code, and closes the screen only on code 1002.
 */
package com.soltedex.dogblood.module.tabmodule.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.KeyboardUtil;
import com.base.util.ToastUtil;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.User_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 修改昵称类
 */
public class Activity_Modify_Nickname extends BaseActivity {

	@ViewInject(R.id.toolbar_title_tv)
	private TextView titleText;

	@ViewInject(R.id.toolbar_back_iv)
	private ImageView backIcon;

	@ViewInject(R.id.toolbar_submit_tv)
	private TextView submitText;

	@ViewInject(R.id.nickname_et)
	private EditText nicknameEdit;

	/**
	 * Set in initViews and used by the handler and click callbacks as the context for toasts,
	 * loading dialogs and the API.
	 */
	private Activity activity;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch, so the indicator shown at submit is dismissed even for codes
			// the switch ignores.
			UiHelper.hideLoading(activity);
			switch (msg.what) {
			case -1001:
				ToastUtil.show(activity, "网络连接异常或超时，请稍后再试！");
				break;

			case -1002:
				// For -1002 the API puts a message object in msg.obj, and its toString is shown as
				// the toast.
				ToastUtil.show(activity, msg.obj.toString());
				break;
			case 1002:
				ToastUtil.show(activity, "昵称修改成功~");
				// Closing returns to the opener, for example the settings screen, whose onResume
				// reloads the nickname from AppPreferences.
				finish();
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_nickname;
	}

	@Override
	protected void initViews() {
		// Must run first: it fills the @ViewInject fields and binds the @OnClick method, and every
		// later access depends on that.
		ViewUtils.inject(this);
		activity = this;
		backIcon.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		submitText.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initData() {
		titleText.setText(getResources().getString(R.string.app_name));
		submitText.setText(getResources().getString(R.string.protocol_declare_submit));
		User_Entity user = AppPreferences.getInstance(this).getLoginUser();

		// The field is pre-filled only when a stored user has a non-empty nickname; otherwise it
		// keeps its layout default.
		if (user != null && !TextUtils.isEmpty(user.NickName)) {
			nicknameEdit.setText(user.NickName);
			nicknameEdit.setSelection(user.NickName.length());// 光标移至末尾
		}
	}

	@OnClick({ R.id.toolbar_back_iv, R.id.nickname_clear_iv, R.id.toolbar_submit_tv })
	private void onToolbarClick(View v) {

		switch (v.getId()) {
		case R.id.toolbar_back_iv:// 返回
			finish();
			break;
		case R.id.nickname_clear_iv:// 清空内容
			nicknameEdit.setText("");
			break;
		case R.id.toolbar_submit_tv:// 提交

			// Whitespace-only input such as "   " trims to empty and is rejected with a toast, and
			// no request is sent.
			if (nicknameEdit.getText().toString().trim().equals("")) {
				ToastUtil.show(activity, "请输入昵称~");
			} else {
				KeyboardUtil.hideSoftInput(activity);
				// The handler dismisses this indicator when the API posts its result.
				UiHelper.showLoading(activity);
				new PersonalApi(activity, handler).updateNickName(nicknameEdit.getText().toString().trim());
			}

			break;
		default:
			break;
		}
	}

}
