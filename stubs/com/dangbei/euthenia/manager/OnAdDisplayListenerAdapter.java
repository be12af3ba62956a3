// Stand-in for the Dangbei ad SDK's display listener adapter: every callback does nothing by default.
package com.dangbei.euthenia.manager;

public class OnAdDisplayListenerAdapter {
    public void onFailed(Throwable e) {
    }

    public void onDisplaying() {
    }

    public void onFinished() {
    }

    public void onClosed() {
    }

    public void onTerminated() {
    }

    public void onSkipped() {
    }

    public void onTriggered() {
    }
}
