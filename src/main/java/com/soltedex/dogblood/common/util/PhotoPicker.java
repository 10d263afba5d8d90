/*
 * Drives the avatar change: showPicker opens the image picker, and the activity passes its result
 * to handleResult. handleResult copies the first chosen file into the shared imageFile and starts
 * the upload. If the read or the write fails, the handler gets message -1002 with a text and no
 * upload runs. imageFile is one static path, so each pick overwrites the previous copy.
 */
package com.soltedex.dogblood.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.soltedex.dogblood.common.AppPaths;
import com.soltedex.dogblood.common.logic.JumpLogic;
import com.soltedex.dogblood.module.common.UiHelper;
import com.soltedex.dogblood.module.tabmodule.personal.api.PersonalApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 选择头像图片并上传：结果经 PersonalApi.uploadAvatar 以 3004 发给 handler
 */
public class PhotoPicker {

    /** The request code JumpLogic.openImagePicker starts the picker with. */
    private static final int REQUEST_PICK = 9000;

    /** The local copy of the picked avatar. */
    public static File imageFile = new File(AppPaths.ROOT_DIR + "cache/avatar.jpg");

    public static void showPicker(Activity activity) {
        JumpLogic.openImagePicker(activity);
    }

    /**
     * Takes the picked picture, copies it to imageFile and uploads it; other results are ignored.
     */
    public static void handleResult(Activity activity, Handler handler, int requestCode, int resultCode, Intent data) {
        // Only non-cancelled results with REQUEST_PICK go on; anything else returns without
        // touching the handler.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("select_result");
        // Only the first selected path is used.
        byte[] bytes = FileUtils.readFileBytes(paths.get(0));
        if (bytes == null || !writeImageFile(bytes)) {
            Message msg = handler.obtainMessage(-1002, "图片读取失败，请重新选择");
            handler.sendMessage(msg);
            return;
        }
        // Loading is shown before the upload starts; nothing in this class hides it.
        UiHelper.showLoading(activity);
        new PersonalApi(activity, handler).uploadAvatar(imageFile.getPath());
    }

    private static boolean writeImageFile(byte[] bytes) {
        // mkdirs makes sure the cache folder exists, and its result goes unchecked because a
        // failure shows up as an IOException when the stream opens.
        imageFile.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
