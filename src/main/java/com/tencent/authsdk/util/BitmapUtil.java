/*
 * Static bitmap helpers: rotation into a new bitmap, and file decoding whose power-of-two sample
 * size comes from a first pass that reads only the bounds.
 */
package com.tencent.authsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering is on, so rotated pixels are smoothed; at 90 or 270 degrees the result's width
        // and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 解码图片文件, 按 2 的倍数缩小到不小于 reqWidth x reqHeight; 不是图片时为 null
     */
    public static Bitmap decode(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size while both halved sides still reach the request; 4000x3000 with
        // a request of 1000x700 goes to 2 (2000x1500), then 4 (1000x750), then stops because 4000
        // / 8 = 500 is below 1000.
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
