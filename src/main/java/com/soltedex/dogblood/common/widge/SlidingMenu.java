/*
 * A horizontal scroll view whose single LinearLayout child holds a menu (child 0) and a content
 * pane (child 1). Scrolling to x = 0 shows the menu and scrolling to the menu's width hides it.
 * onMeasure sizes both panes, onLayout scrolls to the hidden position, and onTouchEvent picks
 * openMenu or closeMenu on release. Touches are ignored until setAbleToSliding(true). While
 * isLocked is set, onScrollChanged pulls every scroll back to closed, and toggle clears that lock
 * before opening.
 */
package com.soltedex.dogblood.common.widge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.base.view.RoundImageView;
import com.soltedex.dogblood.R;

/**
 * 自定义侧滑栏
 *
 */
public class SlidingMenu extends HorizontalScrollView {
	/** 屏幕宽度 */
	private int mScreenWidth;
	/** 侧滑栏的内容布局 */
	private ViewGroup mMenu;
	/** 侧滑栏的内容主页部分的布局 */
	private ViewGroup mContent;
	/** 侧滑栏的宽 */
	private int mMenuWidth;
	/** 内容主页的右margin,默认50dp */
	private int mMenuRightPadding;
	/**
	 * Guards the size setup in onMeasure; it is set only in onLayout.
	 */
	private boolean once;
	/** 侧滑的方式 */
	public static int mFlag = 0;
	/**
	 * Raw screen x of the gesture's start, used for the edge and tap tests.
	 */
	private int downX;
	/**
	 * Scroll position at the gesture's start, compared on release to measure how far the panes
	 * moved.
	 */
	private int startScrollX;
	private boolean down = false;// 是否一次点击事件发生
	private boolean dragFromEdge = false;// 是否点击了菜单以内或者右边内容的左边
	/** 动画是否正在播放 */
	private boolean isAnim = false;
	/** 是否打开 */
	public boolean isOpen = false;
	/**
	 * Starts true and is cleared only by toggle before opening; closeMenu sets it again.
	 */
	public boolean isLocked = true;
	/** 切换侧滑栏状态所需的滑动距离 */
	private int mSwtichMenuWidth;
	/** 动画播放的时长 */
	private final static int ANIM_TIME = 0;
	/** 判断滑动距离的 */
	private int touchSlop;
	/**
	 * False by default, so onTouchEvent consumes every event without scrolling until
	 * setAbleToSliding(true).
	 */
	private boolean isAbleToSliding = false;
	/** 关于侧滑栏的监听 */
	public OnSlidingFinishedListener listener;
	public RoundImageView mHeadRoundImage;
	/**
	 * Static, so the open count is shared by all instances and is never reset here.
	 */
	public static int mOpenCount = 0;
	private Handler handler = new Handler();
	/**
	 * Ends the touch block that letAnimPlay starts.
	 */
	private Runnable overAnimPlay = new Runnable() {

		@Override
		public void run() {
			isAnim = false;
		}
	};

	public void setOnSlidingFinishedListener(OnSlidingFinishedListener lis) {
		listener = lis;
	}

