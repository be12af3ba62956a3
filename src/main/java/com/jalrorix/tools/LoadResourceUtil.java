/*
 * Loads a plugin package archive at runtime and serves its assets and resources in place of the
 * host app's own. init prepares a private dex output directory and runs a background task. The
 * task reads the archive's package name and builds an AssetManager and Resources over the archive,
 * plus a DexClassLoader for its classes, then reports to the callback on the main thread. Each
 * resource getter turns a host resource id into its type and entry name, looks for a field of the
 * same name in the plugin's R class, and uses the plugin's resource when one is found, otherwise
 * the host's. The getters depend on init having completed successfully, because the plugin fields
 * stay unset until then.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LoadResourceUtil {

    private static final String TAG = LoadResourceUtil.class.getSimpleName();
    private static final String RESOURCE_TYPE_RAW = "raw";
    private static final String RESOURCE_TYPE_DRAWABLE = "drawable";
    private static final String RESOURCE_TYPE_STRING = "string";
    private static final String RESOURCE_TYPE_COLOR = "color";

    private Context mContext;
    /**
     * Plugin-side asset manager and resources, both left null until the load task succeeds.
     */
    private AssetManager mAssetManager;
    private Resources mResource;
    /**
     * Package name read from the archive; getResourceID prefixes it to build the names of the
     * plugin's R classes.
     */
    private String mPackageName;
    private ClassLoader mClassLoader;
    /**
     * Directory where DexClassLoader writes its optimized dex output.
     */
    private String mDexDir;

    /**
     * The holder idiom creates INSTANCE on the first getInstance call, and class initialization
     * guarantees a single instance across threads.
     */
    private static class LoadResourceUtilHolder {
        private static final LoadResourceUtil INSTANCE = new LoadResourceUtil();
    }

    public static final LoadResourceUtil getInstance() {
        return LoadResourceUtilHolder.INSTANCE;
    }

    public interface InitCallback {
        void onInitSuccess();

        void onInitFail(Throwable t);
    }

    public void init(Context context, String pluginPath, InitCallback callback) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        File tmpDir = mContext.getDir("dex", 0);
        if (!tmpDir.exists()) {
            tmpDir.mkdir();
        }
        mDexDir = tmpDir.getAbsolutePath();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        new LoadResTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pluginPath);
    }

    private class LoadResTask extends AsyncTask<String, Void, Boolean> {


        InitCallback callback;
        /**
         * Carries the exception from doInBackground to onPostExecute; it stays null when the
         * archive cannot be parsed, so onInitFail can receive null.
         */
        Throwable t;

        public LoadResTask(InitCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String path = params[0];
            // getPackageArchiveInfo returns null for a path that is not a readable package, and in
            // that case the task returns false without setting t.
            PackageInfo packageInfo = queryPackageInfo(path);
            if (packageInfo != null) {
                try {
                    // Build a separate AssetManager/Resources pointing at the plugin archive
                    mAssetManager = AssetManager.class.newInstance();
                    // addAssetPath is not public API, so it is looked up and invoked by
                    // reflection.
                    Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
                    addAssetPath.invoke(mAssetManager, path);
                    mResource = new Resources(mAssetManager, mContext.getResources().getDisplayMetrics(), mContext.getResources().getConfiguration());
                    mPackageName = packageInfo.packageName;
                    // The host's class loader is the parent, and null means no native library
                    // path.
                    mClassLoader = new DexClassLoader(path, mDexDir, null, mContext.getClassLoader());
                    return true;
                } catch (Exception e) {
                    t = e;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (callback != null) {
                if (result) {
                    callback.onInitSuccess();
                } else {
                    callback.onInitFail(t);
                }
            }
        }

    }

    private PackageInfo queryPackageInfo(String path) {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return packageInfo;
    }

    /**
     * Reads plugin assets only, with no host fallback; an IOException is printed and turned into a
     * null return, as in openFd and list.
     */
    public InputStream open(String fileName) {
        try {
            return mAssetManager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AssetFileDescriptor openFd(String fileName) {
        try {
            return mAssetManager.openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String[] list(String fileName) {
        try {
            return mAssetManager.list(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a host id for R.raw.intro gives type "raw" and name "intro", which is looked up as
     * the plugin's R$raw.intro; if that field is absent, the host's own resource is opened.
     */
    public AssetFileDescriptor openRawResourceFd(int id) {
        // The id must exist in the host's resources, or these name lookups throw NotFoundException
        // before the plugin is consulted.
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.openRawResourceFd(resId);
        } else {
            return mContext.getResources().openRawResourceFd(id);
        }
    }

    public InputStream openRawResource(int id) {
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.openRawResource(resId);
        } else {
            return mContext.getResources().openRawResource(id);
        }
    }

    public Drawable getDrawable(int id) {
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.getDrawable(resId);
        } else {
            return mContext.getResources().getDrawable(id);
        }
    }

    public String getString(int id) {
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.getString(resId);
        } else {
            return mContext.getResources().getString(id);
        }
    }

    public int getColor(int id) {
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.getColor(resId);
        } else {
            return mContext.getResources().getColor(id);
        }
    }

    public ColorStateList getColorStateList(int id) {
        String type = mContext.getResources().getResourceTypeName(id);
        String name = mContext.getResources().getResourceEntryName(id);
        int resId = getResourceID(mPackageName, type, name);
        if (resId != 0) {
            return mResource.getColorStateList(resId);
        } else {
            return mContext.getResources().getColorStateList(id);
        }
    }

    // Looks up the id of the named resource in the plugin's R class; 0 if not found
    private int getResourceID(String packageName, String type, String name) {
        // For package "com.example.plugin" and type "drawable", this gives
        // "com.example.plugin.R$drawable", the binary name of the nested R class.
        String clsName = packageName + ".R$" + type;
        int resId = 0;
        try {
            Class<?> cls = mClassLoader.loadClass(clsName);
            Field field = cls.getField(name);
            // R fields are static, so the get call takes no instance. A missing class or field is
            // caught and leaves 0, which callers treat as not found because 0 is never a valid
            // resource id.
            resId = (Integer) field.get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }
}
