/*
 * Builds the emotion list from drawables em01_1 to em01_79. Each one becomes an EmotionEntity of
 * type 1 holding its drawable id, a tag such as "[EM01_5]" and the matching description. The try
 * sits inside the loop, so a missing drawable is skipped and the rest still load.
 */
package com.soltedex.dogblood.module.tabmodule.publish;

import android.content.Context;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.tabmodule.publish.Entity.EmotionEntity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmotionLoader {
    public static List<EmotionEntity> loadEmotions(Context context) {
        List<EmotionEntity> emotions = new ArrayList<EmotionEntity>();
        String[] desc = context.getResources().getStringArray(R.array.emotion_desc);
        for(int i = 1; i <= 79; i++){
            String name = "em01_" + i;
            try {
                Field field = R.drawable.class.getDeclaredField(name);
                if (field != null) {
                    int value = field.getInt(null);
                    String tag = "[" + name.toUpperCase() + "]";
                    // desc[i - 1] maps em01_1 to the first description, so the string array order
                    // must follow the drawable numbering.
                    emotions.add(new EmotionEntity(value,tag,desc[i -1], 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return emotions;
    }
}
