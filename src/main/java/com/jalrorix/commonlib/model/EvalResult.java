package com.jalrorix.commonlib.model;

/**
 * 朗读评测引擎的一次结果。result_type 为 "exception" 时评测失败，分数无效；
 * localpath 是录音文件的 uri，content 是朗读的文本，各项分数为 0~100
 */
public class EvalResult {
    public String result_type;
    public String content;
    public String localpath;
    public float score;
    public float integrity;
    public float fluency;
    public float pron;
}
