/*
 * Shows one paged list of topics, picked by a list type and a class id or keyword passed as
 * arguments, with pull-to-refresh and load-more. Each load goes through loadPage to the matching
 * HotTopicApi call. The reply comes back as a Message to the handler, which stops the pull
 * indicator and then passes the list to showList or shows an error. pageIndex is the shared state:
 * 1 means refresh (the adapter is cleared first), and higher means append. Opening a row's swipe
 * menu marks that topic viewed and drops the row, and onResume refreshes the newest and hottest
 * lists when they have gone stale.
 */
package com.soltedex.dogblood.module.tabmodule.hot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.base.util.AppInfo;
import com.base.util.ToastUtils;
import com.handmark.pulltorefresh.library.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.handmark.pulltorefresh.library.swipemenulistview.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenulistview.SwipeMenuItem;
import com.handmark.pulltorefresh.library.swipemenulistview.SwipeMenuCreator;
import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.module.base.BaseFragment;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.tabmodule.hot.adapter.HotListAdapter;
import com.soltedex.dogblood.module.tabmodule.hot.api.HotTopicApi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 最热最新fragment
 */
public class Fragment_Hot extends BaseFragment implements PullToRefreshSwipeMenuListView.IXListViewListener {
    /** 列表类型--最热 */
    public static final int TYPE_HOTTEST = 1;

    /** 列表类型--最新 */
    public static final int TYPE_NEWEST = 2;
    
    /** 列表类型--分类列表 */
    public static final int TYPE_CLASS = 3;
    
    /** 列表类型--关键字查询 */
    public static final int TYPE_SEARCH = 4;
    
