/*
 * Shows a guide screen whose OK button opens Activity_PublishComment and finishes the guide, so
 * going back from the editor skips it; on KitKat and later the status bar is made translucent.
 */
package com.soltedex.dogblood.module.tabmodule.publish;

import android.os.Build;
import android.view.View;
import android.widget.Button;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;

import qiu.niorgai.StatusBarCompat;

public class Activity_PublishGuidePage extends BaseActivity
{

	private Button okButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_publish_guide_page;
	}

	@Override
	protected void initView() {

		okButton = findViewById(R.id.publish_guide_ok);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(Activity_PublishComment.class);
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			StatusBarCompat.translucentStatusBar(this, false);
		}
	}
}
