/*
 * Shows the hot list for one category. It reads the category id from the launching intent and
 * titles the toolbar with the name that UiHelper finds for that id. It then adds a Fragment_Hot of
 * the class type for the same id into the frame container. The toolbar back button finishes the
 * activity.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseActivity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Activity_Category  extends BaseActivity {
    public static final String EXTRA_CATEGORY_ID = "Activity_Category_ID";
    private Context context;
    @ViewInject(R.id.toolbar_back_iv)
    private ImageView backButton;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView titleText;
    @ViewInject(R.id.hot_activity_category_fl)
    private FrameLayout container;
    @Override
    protected int getLayoutId() {
        return R.layout.hot_activity_category;
    }
    @OnClick({R.id.toolbar_back_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_iv:
                finish();
                break;
        }
    }
    @Override
    protected void initView() {
        // Injection must run before any annotated field is touched, because those fields stay null
        // until it runs.
        ViewUtils.inject(this);
        context = this;
        backButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);

        String catalogId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);

        titleText.setText(UiHelper.findCategoryByClassId(context, catalogId).Name);

        // The fragment gets the same id string that the title was resolved from, so the title and
        // the list refer to one category.
        Fragment_Hot f = Fragment_Hot.newInstance(Fragment_Hot.TYPE_CLASS, catalogId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.hot_activity_category_fl, f);
        ft.commit();
    }
    @Override
    protected void initData() {
    }

}
