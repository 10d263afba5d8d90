/*
 * Shows a single guide page whose view is inflated once and reused whenever the fragment's view is
 * created again. When the PERSONAL_VIEW_SPLASH argument is true, the enter button is hidden and a
 * close button finishes the host activity. Otherwise the enter button clears the first-use flag in
 * preferences, finishes the host and opens MainActivity.
 */
package com.soltedex.dogblood.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.base.view.GcImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.main.MainActivity;

public class GuideFragment4 extends BaseFragment implements View.OnClickListener {
	private View rootView;

	private AppPreferences userSession;

	private GcImageView guideImage;
	private Button enterButton;

	@Override
	protected void initData() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the view; later calls reuse the same rootView, so
		// listeners are attached exactly once.
		if (rootView == null) {
			userSession = AppPreferences.getInstance(getActivity());
			rootView = inflater.inflate(R.layout.fragment_layout_guide4, null);
			guideImage = rootView
					.findViewById(R.id.GuideImage__GcImageView);
			enterButton = rootView.findViewById(R.id.EnterApp__Button);
			Bundle bundle = getArguments();
			// Missing arguments or a missing key both give false, so the enter-button path is the
			// default.
			boolean personalViewSplash = bundle == null ? false : bundle
					.getBoolean("PERSONAL_VIEW_SPLASH");
			if (personalViewSplash) {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				enterButton.setVisibility(View.INVISIBLE);
				View colseButton = rootView.findViewById(R.id.CloseGuide__Button);
				colseButton.setVisibility(View.VISIBLE);
				colseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}else {
				enterButton.setOnClickListener(this);
			}
		} else {// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// guideImage stays null if the view was never created, so recycle is only called on a view
		// that exists.
		if(guideImage != null){
			guideImage.recycle();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.EnterApp__Button:
			// Clearing the first-use flag before leaving means SplashActivity's isFirstUsed check
			// fails on later launches, so the guide is not shown again.
			userSession.setFirstUsed(false);
			enterMainActivity();
			break;
		}
	}

	private void enterMainActivity() {
		getActivity().finish();
		startActivity(new Intent(getActivity(), MainActivity.class));
	}

}
