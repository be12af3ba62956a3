// Stand-in for the Dangbei ad SDK's ad container interface.
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListenerAdapter;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListenerAdapter listener);

    void open(boolean showCountdown);
}
