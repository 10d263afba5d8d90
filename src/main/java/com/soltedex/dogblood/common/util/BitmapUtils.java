package com.soltedex.dogblood.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 按宽度缩小图片
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 80;

    /**
     * Decodes the picture scaled down to at most maxWidth pixels wide (aspect kept); a maxWidth of
     * 0 or less keeps the full size. null when the file is not a picture.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (maxWidth > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || maxWidth <= 0 || bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The scaled picture as JPEG in Base64, or null when the file is not a picture.
     */
    public static String encodeScaledBitmapToBase64(String path, int maxWidth) {
        Bitmap bitmap = decodeScaledBitmap(path, maxWidth);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
