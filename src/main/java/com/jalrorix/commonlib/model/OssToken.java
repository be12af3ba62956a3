package com.jalrorix.commonlib.model;

import java.io.File;

/**
 * /vschool/get_oss_utoken 的应答：表单直传对象存储的凭证。
 * host 是上传地址，objectKey 是服务器给的目录（调用方在其后拼上文件名），
 * accessKeyId、policy、signature 随表单一起提交。uploadFile 是要上传的本地文件，不来自 json
 */
public class OssToken implements Cloneable {
    public int errcode;
    public String host;
    public String accessKeyId;
    public String policy;
    public String signature;
    public String objectKey;

    /**
     * Marked transient so it is not part of the serialized form, matching that it is not read from
     * JSON.
     */
    public transient File uploadFile;

    @Override
    public OssToken clone() {
        try {
            // A shallow copy shares the same strings and File, so one token can be copied per file
            // and each copy given its own uploadFile.
            return (OssToken) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
