/*
 * A plain holder for one share request: an image file or image url, web page url, titles, content
 * and mini-program fields, plus flags. All fields are public and there is no logic.
 */
package com.jalrorix.commonlib.model;

import java.io.File;

public class ShareData {
    public boolean shareImage;
    public File shareImageFile;
    public String shareType;
    public String share_imgUrl;
    public String share_webpageUrl;
    public String share_title;
    public String share_titleFriend;
    public String share_content;
    public String mini_program_id;
    public String mini_program_path;
    public String mini_program_type;
    public boolean ignoreresult;
    public String classShare;
    public boolean isLive;
}
