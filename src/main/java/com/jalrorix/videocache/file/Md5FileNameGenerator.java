/*
 * Maps each url to a fixed file name, so urls differing only in query string get different hashes
 * but share the extension from the path.
 */
package com.jalrorix.videocache.file;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cache file after the md5 of its url plus the url's extension, e.g. ".../a.mp4?t=1"
 * gives "<32 hex digits>.mp4".
 */
public class Md5FileNameGenerator {

    public String generate(String url) {
        String extension = getExtension(url);
        return extension.isEmpty() ? md5(url) : md5(url) + "." + extension;
    }

    private static String getExtension(String url) {
        // Query and fragment are cut at the first ? or #, then the text after the last '/' is
        // searched for a dot.
        String path = url.split("[?#]", 2)[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        // Only 1 to 4 letters or digits pass. "clip.m3u8" keeps m3u8, while "a.mpeg4" or a name
        // without a dot gives no extension.
        return extension.matches("[A-Za-z0-9]{1,4}") ? extension : "";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0-255 and writing two hex digits per byte gives 32 characters for the
                // 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
