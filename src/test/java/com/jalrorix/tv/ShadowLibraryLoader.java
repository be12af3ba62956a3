package com.jalrorix.tv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * android-gif-drawable loads its native decoder for Android; on this host its calls are served by
 * {@link ShadowGifInfoHandle}, so there is no library to load.
 */
@Implements(className = "pl.droidsonroids.gif.LibraryLoader", isInAndroidSdk = false)
public class ShadowLibraryLoader {

    @Implementation
    protected static void loadLibrary() {
    }
}
