/*
 * Wraps Glide requests. Each method starts a request with Glide.with on the given context, applies
 * placeholder, error image and any transform or cache options, and delivers the result to an
 * ImageView or a custom target. options turns the skipMemoryCache flag and the numeric diskCache
 * choice into RequestOptions. Callback and Callback2 reduce CustomTarget to a single
 * onResourceReady method, for drawables and for bitmaps.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * 图片加载（Glide）。model 可以是 url、文件、资源 id 等 Glide 能加载的东西；
 * placeholder、error 为 0 或 null 时不用占位图。
 * 带 skipMemoryCache、diskCache 参数的方法：diskCache 为 1 全部缓存，2 不缓存，3 只缓存原始数据，4 只缓存变换后的图，其它值自动
 */
public class GlideUtil {

    /**
     * These are the values for the diskCache parameter; any other number, such as 0, selects
     * automatic caching.
     */
    public static final int DISK_CACHE_ALL = 1;
    public static final int DISK_CACHE_NONE = 2;
    public static final int DISK_CACHE_DATA = 3;
    public static final int DISK_CACHE_RESOURCE = 4;

    public static void loadImage(Context context, Object model, ImageView imageView) {
        // This uses Glide's defaults, with no placeholder, error image or cache options.
        Glide.with(context).load(model).into(imageView);
    }

    public static void loadImage(Context context, Object model, int placeholder, int error, boolean skipMemoryCache,
                                 int diskCache, ImageView imageView) {
        Glide.with(context).load(model)
                .apply(options(skipMemoryCache, diskCache).placeholder(placeholder).error(error))
                .into(imageView);
    }

    public static void loadCircleImage(Context context, ImageView imageView, Object model, int placeholder, int error) {
        // The circle crop is applied through bitmapTransform, together with the given placeholder
        // and error image.
        Glide.with(context).load(model)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholder).error(error))
                .into(imageView);
    }

    public static void loadRoundedCornersImage(Context context, ImageView imageView, Object model, int placeholder,
                                               int error, int radius) {
        // The radius is kept positive; for example, 0 or -5 becomes 1.
        Glide.with(context).load(model)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(Math.max(radius, 1)))
                        .placeholder(placeholder).error(error))
                .into(imageView);
    }

    public static void loadDrawable(Context context, Object model, int placeholder, int error, boolean skipMemoryCache,
                                    int diskCache, Target<Drawable> target) {
        Glide.with(context).load(model)
                .apply(options(skipMemoryCache, diskCache).placeholder(placeholder).error(error))
                .into(target);
    }

    public static void loadDrawable(Context context, Object model, Drawable placeholder, Drawable error,
                                    boolean skipMemoryCache, int diskCache, Target<Drawable> target) {
        // Same as the overload above, but takes ready Drawable objects instead of resource ids for
        // the placeholder and error image.
        Glide.with(context).load(model)
                .apply(options(skipMemoryCache, diskCache).placeholder(placeholder).error(error))
                .into(target);
    }

    public static void loadBitmap(Context context, Object model, int placeholder, int error, boolean skipMemoryCache,
                                  int diskCache, Target<Bitmap> target) {
        // asBitmap comes before load, so the request decodes to a Bitmap to match the Bitmap
        // target.
        Glide.with(context).asBitmap().load(model)
                .apply(options(skipMemoryCache, diskCache).placeholder(placeholder).error(error))
                .into(target);
    }

    /**
     * 只下载到磁盘缓存，之后加载同一 url 时不再走网络
     */
    public static void preload(Context context, String url) {
        // submit starts the download without any view or target. The returned future is not kept,
        // so the caller cannot wait for it or cancel it.
        Glide.with(context).downloadOnly().load(url).submit();
    }

    /**
     * For example, diskCache 3 gives DATA, and skipMemoryCache true keeps the result out of the
     * memory cache. Each call builds new options, so settings are not shared between requests.
     */
    private static RequestOptions options(boolean skipMemoryCache, int diskCache) {
        DiskCacheStrategy strategy;
        switch (diskCache) {
            case DISK_CACHE_ALL:
                strategy = DiskCacheStrategy.ALL;
                break;
            case DISK_CACHE_NONE:
                strategy = DiskCacheStrategy.NONE;
                break;
            case DISK_CACHE_DATA:
                strategy = DiskCacheStrategy.DATA;
                break;
            case DISK_CACHE_RESOURCE:
                strategy = DiskCacheStrategy.RESOURCE;
                break;
            default:
                strategy = DiskCacheStrategy.AUTOMATIC;
                break;
        }
        return new RequestOptions().skipMemoryCache(skipMemoryCache).diskCacheStrategy(strategy);
    }

    /**
     * 取到 Drawable 的回调。占位图和出错图也经 onResourceReady 交出（与 ImageView 显示的一致），
     * 覆盖 onLoadFailed 可另行处理失败
     */
    public abstract static class Callback extends CustomTarget<Drawable> {

        /**
         * Receives the loaded image, plus the placeholder when a load starts and the error image
         * when it fails, whenever those are non-null.
         */
        public abstract void onResourceReady(Drawable drawable);

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            onResourceReady(resource);
        }

        @Override
        public void onLoadStarted(@Nullable Drawable placeholder) {
            // A load without a placeholder reports nothing when it starts.
            if (placeholder != null) {
                onResourceReady(placeholder);
            }
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            // Overriding onLoadFailed in a subclass stops the error image from being delivered
            // here.
            if (errorDrawable != null) {
                onResourceReady(errorDrawable);
            }
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }

    /**
     * 取到 Bitmap 的回调
     */
    public abstract static class Callback2 extends CustomTarget<Bitmap> {

        /**
         * Unlike Callback, this receives only the loaded bitmap; placeholders and failures are not
         * passed on.
         */
        public abstract void onResourceReady(Bitmap bitmap);

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            onResourceReady(resource);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    }
}
