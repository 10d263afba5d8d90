/*
 * Hosts the app's three main tabs in a FragmentTabHost and switches the shared toolbar to match
 * the selected tab. onCreate binds the views, records the start time and builds the tabs. onResume
 * sends a logged-out user to login; otherwise it may select the personal tab and shows at most one
 * prompt per resume, checking the rating dialog before the update dialog. Toolbar clicks open
 * settings, search or publishing, or start logging out, with the logout flow chosen by whether a
 * social account is bound. The MainNavigator methods let other code switch tabs and toolbars
 * through this activity.
 */
package com.soltedex.dogblood.module.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.base.util.AppInfo;
import com.base.util.AppLogger;
import com.base.util.ToastHelper;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.util.AppPreferences;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.Entity.Update_Attribute_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.headline.TabFragment_HeadLine;
import com.soltedex.dogblood.module.tabmodule.hot.Activity_LiteratureSearch;
import com.soltedex.dogblood.module.tabmodule.hot.TabFragment_Hot;
import com.soltedex.dogblood.module.tabmodule.personal.Activity_Setting;
import com.soltedex.dogblood.module.tabmodule.personal.TabFragment_Personal;
import com.soltedex.dogblood.module.tabmodule.publish.Activity_PublishGuidePage;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MainActivity extends BaseActivity implements MainNavigator {

    /**
     * Maps a tab tag to its toolbar. The tag tabTitles[0] gives the hot toolbar, tabTitles[1]
     * gives the headline toolbar, and any other tag gives the personal toolbar.
     */
    private class MainTabChangedListener implements FragmentTabHost.OnTabChangeListener {
        @Override
        public void onTabChanged(String tabId) {
            AppLogger.info("onTabChanged："+tabId);
            if (tabTitles[0].equals(tabId)) {
                showHotToolbar();

            } else if (tabTitles[1].equals(tabId)) {
                showHeadLineToolbar();
            } else {
                showPersonalToolbar();

            }
        }
    }

    private FragmentTabHost tabHost;
    /**
     * Seconds since the epoch when onCreate ran. onResume measures the first rating prompt's
     * ten-minute delay from this value.
     */
    private int startTime;

    /**
     * Tab tags and labels. Index i pairs with tabFragments[i] and tabIcons[i], so the three arrays
     * must keep the same order and length.
     */
    public static final String[] tabTitles = {"热门", "头条", "我"};

    private Class tabFragments[] = {
            TabFragment_Hot.class,
            TabFragment_HeadLine.class,
            TabFragment_Personal.class

    };
    @ViewInject(R.id.toolbar_tabindicator_psts_hot)
    private PagerSlidingTabStrip tabStrip;


    @ViewInject(R.id.toolbar_dog_iv)
    private ImageView dogIcon;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleView;
    @ViewInject(R.id.toolbar_setting_iv)
    private ImageView settingIcon;
    @ViewInject(R.id.toolbar_search_ib)
    private ImageButton searchButton;
    @ViewInject(R.id.toolbar_add_ib)
    private ImageButton addButton;

    @ViewInject(R.id.toolbar_submit_tv)
    private TextView submitView;


    private int[] tabIcons = {
            R.drawable.sl_tab_bookshelf,
            R.drawable.sl_tab_bookroom,
            R.drawable.sl_tab_category,
    };

    /**
     * Limits the update dialog to one showing per activity instance, even though onResume runs
     * many times.
     */
    private boolean updateShown = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        //记录startTime
        startTime= (int) (System.currentTimeMillis()/1000);

        initTabs();

    }


    @Override
    protected void onResume() {
        super.onResume();
        if(!AppPreferences.getInstance(this).isLogin()){
            JumpLogic.jumpToLogin(this);
        }else{

            if(AppPreferences.getInstance(this).isNewPublish()){
                // Index 2 is the third tab, tagged tabTitles[2]. When this actually changes the
                // tab, the tab listener fires and shows the personal toolbar.
                tabHost.setCurrentTab(2);
            }
            //评论Dialog 逻辑

            int endTime=(int) (System.currentTimeMillis()/1000);
            int marketShowTime=AppPreferences.getInstance(this).getShowMargetTime();
            // A stored time of 0 means the rating prompt has never been shown. In that case it
            // appears once the activity has lived 600 seconds; for example, startTime 1000 and
            // endTime 1700 gives 700, which is enough. Otherwise it reappears 604800 seconds
            // (seven days) after the stored time. Each showing stores endTime as the new time.
            if (marketShowTime==0){
                if (endTime-startTime>=60*10){
                    Dialog_Market.newInstance().show(getSupportFragmentManager(),"show_market");
                    AppPreferences.getInstance(this).setShowMargetTime(endTime);
                    // Returning here skips the update check, so one resume never opens both
                    // dialogs. The update dialog can still show on a later resume.
                    return;
                }
            }else{
                if (endTime-marketShowTime>=60*60*24*7){
                    Dialog_Market.newInstance().show(getSupportFragmentManager(),"show_market");
                    AppPreferences.getInstance(this).setShowMargetTime(endTime);
                    return;
                }
            }
            //更新弹出
            if (!updateShown){
                Update_Attribute_Entity updateEntity= AppPreferences.getInstance(this).getUpdateEntity();
                // Shown only when the stored update's VersionCode is greater than the installed
                // one, for example stored 12 against installed 11.
                if (updateEntity!=null&&updateEntity.VersionCode>AppInfo.getVersionCode(this)){
                    Dialog_Update.newInstance().show(getSupportFragmentManager(),"show_update");
                    updateShown=true;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info("requestCode:"+requestCode);
        switch (requestCode){
            // 11005 is the only request code handled here, and a successful result only shows a
            // toast.
            case 11005:
                if(resultCode==Activity.RESULT_OK){
                    ToastHelper.showToast(this,"登录成功");
                }

                break;
        }
    }

    private void initTabs() {
        tabHost = findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent_main);
        int count = tabFragments.length;
        for (int i = 0; i < count; ++i) {
            // Each tab's tag is its title, which is what MainTabChangedListener and switchTab
            // match against.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        tabHost.setOnTabChangedListener(new MainTabChangedListener());
        // Sets the toolbar before any tab-change event has fired. It leaves settingIcon and
        // tabStrip as the layout declares them.
        showDefaultToolbar();
    }

    private void showDefaultToolbar() {
        dogIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.GONE);

    }

    @OnClick( {R.id.toolbar_setting_iv,R.id.toolbar_submit_tv,R.id.toolbar_search_ib,R.id.toolbar_add_ib})
    public void onClick(View view) {
        switch (view.getId()){

            //点击设置
            case R.id.toolbar_setting_iv:
                openSettings();

                break;

            //退出登录
            case R.id.toolbar_submit_tv:
                // Without a bound social account, the user gets LogoutTipDialogFragment, which
                // offers binding as well as logging out. With one, a plain confirmation dialog
                // appears, and its cancel listener does nothing.
                if(!AppPreferences.getInstance(this).isBindSocial()){
                    LogoutTipDialogFragment.newInstance().show(getSupportFragmentManager(), "logoutTip");
                }else{
                    showAlertDialog("","您确定要退出登录吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiHelper.logoutAndJump(MainActivity.this);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                break;
            case R.id.toolbar_add_ib:
                openPublish();
                break;
            case R.id.toolbar_search_ib:
                openSearch();
                break;
            default:
                break;
        }
    }

    private void openSettings(){
        Intent intent=new Intent();
        intent.setClass(this,Activity_Setting.class);
        startActivityForResult(intent,4008);
    }

    private View createTabView(int position) {
        // Inflated without a parent because the tab host attaches it as the tab indicator.
        View view = getLayoutInflater().inflate(R.layout.item_tab_item, null);
        ImageView iv = view.findViewById(R.id.tab_icon_iv);
        TextView title = view.findViewById(R.id.tab_title_tv);
        iv.setImageResource(tabIcons[position]);
        title.setText(tabTitles[position]);
        return view;
    }


    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    public void clearPendingState() {

    }

    //接口方法
    @Override
    public void switchTab(String tabId) {
        // tabHost is null until initTabs runs in onCreate, so any earlier call is ignored.
        if (tabHost != null)
            tabHost.setCurrentTabByTag(tabId);
    }


    @Override
    public void openSearch() {
        startActivity(new Intent(this, Activity_LiteratureSearch.class));
    }

    @Override
    public void openPublish() {
        openActivity(Activity_PublishGuidePage.class);
    }

    @Override
    public void showHotToolbar() {
        dogIcon.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.GONE);
    }

    @Override
    public void showHeadLineToolbar() {
        dogIcon.setVisibility(View.VISIBLE);
        settingIcon.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.GONE);
        // Clears the header image and text that the personal toolbar put on titleView.
        titleView.setCompoundDrawables(null,null,null,null);
        titleView.setText("");
        submitView.setVisibility(View.GONE);
    }

    @Override
    public void showPersonalToolbar() {
        dogIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.VISIBLE);
        tabStrip.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        Drawable drawable= getResources().getDrawable(R.drawable.sys_default_header);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first. Left with empty bounds, it would not appear at its size.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        titleView.setCompoundDrawables(drawable,null,null,null);
        titleView.setText("个人中心");

        submitView.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        submitView.setText("退出登录");
    }
}
