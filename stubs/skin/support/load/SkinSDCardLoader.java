// Stand-in for skin-support's SD-card loading strategy base: names the skin apk file for a skin.
package skin.support.load;

import android.content.Context;

public abstract class SkinSDCardLoader {
    public abstract String getSkinPath(Context context, String skinName);

    public abstract int getType();
}
