// Stand-in for the Dangbei ad SDK's manager. No ads are shown: an opened splash container only
// reports the ad's end (onFinished) to its listener, posted on the main looper.
package com.dangbei.euthenia.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {
    private static final DangbeiAdManager INSTANCE = new DangbeiAdManager();

    public static void init(Context context, String appKey, String appSecret, String channel) {
    }

    public static DangbeiAdManager getInstance() {
        return INSTANCE;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListenerAdapter listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListenerAdapter l) {
                listener = l;
            }

            @Override
            public void open(boolean showCountdown) {
                final OnAdDisplayListenerAdapter l = listener;
                if (l == null) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onFinished();
                    }
                });
            }
        };
    }
}
