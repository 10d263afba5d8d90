/*
 * Supplies banner pages for a looping ViewPager from a list of recommendations. getLoopCount
 * reports Integer.MAX_VALUE pages, and getView maps each page position back onto the list with a
 * modulo. For each entry it builds a full-size image view that is tagged with its list index,
 * loads the entry's cover, and opens the recommendation through JumpLogic when tapped.
 * getRealCount gives the true number of entries.
 */
package com.soltedex.dogblood.module.tabmodule.headline.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.adapter.ViewPagerBaseAdapter;
import com.base.view.GcImageView;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.module.common.Entity.Recommend_Attribute_Entity;
import com.soltedex.dogblood.module.common.UiHelper;

import java.util.List;

/**
 * 首页推荐Banner适配器
 *
 */
public class Recommond_BannerAdapter extends ViewPagerBaseAdapter {
    private Context context;
    private List<Recommend_Attribute_Entity> recommends;

    /**
     * 首页推荐Banner适配器构造函数
     * @param context 上下文
     */
    public Recommond_BannerAdapter(Context context, List<Recommend_Attribute_Entity> recommends) {
        this.context = context;
        this.recommends = recommends;
    }

    @Override
    protected View getView(View convertView, final int position) {
        // Wraps the very large page position onto the list; for example, position 7 with 3
        // recommendations gives index 1. The list must not be empty here, since the modulo divides
        // by its size.
        int index = position % recommends.size();
        // A recycled view keeps the image and click target of the index it was created with, so
        // it is returned as is only for that same index.
        return null == convertView || !Integer.valueOf(index).equals(convertView.getTag()) ? createBannerView(index) : convertView;
    }

    private GcImageView createBannerView(final int index) {
        GcImageView imageView = new GcImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.color.world_banner_img_bg_color);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        // getView compares this tag with the wanted index to decide whether a recycled view can be
        // returned unchanged.
        imageView.setTag(index);
        // When RecommendType is non-zero, RecommendCover is handed to UiHelper's cached image
        // loader instead of being parsed as a number.
        if ( recommends.get(index).RecommendType != 0) {
            UiHelper.loadCachedImage(recommends.get(index).RecommendCover,imageView);
        }else{
            // 本地图片：封面字段保存的是资源id
            imageView.setImageResource(Integer.parseInt(recommends.get(index).RecommendCover));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is read from the list when the tap happens, not when the view is
                // built.
                JumpLogic.jumpToRecommend(context, recommends.get(index));
            }
        });
        return imageView;
    }

    // 返回极大值以实现无限循环滑动
    @Override
    protected int getLoopCount() {
        return Integer.MAX_VALUE;
    }
    public int getRealCount()
    {
        // A null list reports zero real pages.
        return recommends!=null?recommends.size():0;
    }
}
