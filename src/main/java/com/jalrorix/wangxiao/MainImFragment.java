package com.jalrorix.wangxiao;

/**
 * The class chat beside the video in the tablet landscape layout (screen mode 1). It is the tab
 * chat with its input tagged 1 for SyncChatEvent.
 */
public class MainImFragment extends TabImFragment {

    public static MainImFragment newInstance() {
        return new MainImFragment();
    }

    @Override
    protected int getInputTag() {
        return 1;
    }
}
