package com.jalrorix.wangxiao.util.guide;

/**
 * 新手引导的各条提示。每条只显示一次，是否显示过按 {@link #getKey()} 记在偏好里。
 */
public enum GuideInfo {
    /** 进入课堂时的总提示，每节课一次，见 GuideHelper.showWxGuide */
    LESSON("欢迎来到课堂！跟着老师认真学习，积极答题还能为小组赢得学分哦"),
    SEND_FLOWER("在这里可以和同学们聊天，还可以给老师送花哦"),
    WATCH_TEACHER_INFO("点击这里可以查看老师的介绍"),
    GROUP_RESULT("这是你所在的小组，和组员们一起为小组争光吧"),
    SCORE_REPORT("点击问号可以看到这项学分是怎么得来的"),
    CLICK_READ("点击书上的句子，就能听到它的读音"),
    LONG_CLICK_TRANSLATE("这是句子的翻译，按住可以把它拖到别处"),
    PLAY_AUDIO_AGAIN("没听清？点这里可以再听一遍"),
    ANSWER_RIGHT("答题结果会显示在这里，看看谁答对了");

    private final String text;

    GuideInfo(String text) {
        this.text = text;
    }

    /**
     * The hint shown in the bubble.
     */
    public String getText() {
        return text;
    }

    /**
     * Preference key recording that this guide has been shown.
     */
    public String getKey() {
        return "wx_guide_" + name().toLowerCase();
    }
}
