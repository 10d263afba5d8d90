/*
 * Emotion picker panel. Emotions come from EmotionLoader and are padded with blank type-2 entries
 * to fill whole pages. A ViewPager with an icon indicator shows them, one GridView per page. Each
 * page holds ITEMS_PER_PAGE emotions plus a keyboard key (type 3) and a delete key (type 4). Every
 * tap passes the tapped entity to the listener given to show(). For example, 79 emotions leave a
 * remainder of 3, so 16 blanks bring the total to 95, which makes 5 pages of 21 cells.
 */
package com.soltedex.dogblood.module.tabmodule.publish.emotion;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.base.adapter.ViewHolder;
import com.base.adapter.CommonAdapter;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.tabmodule.publish.EmotionLoader;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.EmotionEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择表情的界面
 * 表情分页展示在viewpager中，每页末尾放键盘图标和删除图标，下方为viewpager的indicator
 */
public class EmotionMenuTabFragment  extends BaseFragment {
    /**
     * 21 equals the cells each page holds: ITEMS_PER_PAGE emotions plus the keyboard and delete
     * keys.
     */
    public static final int COLUMNS_PER_PAGE = 21;
    public static final int ROWS_PER_PAGE = 2;

    public static final int ITEMS_PER_PAGE = 19; // 每页的表情个数，另加键盘键和删除键

    /**
     * 表情的选择回调
     */
    public interface EmotionSelectListener {
        /**
         * Receives every tapped cell, including blank placeholders (imageResId 0, empty tag), the
         * keyboard key and the delete key, so implementations branch on type.
         */
        public void onEmotionSelected(EmotionEntity data);
    }

    private View rootView;

    @ViewInject(R.id.emotion_vp)
    private ViewPager emotionPager;
    @ViewInject(R.id.emotion_indicator)
    private IconPageIndicator indicator;

    private EmotionSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates here; the injected fields are filled in onActivityCreated, once getView()
        // returns this layout.
        return inflater.inflate(R.layout.fragment_emotion_menu, container, false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the next line, because emotionPager and indicator stay null until
        // injection.
        ViewUtils.inject(this, getView());
        emotionPager.setAdapter(new EmotionPagerAdapter(getActivity(), buildPagedEmotions(getActivity())));
        // The adapter is set first because the indicator reads the pager's adapter when attached
        // and refuses a pager without one.
        indicator.setViewPager(emotionPager);
    }

    /**
     * 得到分页的表情
     * 每 ITEMS_PER_PAGE 个为一页，最后一页不足的用空数据补齐
     */
    private List<EmotionEntity> buildPagedEmotions(Context context) {
        List<EmotionEntity> emotions = EmotionLoader.loadEmotions(context);
        // The remainder decides the padding; for 79 emotions it is 79 % 19 = 3.
        int len = emotions.size() % ITEMS_PER_PAGE;

        // A list already divisible by 19, including an empty one, gets no padding; otherwise 19 -
        // 3 = 16 blanks for 79 emotions.
        int append = len == 0 ? 0 : ITEMS_PER_PAGE - len;

        for (int i = 0; i < append; ++i) {
            // Type 2 draws no image in the grid's convert, so these cells show empty.
            emotions.add(new EmotionEntity(0, "", "", 2)); // 加空的数据，作占位用
        }
        return emotions;
    }

    @Override
    protected void initData() {

    }

    /**
     * 创建表情界面，替换到指定容器中并加入回退栈
     *
     * @param fragmentManager fragment的Manager类
     * @param containerId     即容器
     * @param listener        表情选择回调函数
     * @return 生成的表情界面
     */
    public static EmotionMenuTabFragment show(FragmentManager fragmentManager, int containerId, EmotionSelectListener listener) {
        EmotionMenuTabFragment emotionMenuTabFragment = new EmotionMenuTabFragment();
        // Only show() sets listener, and item clicks call it without a check, so this fragment has
        // to be created through show(). A panel the system restored after recreating its host has
        // no listener, so it is popped first.
        emotionMenuTabFragment.listener = listener;
        fragmentManager.popBackStack("emotion", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Added to the back stack as "emotion", so Back removes the panel and restores what was in
        // containerId before.
        fragmentManager.beginTransaction().replace(containerId, emotionMenuTabFragment).addToBackStack("emotion").commit();
        return emotionMenuTabFragment;
    }

    /**
     * 表情分页的adapter，每页一个gridview
     */
    private class EmotionPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private Context context;
        // 组成表情列表的所有元素
        private List<EmotionEntity> emotions;
        // 页数
        private int pageCount;
        // 显示的widget：每页一个gridview
        private List<View> pages;

        public EmotionPagerAdapter(Context context, List<EmotionEntity> emotions) {
            this.context = context;
            this.emotions = emotions;
            // Integer division is exact only because buildPagedEmotions padded the list to a
            // multiple of 19, so 95 / 19 = 5. An empty list gives no pages.
            this.pageCount = emotions.size() / ITEMS_PER_PAGE;
            this.pages = new ArrayList<View>();

            // All pages are built up front, so instantiateItem only attaches a prebuilt view.
            for (int i = 0; i < pageCount; ++i) {
                List<EmotionEntity> subList = new ArrayList<EmotionEntity>();
                // 先放 ITEMS_PER_PAGE 个表情，倒数第二个是键盘切换键，最后一个是删除键
                subList.addAll(emotions.subList(i * ITEMS_PER_PAGE, i * ITEMS_PER_PAGE + ITEMS_PER_PAGE));
                subList.add(new EmotionEntity(R.drawable.icon_emotion_keyboard, "", "", 3)); // 添加倒数第二个的键盘切换键
                subList.add(new EmotionEntity(R.drawable.icon_emotion_delete, "", "", 4)); // 添加最后一个删除键
                pages.add(createGridPage(subList));
            }
        }

        /**
         * 显示表情的gridview
         */
        private View createGridPage(final List<EmotionEntity> subList) {
            // Inflated with a null parent, so the layout's root layout params are ignored and the
            // ViewPager sizes the page itself.
            GridView page = (GridView) LayoutInflater.from(context).inflate(R.layout.item_emotion_grid, null);
            // 添加选中表情的监听
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes subList directly: 0 to 18 are emotions or blanks, 19 is
                    // the keyboard key and 20 is delete.
                    listener.onEmotionSelected(subList.get(position));
                }
            });
            page.setAdapter(new CommonAdapter<EmotionEntity>(getActivity(), R.layout.item_emotion_item, subList) {
                @Override
                protected void convert(ViewHolder helper, EmotionEntity item) {
                    // Emotions, keyboard and delete cells show imageResId; placeholders fall to
                    // default and get no image.
                    switch (item.type) {
                        case 3:
                        case 4:
                        case 1:
                            helper.setImageResource(R.id.emotion_iv, item.imageResId);
                            break;
                        default:
                            break;
                    }
                }
            });
            return page;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The prebuilt view itself is the page key, which isViewFromObject matches by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but kept in pages, so swiping back reattaches the same
            // GridView.
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getIconResId(int position) {
            // Every page uses the same selector drawable as its indicator icon.
            return R.drawable.sl_emotion_indicator;
        }
    }

}
