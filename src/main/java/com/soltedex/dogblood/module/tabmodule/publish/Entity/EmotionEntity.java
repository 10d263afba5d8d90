package com.soltedex.dogblood.module.tabmodule.publish.Entity;

/**
 * One cell of the emotion panel. type: 1 emotion, 2 placeholder, 3 keyboard key, 4 delete key.
 * code is the "[EM01_n]" tag put into the text, which EmojiManager turns back into the picture.
 */
public class EmotionEntity {

    public int imageResId;

    public String code;

    public String desc;

    public int type;

    public EmotionEntity(int imageResId, String code, String desc, int type) {
        this.imageResId = imageResId;
        this.code = code;
        this.desc = desc;
        this.type = type;
    }
}
