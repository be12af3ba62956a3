/*
 * Writes a Bitmap to a file as compressed image data, creating missing parent folders first and
 * reporting success as a boolean.
 */
package com.jalrorix.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtil {

    /**
     * 把 bitmap 以 JPEG 写入 file
     */
    public static boolean compressBmpToFile(Bitmap bitmap, int quality, File file) {
        return compressBmpToFile(bitmap, Bitmap.CompressFormat.JPEG, quality, file);
    }

    /**
     * 把 bitmap 按 format、quality（0~100）写入 file，覆盖已有文件
     */
    public static boolean compressBmpToFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        File parent = file.getParentFile();
        // If mkdirs fails, opening the stream throws, and the catch below returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when the bitmap cannot be encoded; the stream is closed in
            // both cases.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Logger.e(e, "compressBmpToFile " + file);
            return false;
        }
    }
}
