/*
 * Shows emotion drawables in a grid as square ImageViews. The constructor looks up drawable ids by
 * reflection on R.drawable fields em01_1 through em01_79 and records a bracketed upper-case code
 * at the same index in emotionCodes. It then loads content descriptions from a string array
 * resource. getView reuses convertView when given one and sets the image and description for that
 * position.
 */
package com.soltedex.dogblood.module.tabmodule.publish.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soltedex.dogblood.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmotionGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> emotionIds;

    public String[] emotionCodes; // 79个字符串，表情名，格式如：[EM01_1]

    private String[] descriptions;

    public EmotionGridViewAdapter(Context context) {
        this.context = context;
        this.emotionCodes = new String[79];
        this.emotionIds = loadEmotionIds();
        this.descriptions = context.getResources().getStringArray(R.array.emotion_desc);
    }

    @Override
    public int getCount() {
        return emotionIds.size();
    }

    @Override
    public Object getItem(int position) {
        return emotionIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns a boxed Integer, so this cast unboxes the drawable id stored by
        // loadEmotionIds.
        int imageResourceId = (int)getItem(position);
        ImageView imageView = convertView == null ? new ImageView(context): (ImageView)convertView;
        // Only new views get the 120 by 120 cell size; a reused convertView keeps the size it was
        // given when it was created.
        if (convertView == null) {
            imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
        }
        imageView.setImageResource(imageResourceId);
        // Descriptions are indexed by grid position, so the resource array needs at least
        // getCount() entries.
        imageView.setContentDescription(descriptions[position]);
        imageView.setPadding(10,10,10,10);
        return imageView;
    }

    private List<Integer> loadEmotionIds() {
        List<Integer> emotionIds = new ArrayList<Integer>();
        try {
            // The try wraps the whole loop, so the first missing em01_ field throws and ends
            // loading with only the ids found before it; emotionIds and emotionCodes therefore
            // stay aligned index for index.
            for(int i = 0; i < 79; i++){
                String name = "em01_" + (i + 1);
                Field field = R.drawable.class.getDeclaredField(name);
                if (field != null) {
                    int value = field.getInt(null);
                    emotionIds.add(value);
                    if (emotionCodes == null) {
                        emotionCodes = new String[79];
                    }
                    emotionCodes[i] = "[" + name.toUpperCase() + "]";
                }
            }
        } catch (Exception e) {
            return emotionIds;
        }
        return emotionIds;
    }

}
