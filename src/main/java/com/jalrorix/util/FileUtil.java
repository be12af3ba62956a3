package com.jalrorix.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * 网络文件在本地缓存中的位置（按 url 的 md5 命名），文件不一定存在
     */
    public static File getCachedFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "files");
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            name = String.valueOf(String.valueOf(url).hashCode());
        }
        return new File(dir, name);
    }

    public static boolean copyFile(File src, File dstDir, String dstName) throws IOException {
        return copyFile(src, dstDir, dstName, true);
    }

    public static boolean copyFile(File src, File dstDir, String dstName, boolean overwrite) throws IOException {
        File dst = new File(dstDir, dstName);
        if (dst.exists() && !overwrite) {
            return true;
        }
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