	public SlidingMenu(Context context) {
		this(context, null, 0);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/** 获取屏幕的宽 */
	public int getScreenWidth(Context context) {
		// Uses the default display's full pixel width, not this view's width.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** 功能描述 ：获取侧滑栏的属性 */
	@SuppressWarnings("deprecation")
	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScreenWidth = getScreenWidth(context);
		// On release, a finger movement shorter than this counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SlidingMenu, defStyle, 0);
		// 默认50dp: the loop below only visits attributes the layout sets
		mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
				getResources().getDisplayMetrics());
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.SlidingMenu_rightPadding:
				// 默认50dp
				mMenuRightPadding = a
						.getDimensionPixelSize(
								attr,
								(int) TypedValue
										.applyDimension(
												TypedValue.COMPLEX_UNIT_DIP,
												50f, getResources()
														.getDisplayMetrics()));
				break;
			}
		}
		a.recycle();
	}

	/** 功能描述 ：获取设置内容主页和侧滑栏的宽高 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 第一次设置
		if (!once) {
			// 从父窗口中取得当前窗口
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			// 取得侧滑栏menu
			mMenu = (ViewGroup) wrapper.getChildAt(0);
			//取得内容主页content
			mContent = (ViewGroup) wrapper.getChildAt(1);
			// With a 1080 px screen and 50 dp at density 3 (150 px), the menu is 930 px wide and
			// the release threshold is 930 / 5 = 186 px.
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			mSwtichMenuWidth = mMenuWidth / 5;
			// 设置侧滑栏menu的宽度
			mMenu.getLayoutParams().width = mMenuWidth;
			// 设置内容主页content的宽度
			mContent.getLayoutParams().width = mScreenWidth;
		}
		// 调整完自定义SlidingMenu尺寸
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 功能描述 ：初始状态下默认移除左边，只显示内容主页的部分 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// 每次进入时移除左边侧滑栏的宽度
			this.scrollTo(mMenuWidth, 0);
			// Setting this only here means onMeasure repeats the setup until the first layout that
			// reports a change.
			once = true;
		}
	}

	/** 功能描述 ：处理侧滑栏的拖动、打开和关闭 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 动画播放中或不可滑动时直接消费事件
		if (isAnim || !isAbleToSliding) {
			// The event is consumed without scrolling, so a blocked or animating view never moves.
			return true;
		}
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getRawX();
			startScrollX = this.getScrollX();
			down = true;
			// 是否在侧滑栏内容主页的左边部分区域按下
			if (isOpen && downX > mMenuWidth) {
				// A drag counts from the content strip right of an open menu, or from the left
				// fifth of the screen when closed; e.g., on 1080 px a closed menu starts dragging
				// only below x = 216.
				dragFromEdge = true;
			} else if (!isOpen && downX < mScreenWidth / 5) {
				// 是否可以激活侧滑栏
				dragFromEdge = true;
			} else
				dragFromEdge = false;

			break;
		case MotionEvent.ACTION_UP:
			// A release with no recorded DOWN takes its own position as the start, giving zero
			// movement.
			if (!down) {
				downX = (int) ev.getRawX();
				startScrollX = getScrollX();
				down = true;
			}
			// Positive when the view scrolled toward x = 0 (the menu was pulled out), negative
			// when it was pushed back.
			int switchScreenX = startScrollX - getScrollX();
			int upX = (int) ev.getRawX();
			// 打开开关标记
			if (isOpen && downX < mMenuWidth
					&& Math.abs(downX - upX) < touchSlop) {
				// 在打开的菜单内点击，保持当前状态
			} else if (isOpen && downX >= mMenuWidth
					&& Math.abs(downX - upX) < touchSlop) {
				closeMenu();
			} else if (!isOpen && switchScreenX >= mSwtichMenuWidth) {
				// Closed and pulled out by at least one fifth of the menu width opens; a shorter
				// pull snaps back closed.
				openMenu();
			} else if (!isOpen && switchScreenX < mSwtichMenuWidth) {
				closeMenu();
			} else if (!isOpen && switchScreenX < 0) {
				closeMenu();
			} else if (isOpen && -switchScreenX >= mSwtichMenuWidth) {
				// Open and pushed back by at least the threshold closes, e.g. switchScreenX = -200
				// against 186; a shorter push reopens.
				closeMenu();
			} else if (isOpen && -switchScreenX < mSwtichMenuWidth) {
				openMenu();
			} else if (isOpen && switchScreenX > 0) {
				openMenu();
			} else if (isOpen) {
				openMenu();
			} else
				closeMenu();
			// Cleared so the next gesture records a fresh start.
			down = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no recorded DOWN starts the gesture here, using the same edge test as
			// ACTION_DOWN.
			if (!down) {
				downX = (int) ev.getRawX();
				startScrollX = getScrollX();
				down = true;
				if (isOpen && downX > mMenuWidth) {
					dragFromEdge = true;
				} else if (!isOpen && downX < mScreenWidth / 5) {
					dragFromEdge = true;
				} else
					dragFromEdge = false;
			}
			// Drags that start outside the edge zones are consumed without scrolling.
			if (!dragFromEdge) {
				return true;
			}

			// 否则就是正常的移动
			return super.onTouchEvent(ev);

		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/** 功能描述 ：不拦截子视图的触摸事件 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepts, so children get touches first and this view handles only the events
		// they leave.
		return false;
	}

	/** 功能描述 ：打开侧滑栏 */
	public void openMenu() {
		this.smoothScrollTo(0, 0);
		isOpen = true;
		if (null != listener)
			listener.onSlidingFinished(isOpen);
		// Blocks touches until the posted runnable runs, which can be before smoothScrollTo
		// finishes.
		letAnimPlay();
		mOpenCount++;
		// mHeadRoundImage is dereferenced without a check, so it must be assigned before the menu
		// opens or closes.
		mHeadRoundImage.setVisibility(View.INVISIBLE);
	}

	/** 功能描述 ：关闭侧滑栏 */
	public void closeMenu() {
		this.smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
		if (null != listener)
			listener.onSlidingFinished(isOpen);
		letAnimPlay();
		// Relocks, so later scroll changes snap back to closed until the next toggle.
		isLocked = true;
		mHeadRoundImage.setVisibility(View.VISIBLE);
	}

	/** 功能描述 ：切换侧滑栏的状态 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			isLocked = false;
			openMenu();
		}
	}

	/** 标志开始播放动画 */
	private void letAnimPlay() {
		isAnim = true;
		// With ANIM_TIME 0, isAnim is cleared on the handler's next turn rather than when
		// scrolling ends.
		handler.postDelayed(overAnimPlay, ANIM_TIME);
	}

	/** 功能描述 ：滚动事件发生改变的回调 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isLocked) {
			try {
				// Any scroll while locked, including one started by openMenu, is undone by jumping
				// back to the hidden position.
				this.scrollTo(mMenuWidth, 0);
			} catch (Exception e) {
			}
		}
	}

	public void setAbleToSliding(boolean isAbleToSliding) {
		this.isAbleToSliding = isAbleToSliding;
	}

	/**
	 * 关于侧滑栏出现和隐藏回调接口
	 */
	public interface OnSlidingFinishedListener {
		public void onSlidingFinished(boolean isOpen);
	}

}