    /** 列表类型 */
    private static final String ARG_LIST_TYPE = "LIST_TYPE";
    /** 分类id */
    private static final String ARG_CLASS_ID = "CLASS_ID";
    /**
     * Kept across onCreateView calls, so the inflated view and the rows already loaded survive
     * when the fragment's view is rebuilt.
     */
    private View rootView;
    private Context context;
    @ViewInject(R.id.hot_fragment_ll)
    private LinearLayout contentLayout;
    @ViewInject(R.id.hot_fragment_listvie)
    private PullToRefreshSwipeMenuListView listView;
    @ViewInject(R.id.hot_fragment_empty)
    private View emptyView;
    private HotListAdapter adapter;
    private HotTopicApi dataLoader;
    /**
     * One of the TYPE_ constants, read from the arguments; it picks the request in loadPage and
     * the empty-result behaviour in showList.
     */
    private int listType;
    /**
     * Serves as the category id for TYPE_CLASS and as the search keyword for TYPE_SEARCH, since
     * loadPage passes it to both calls.
     */
    private String classId;
    /**
     * One-based page of the request in flight; the handler and showList read it to tell a refresh
     * (1) from a load-more (above 1).
     */
    private int pageIndex = 1;
    /**
     * Stays true until the first successful reply; until then, errors switch to the full error
     * state instead of a toast.
     */
    private boolean firstLoad = true;
    /**
     * Zero until a page-1 load succeeds; onResume skips the auto-refresh while it is zero.
     */
    private long lastRefreshTime = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @SuppressWarnings ("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Whatever the outcome, the indicator that matches the request in flight is stopped
            // first, so no reply leaves a spinner running.
            if(pageIndex == 1){
                listView.stopRefresh();
            }else{
                listView.stopLoadMore();
            }
            
            switch (msg.what) {
            case 2002://网络执行完毕
                // Only a page-1 success resets the staleness timer; appending more pages does not.
                if(pageIndex == 1) lastRefreshTime = System.currentTimeMillis();
                // A null result is treated as an empty list, so showList takes its empty-result
                // path.
                if(msg.obj == null){
                    showList(new ArrayList<Topic_Attribute_Entity>());
                }else{
                    showList((List<Topic_Attribute_Entity>) msg.obj);
                }
                firstLoad = false;
                hideLoading();
                break;
            case -1002://网络错误--在这里处理错误弹框
                if(firstLoad){
                    showLoadError();
                }else{
                    // This path needs msg.obj to carry the error text.
                    ToastUtils.show((Activity) context, msg.obj.toString());
                }
                break;
            case -1001://网络加载失败--在这里处理错误弹框
                // Undoes the increment made by onLoadMore, so a failed fetch of page 3 leaves
                // pageIndex at 2 and the next pull asks for page 3 again.
                if(pageIndex > 1) pageIndex--;
                if(firstLoad){
                    showLoadError();
                }else{
                    ToastUtils.show(getActivity(), "网络连接异常或超时，请稍后再试！");
                }
                break;
            default:
                break;
            }
        }
        
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            JumpLogic.jumpToCommentDetail(context, adapter.getEntity(position - 1).CommentId);//-1是下拉刷新控件添加的表头
        }
    };
    
    /**
     * The type and class id go into the arguments bundle rather than fields, so onCreate can read
     * them back when the system recreates the fragment.
     */
    public static Fragment_Hot newInstance(int listType, String classId) {
        Fragment_Hot fragment = new Fragment_Hot();
        Bundle args = new Bundle();
        args.putInt(ARG_LIST_TYPE, listType);
        args.putString(ARG_CLASS_ID, classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, listType stays 0, which matches no case in loadPage, so no request is
        // sent.
        if (getArguments() != null) {
            listType = getArguments().getInt(ARG_LIST_TYPE);
            classId = getArguments().getString(ARG_CLASS_ID);
        }
    }
    
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout, injects the @ViewInject fields, builds the API
        // around this handler, shows the loading state and starts page 1. Later calls reuse
        // rootView and detach it from its old parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.hot_fragment_hot, null);
            ViewUtils.inject(this, rootView);
            context = this.getActivity();
            dataLoader = new HotTopicApi(context, handler);
            initStateLayout(contentLayout);
            showLoading();
            initListView();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }
    
    private void initListView(){
        emptyView.setVisibility(View.GONE);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        
        // 创建listView的滑动菜单的item--屏蔽
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                {
                    SwipeMenuItem openItem = new SwipeMenuItem(context);
                    // The single menu item is as wide as the display in pixels.
                    openItem.setBackground(new ColorDrawable(Color.rgb(0x40, 0x40, 0x40)));
                    openItem.setWidth(AppInfo.getDisplayMetrics((Activity) context).widthPixels);
                    openItem.setTitle("        不再显示");
                    openItem.setTitleSize(18);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);
                }
            }
        };
        listView.setMenuCreator(creator);
        // 滑动菜单的点击监听器--屏蔽
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            }
        });
        // 滑动菜单的拖动监听器--屏蔽
        listView.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        // 滑动菜单的状态改变监听器--屏蔽
        listView.setOnMenuStateChangeListener(new PullToRefreshSwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
                // The list position counts the header row, so position - 1 is the adapter index.
                // The topic's id is read and sent before the row is removed, because removing
                // first would shift a different entity into that index.
                dataLoader.markRefViewed(adapter.getEntity(position - 1).CommentId);
                adapter.removeItem(position - 1);
                ToastUtils.show((Activity) context, "已为您过滤该信息~");
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
        
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(itemClickListener);

        // The first load is started here, so it runs only on the first view creation.
        pageIndex = 1;
        loadPage(pageIndex);
    }
    
    @Override
    public void onRefresh() {
        // Resetting to 1 makes the handler stop the refresh indicator and makes showList clear the
        // old rows before adding the new ones.
        pageIndex = 1;
        loadPage(pageIndex);
    }
    
    @Override
    public void onLoadMore() {
        // pageIndex advances before the request, so the handler treats the reply as a load-more;
        // a load-more lost to the network or empty steps it back, so the next pull asks for the
        // same page (a reply without data sends a code error and an empty list, and steps back once).
        loadPage(++pageIndex);
    }

    /**
     * 显示数据
     * @param lst
     */
    private void showList(List<Topic_Attribute_Entity> lst){
        if (lst != null && !lst.isEmpty()) {
            // On a page-1 result with data, the existing rows are dropped, and the new list is
            // then appended with addItems, or becomes the backing list of a new adapter.
            if (pageIndex == 1) {//刷新数据
                if (adapter != null)
                    adapter.clear();
            }
            
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            
            if (adapter == null) {
                // clickable is false only for TYPE_CLASS, so rows in a category list do not open a
                // category when tapped. The adapter keeps lst itself as its backing list.
                adapter = new HotListAdapter(context, lst, listType == TYPE_CLASS ? false:true, listType, classId);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        JumpLogic.jumpToCommentDetail(context, adapter.getEntity(position - 1).CommentId);//-1是下拉刷新控件添加的表头
                    }
                });
            } else {
                adapter.addItems(lst);
            }
        } else {
            // An empty first page of a search shows the empty view in place of the list. Any other
            // empty result shows a toast; when pageIndex is above 1 it also steps back, so an
            // empty page 4 leaves pageIndex at 3. An empty page 1 of any other type leaves it at
            // 1.
            if (listType == TYPE_SEARCH && pageIndex == 1) {
                //在搜索帖子模式，获得的结果为空
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                if (pageIndex > 1) pageIndex--;
                ToastUtils.show((Activity) context, "没有更多了~");
            }
        }
    }
    
    private void loadPage(int page) {
        // TYPE_CLASS and TYPE_SEARCH both pass classId, once as a category id and once as a
        // keyword. Any other type sends nothing.
        switch (listType) {
        case TYPE_HOTTEST://最热
            dataLoader.loadHottestTopics(page);
            break;
        case TYPE_NEWEST://最新
            dataLoader.loadNewestTopics(page);
            break;
        case TYPE_CLASS://从分类跳转过来的
            dataLoader.loadTopicsByClass(page, classId);
            break;
        case TYPE_SEARCH://关键字查询
            dataLoader.searchTopics(page, classId);
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void onReload() {
        // Starts again from page 1, the same as onRefresh.
        pageIndex = 1;
        loadPage(pageIndex);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        //如果当前视图为最新、最热页面，且距上次刷新超过10分钟，延迟后自动刷新
        if ((listType == TYPE_HOTTEST || listType == TYPE_NEWEST) && lastRefreshTime > 0) {
            long interval = System.currentTimeMillis() - lastRefreshTime;
            if (interval > 10*60*1000) {//如果超过了推荐的刷新时间，自动刷新
                // Runs onRefresh() 300 ms after resuming.
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 300);
                
            }
        }
    }
}
