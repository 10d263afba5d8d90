/*
 * Runs the splash screen: it either shows the guide directly when opened from the personal view,
 * or holds the logo for two seconds while user data loads. Two events call jumpToMainIfReady: the
 * end of the logo animation and a success reply from PersonalApi through handler. Whichever comes
 * second performs the jump, either to the guide or to MainActivity. initData reads userSession,
 * which is assigned in initView, so it must run after initView. Network failures show a toast and
 * close the splash.
 */
package com.soltedex.dogblood.module.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.base.util.ToastUtil;
import com.soltedex.dogblood.MyApp;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.common.base.CommonLogic;
import com.soltedex.dogblood.module.main.MainActivity;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;
import com.soltedex.dogblood.module.widget.GuidePagePointView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity {
	/**
	 * Handled the same as a 1001 reply.
	 */
	private static final int MSG_READY = 2;

	private Button closeButton;
	private ViewPager guideViewPager;
	private GuidePagePointView pointView;

	private GuidePagerAdapter pagerAdapter;
	private AppPreferences userSession;
	private Context context;

	private boolean personalViewSplash = false;

	/**
	 * Set only when the logo animation ends; jumpToMainIfReady does nothing until then.
	 */
	private boolean animationEnded = false;

	/**
	 * Captured before any user loading starts, so a user loaded later by loadUserInfo does not
	 * change whether the guide is shown.
	 */
	private boolean noUserAtStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	protected void initView() {
		closeButton = findViewById(R.id.CloseGuide__Button);
		userSession = AppPreferences.getInstance(this);
		noUserAtStart = userSession.getLoginUser() == null;
		personalViewSplash = getIntent().getBooleanExtra("PERSONAL_VIEW_SPLASH", false);
		if (personalViewSplash) {
			closeButton.setVisibility(View.VISIBLE);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// From the personal view, the guide appears at once, without the logo delay or startup
			// tasks.
			initGuidePages();
		} else {
			closeButton.setVisibility(View.GONE);
			runStartupTasks();
			View logoImageView = findViewById(R.id.StartPage__ImageView);
			// Alpha goes from 1 to 1, so nothing visibly changes; the animation acts only as a
			// 2000 ms timer whose end triggers the jump.
			AlphaAnimation animation = new AlphaAnimation(1f, 1f);
			animation.setDuration(2000);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animationEnded = true;
					jumpToMainIfReady();
				}
			});
			logoImageView.setAnimation(animation);
		}
	}

	@Override
	protected void initStatusBar() {
		// The translucent status bar is only applied on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			qiu.niorgai.StatusBarCompat.translucentStatusBar(this, false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void initData() {
		MyApp.channelName = UiHelper.getDeviceInfo(this);
		userSession.setCurrentLaunchTime(System.currentTimeMillis());
		
		// A saved user is synced through CommonLogic with a null handler, so no reply reaches this
		// activity and only the animation end triggers the jump. Without a saved user, and unless
		// the user logged out manually, loadUserInfo replies to handler.
		if(userSession.getLoginUser()!=null) {
			
			new CommonLogic(this, null).syncUserInfo();
			
		} else if (!userSession.isLogoutManual()) {
			new PersonalApi(this, handler).loadUserInfo();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A reply here only jumps once the animation has ended and the splash has not jumped
			// yet; an earlier reply does nothing and the animation end performs the jump.
			case 1001:
			case MSG_READY:
				jumpToMainIfReady();
				break;
			// A network error closes the splash without opening MainActivity.
			case -1001:
				ToastUtil.show(SplashActivity.this, "网络连接异常或超时，请稍后再试！");
				finish();
				break;
			case -1002:
				// The server's message arrives in msg.obj and is shown as is.
				ToastUtil.show(SplashActivity.this, msg.obj.toString());
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void jumpToMainIfReady() {
		// isFinishing stops a second jump when both the animation end and a reply arrive after the
		// first one has already finished the activity.
		if (animationEnded && !isFinishing()) {
			// && binds tighter than ||, so this reads (not logged out manually && no user at start
			// && first use) || guide already built. For example, a fresh install with no saved
			// user shows the guide. Once the guide exists, later calls return here instead of
			// finishing.
			if (!userSession.isLogoutManual() && noUserAtStart && userSession.isFirstUsed() || pagerAdapter != null) {
				initGuidePages();
				return;
			}
			finish();
			startActivity(new Intent(context, MainActivity.class));
		}
	}

	private void initGuidePages() {
		// The null check makes repeated calls harmless, because the pages are built only once.
		if (pagerAdapter == null) {
			guideViewPager = findViewById(R.id.Guide_ViewPager);
			pointView = findViewById(R.id.GuidePointView__GuidePagePointView);
			guideViewPager.setVisibility(View.VISIBLE);
			// With a single page the indicator dots are hidden, although they are still
			// initialised with a count of 1.
			pointView.setVisibility(View.GONE);
			ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>(1);
			Bundle bundle = new Bundle();
			// Passes the flag on so GuideFragment4 chooses between its close button and its enter
			// button.
			bundle.putBoolean("PERSONAL_VIEW_SPLASH", personalViewSplash);
			// Fragment.instantiate builds the fragment through its no-argument constructor.
			BaseFragment guidePage = (BaseFragment) GuideFragment4.instantiate(this, GuideFragment4.class.getName());
			guidePage.setArguments(bundle);
			pages.add(guidePage);
			pointView.initPoint(pages.size(), R.drawable.drawable_guide_point, R.drawable.drawable_guide_point_selected);
			pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), pages);
			guideViewPager.setAdapter(pagerAdapter);
			guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					pointView.selectedPoint(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * 同步启动任务
	 */
	private void runStartupTasks() {
		// 初始化资料、同步服务器以来的资料更新
        new Handler().post(new Runnable() {
		    @Override
		    public void run() {
				// The steps run in order after the current UI work. An exception in any step skips
				// the remaining steps and is discarded.
				try {
					CommonLogic commonLogic = new CommonLogic(context,new Handler());
					commonLogic.initTables();
					commonLogic.refreshCategoriesIfStale();
					commonLogic.checkAppUpdate();
					commonLogic.checkPatch();
				} catch (Exception e) {}
			}
      });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics and push session tracking are paired with the matching calls in onPause.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

}
