/*
 * Binds topic entities to list rows: category name, title, view count, content with emojis
 * replaced, and the author's avatar. Tapping the category or source label opens that category when
 * clickable is true, and tapping the avatar opens the author's user center. In search mode, the
 * first match of the keyword in the title is coloured. The list passed in is kept as the backing
 * list and is changed in place by addItems, addItem, clear and removeItem.
 */
package com.soltedex.dogblood.module.tabmodule.hot.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.common.widge.EmojiManager;
import com.soltedex.dogblood.module.common.Entity.Topic_Attribute_Entity;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.hot.Fragment_Hot;

import java.util.List;

/**
 * 最热最新界面使用的adapter
 */
public class HotListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list itself rather than a copy, so adding and removing here change that
     * list.
     */
    private List<Topic_Attribute_Entity> items;
    /** 当前是否可以点击进入分类列表 */
    private boolean clickable;
    /** 列表类型 */
    private int listType = -1;
    /** 关键字 */
    private String keyword;
    
    public HotListAdapter(Context context, List<Topic_Attribute_Entity> items, boolean clickable) {
        this.context = context;
        this.items = items;
        this.clickable = clickable;
        // 初始化表情管理器
        EmojiManager.init(context);
    }
    
    /**
     * 列表附加信息
     */
    public HotListAdapter(Context context, List<Topic_Attribute_Entity> items, boolean clickable, int listType, String keyword) {
        this(context, items, clickable);
        this.listType = listType;
        this.keyword = keyword;
    }

    public void addItems(List<Topic_Attribute_Entity> lst) {
        items.addAll(lst);
        this.notifyDataSetChanged();
    }

    public void addItem(Topic_Attribute_Entity entity) {
        items.add(entity);
        this.notifyDataSetChanged();
    }
    
    public void clear(){
        // Does not call notifyDataSetChanged; in Fragment_Hot.showList, the addItems call that
        // follows does.
        if(items != null) items.clear();
    }
    
    /**
     * 移除一条数据
     * @param location
     */
    public void removeItem(int location){
        // location is an adapter index, so callers working from list-view positions must subtract
        // the header row first.
        this.items.remove(location);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getEntity(position);
    }
    
    public Topic_Attribute_Entity getEntity(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder constructor stores itself as the view's tag, so the getTag below works
        // for both new and recycled rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hot_adapter_item, null);
            new ViewHolder(convertView);
        }

        viewHolder = (ViewHolder) convertView.getTag();
        // 设置数据
        Topic_Attribute_Entity entity = getEntity(position);
        viewHolder.classView.setText(UiHelper.findCategoryByClassId(context, "" + entity.Class).Name);
        viewHolder.titleView.setText(entity.Title);
        viewHolder.numbersView.setText("" + entity.NumViews);

        // Null or empty content becomes "", and anything else is trimmed before emoji replacement.
        CharSequence converText = EmojiManager.getInstance().replaceEmojis(TextUtils.isEmpty(entity.Content) ? "" : entity.Content.trim());
        viewHolder.replyView.setText(converText);

        // 添加分类点击事件
        viewHolder.classView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(position);
            }
        });
        viewHolder.fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openClass(position);
            }
        });

        //加载头像
        UiHelper.loadCachedImage(entity.UserAvatar, viewHolder.headerView);

        //点击头像跳转到个人中心
        viewHolder.headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转用户中心
                JumpLogic.jumpToUserCenter(context,
                        items.get(position).UserId);
            }
        });

        //如果模式为搜索且关键字不为空，关键字高亮显示
        if (listType == Fragment_Hot.TYPE_SEARCH && 
                !TextUtils.isEmpty(keyword) &&
                entity.Title.contains(keyword)) {
            SpannableString sp = new SpannableString(entity.Title);
            int idx = entity.Title.indexOf(keyword);
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.search_key_highlight_tc)), idx, keyword.length() + idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.titleView.setText(sp);
        }
        return convertView;
    }
    
    /**
     * 打开分类界面
     * @param position
     */
    private void openClass(int position) {
        if(clickable){
            JumpLogic.jumpToCategory(context,
                    "" + items.get(position).Class);
        }
    }
    
    /**
     * 视图容器
     */
    private class ViewHolder {
        private ImageView headerView;
        private TextView fromView, classView, titleView;
        private TextView replyView, numbersView;
        
        /**
         * Finds each child view once per inflated row and attaches the holder to that row as its
         * tag.
         */
        public ViewHolder(View convertView) {
            this.fromView = convertView.findViewById(R.id.hot_adapter_from);
            this.headerView = convertView.findViewById(R.id.hot_adapter_header);
            this.classView = convertView.findViewById(R.id.hot_adapter_class);
            this.titleView = convertView.findViewById(R.id.hot_adapter_title);
            this.numbersView = convertView.findViewById(R.id.hot_adapter_numbers);
            this.replyView = convertView.findViewById(R.id.hot_adapter_reply);
            convertView.setTag(this);
        }
    }
}
