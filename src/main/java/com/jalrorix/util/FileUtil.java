/*
 * Locates files in the app cache's "files" folder and copies a file by streaming it. getCachedFile
 * and getFileCacheDir refer to the same folder, but only getFileCacheDir creates it, so a caller
 * writing to a getCachedFile path needs the folder to exist first.
 */
package com.jalrorix.util;

import android.content.Context;

import com.jalrorix.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 网络文件在本地缓存中的位置（按 url 的 md5 命名，见 Md5FileNameGenerator），文件不一定存在
     */
    public static File getCachedFile(Context context, String url) {
        // String.valueOf turns a null url into "null", so null still maps to one fixed file name.
        return new File(new File(context.getCacheDir(), "files"), new Md5FileNameGenerator().generate(String.valueOf(url)));
    }

    /**
     * 文件缓存目录（getCachedFile 的文件也在这里），不存在时创建
     */
    public static File getFileCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "files");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean copyFile(File src, File dstDir, String dstName) throws IOException {
        return copyFile(src, dstDir, dstName, true);
    }

    public static boolean copyFile(File src, File dstDir, String dstName, boolean overwrite) throws IOException {
        File dst = new File(dstDir, dstName);
        // With overwrite false, an existing target counts as success and its content is not
        // compared.
        if (dst.exists() && !overwrite) {
            return true;
        }
        // Returns false only when the folder is missing and cannot be created; a read or write
        // failure throws IOException instead.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return true;
    }
}
