/*
 * A skin loader that resolves a skin name to the absolute path of the resource file that the SDK
 * manager returns for that name.
 */
package com.jalrorix.tools;

import android.content.Context;

import skin.support.load.SkinSDCardLoader;

public class CustomSDCardLoader extends SkinSDCardLoader {
    @Override
    public String getSkinPath(Context context, String skinName) {
        return JalrorixSDKManager.getInstance().getResourceFile(skinName).getAbsolutePath();
    }

    @Override
    public int getType() {
        return Integer.MAX_VALUE;
    }
}
