/*
 * Writes a bitmap as quality-90 JPEG into a new file from File.createTempFile and returns that
 * file's absolute path; an IOException is printed and gives null.
 */
package com.tencent.authsdk.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEncoder {

    /**
     * 把图片编码为 jpeg 存入临时文件
     *
     * @return 文件路径, 失败时为 null
     */
    public static String encode(Bitmap bitmap) {
        try {
            File file = File.createTempFile("idcard", ".jpg");
            // try-with-resources closes the stream before the path is returned, even if compress
            // throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
