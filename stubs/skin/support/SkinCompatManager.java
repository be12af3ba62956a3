// Stand-in for skin-support's manager. loadSkin(name, listener, type) opens the skin apk named by
// the strategy of that type, builds Resources for it and keeps them (getSkinResources,
// getSkinPackageName); the chosen skin is remembered and loadSkin() loads it again. Views are not
// re-skinned. Listener calls run on the main looper.
package skin.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import skin.support.app.SkinLayoutInflater;
import skin.support.load.SkinSDCardLoader;

public class SkinCompatManager {
    private static final String PREFS = "skin-support";
    private static SkinCompatManager instance;
    private final Context context;
    private final List<SkinSDCardLoader> strategies = new ArrayList<>();
    private volatile Resources skinResources;
    private volatile String skinPackageName;

    private SkinCompatManager(Context context) {
        this.context = context;
    }

    public static synchronized SkinCompatManager withoutActivity(Application application) {
        if (instance == null) instance = new SkinCompatManager(application);
        return instance;
    }

    public static synchronized SkinCompatManager getInstance() {
        return instance;
    }

    /**
     * The flag is ignored and not stored, whereas skin-support keeps it to decide whether every
     * activity is skinned.
     */
    public SkinCompatManager setSkinAllActivityEnable(boolean enable) {
        return this;
    }

    /**
     * Ignored here as well, while skin-support keeps this flag for tinting the status bar from the
     * skin.
     */
    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    /**
     * Ignored here; skin-support keeps this flag for skinning the window background.
     */
    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    public synchronized SkinCompatManager addStrategy(SkinSDCardLoader strategy) {
        strategies.add(strategy);
        return this;
    }

    /**
     * The inflater is dropped, whereas skin-support adds it to the inflaters it uses to create
     * skinnable views.
     */
    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    public Resources getSkinResources() {
        return skinResources;
    }

    public String getSkinPackageName() {
        return skinPackageName;
    }

    public void loadSkin() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = prefs.getString("skin-name", null);
        if (name != null) loadSkin(name, null, prefs.getInt("skin-strategy", 0));
    }

    public void loadSkin(final String skinName, final SkinLoaderListener listener, final int strategyType) {
        post(listener, 0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = load(skinName, strategyType);
                if (error == null) {
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString("skin-name", skinName).putInt("skin-strategy", strategyType).apply();
                }
                post(listener, error == null ? 1 : 2, error);
            }
        }).start();
    }

    private String load(String skinName, int strategyType) {
        SkinSDCardLoader strategy = null;
        synchronized (this) {
            for (SkinSDCardLoader s : strategies) {
                if (s.getType() == strategyType) strategy = s;
            }
        }
        if (strategy == null) return "no skin strategy of type " + strategyType;
        String path = strategy.getSkinPath(context, skinName);
        if (path == null || !new File(path).isFile()) return "skin file missing: " + path;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) return "skin file unreadable: " + path;
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources appRes = context.getResources();
            skinResources = new Resources(assets, appRes.getDisplayMetrics(), appRes.getConfiguration());
            skinPackageName = info.packageName;
            return null;
        } catch (Exception e) {
            return "skin resources failed: " + e;
        }
    }

    /** what: 0 start, 1 success, 2 failed. */
    private static void post(final SkinLoaderListener listener, final int what, final String error) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (what == 0) {
                    listener.onStart();
                } else if (what == 1) {
                    listener.onSuccess();
                } else {
                    listener.onFailed(error);
                }
            }
        });
    }

    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed(String errMsg);
    }
}
