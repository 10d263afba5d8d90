/*
 * After a new post is sent, collects tags and a category for it and submits them through
 * CommentPoster, using the post id from the CommentId extra. The radio group keeps classId
 * current, and the OK button sends it along with the tags text. CommentPoster's result message
 * arrives at the handler, which closes the screen on success or shows the error and stays open.
 */
package com.soltedex.dogblood.module.tabmodule.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.base.util.KeyboardUtils;
import com.base.util.ToastUtils;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.publish.comment.CommentPoster;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_PublishSuccessful extends BaseActivity
{

	private Context context;
	@ViewInject(R.id.publish_success_tags)
	private EditText tagsEdit;
	@ViewInject(R.id.publish_success_class)
	private RadioGroup classRadioGroup;
	@ViewInject(R.id.publish_success_ok)
	private Button submitButton;

	/**
	 * Category sent with the tags; it starts at "7" and falls back to "7" for any unknown checked
	 * id.
	 */
	private String classId = "7";
	private CommentPoster publisher;
	private String commentId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_successful;
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		context = this;
		publisher = new CommentPoster(context, handler);
		classRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Maps each radio button to a category string from "1" to "7".
				switch (checkedId)
				{
					case R.id.publish_success_class1:
						classId = "1";
						break;
					case R.id.publish_success_class2:
						classId = "2";
						break;
					case R.id.publish_success_class3:
						classId = "3";
						break;
					case R.id.publish_success_class4:
						classId = "4";
						break;
					case R.id.publish_success_class5:
						classId = "5";
						break;
					case R.id.publish_success_class6:
						classId = "6";
						break;
					case R.id.publish_success_class7:
						classId = "7";
						break;
					default:
						classId = "7";
						break;
				}
			}
		});
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		commentId = intent.getStringExtra("CommentId");
		// Flags a new post in preferences as soon as this page opens, before any tags are
		// submitted.
		AppPreferences.getInstance(context).setNewPublish(true);
		tagsEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			qiu.niorgai.StatusBarCompat.translucentStatusBar(this, false);
		}

	}

	@OnClick({R.id.publish_success_ok, R.id.public_sus_rl})
	public void onClick(View view){
		switch (view.getId())
		{
			case R.id.publish_success_ok:
				// The loading dialog stays up until the handler's first message dismisses it.
				UiHelper.showLoading(context);
				KeyboardUtils.hideKeyboard((Activity)context);
				publisher.submitCommentTags(commentId, tagsEdit.getText().toString(), classId);
				break;
			// Tapping the background only hides the keyboard.
			case R.id.public_sus_rl:
				KeyboardUtils.hideKeyboard((Activity)context);
				break;
		}

	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any reply dismisses the loading dialog; only 2004 leaves the page, so after -1001 or
			// -1002 the user can try again.
			UiHelper.dismissLoading(context);
			switch (msg.what){
				case -1001:
					ToastUtils.show(Activity_PublishSuccessful.this, "网络连接异常或超时，请稍后再试！");
					break;
				case -1002:
					ToastUtils.show(Activity_PublishSuccessful.this, msg.obj.toString());
					break;
				case 2004: //发布正常成功
					ToastUtils.show(Activity_PublishSuccessful.this, "发布成功");
					finish();
					break;

			}
		}
	};
}
