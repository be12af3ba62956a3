/*
 * Shows a swipeable full-screen gallery of pictures passed in as parallel arrays of large,
 * thumbnail and original URLs. Subclasses supply the tap action and the page-number display. The
 * static open methods build the Intent, and onCreate copies the arrays from the saved state or the
 * Intent into lists. A subclass must then assign mViewPager and call initPhotoPager, which
 * installs PhotoAdapter and jumps to the 1-based start position. Each page's PhotoViewHolder
 * prefers a cached original file, then a cached large file, and otherwise downloads the large
 * picture with Glide, copies it into the cache through saveDrawable and loads it again. The cache
 * files, looked up by URL through FileUtil.getCachedFile, are shared by the pager,
 * loadOriginPhoto, getImageFile, downloadImage and save.
 */
package com.jalrorix.commonlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.jalrorix.wangxiao.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public abstract class BasePhotoViewActivity extends AbsFunctionActivity {

    private static final String TAG = BasePhotoViewActivity.class.getSimpleName();

    /**
     * Extra and saved-state keys; of these, only the thumbnail, large, original and start-position
     * keys are read or written in this class.
     */
    public static final String ARG_THUMBNAIL = "arg_thumbnail";
    public static final String ARG_LARGE_PIC = "arg_large_pic";
    public static final String ARG_ORIGINAL_PIC = "arg_original_pic";
    public static final String ARG_START_POS = "arg_start_pos";
    public static final String ARG_STATUS_BAR = "arg_status_bar";
    public static final String ARG_HEAD_IMG = "arg_head_img";
    public static final String ARG_USER_ID = "arg_user_id";
    public static final String ARG_POST_TITLE = "arg_post_title";
    public static final String ARG_POST_CONTENT = "arg_post_content";
    public static final String ARG_POST_URL = "arg_post_url";
    public static final String ARG_SHARE_OBJ_TYPE = "arg_share_obj_type";
    public static final String ARG_COMMENT_OBJ_TYPE = "arg_comment_obj_type";
    public static final String ARG_OBJECT_ID = "arg_object_id";
    public static final String ARG_SHARE_CONTENT = "arg_share_content";
    public static final String ARG_SHARE_FRIEND = "arg_share_friend";

    /**
     * Wraps one picture in one-element arrays and opens it at position 1, because start positions
     * here count from 1.
     */
    public static void openOnePic(Context context, String largePic, String thumbnail, String originalPic) {
        String[] largePics = new String[1];
        String[] originalPics = new String[1];
        String[] thumbnails = new String[1];
        largePics[0] = largePic;
        originalPics[0] = originalPic;
        thumbnails[0] = thumbnail;
        open(context, largePics, thumbnails, originalPics, 1);
    }

    /**
     * Always launches PhotoViewActivity, not the calling subclass. The three arrays must line up
     * by index and the original and thumbnail arrays must be at least as long as the large one,
     * because the adapter counts pages from the large list but indexes the others too; startPos 3
     * opens the third picture.
     */
    public static void open(Context context, String[] largePics, String[] thumbnails, String[] originalPics, int startPos) {
        Intent intent = new Intent(context, PhotoViewActivity.class);
        intent.putExtra(ARG_LARGE_PIC, largePics);
        intent.putExtra(ARG_START_POS, startPos);
        intent.putExtra(ARG_THUMBNAIL, thumbnails);
        intent.putExtra(ARG_ORIGINAL_PIC, originalPics);
        context.startActivity(intent);
    }

    /**
     * Called for both a plain click and a PhotoView view-tap on any page.
     */
    protected abstract void photoTap();

    /**
     * Receives a 1-based page number: 1 from initPhotoPager and position + 1 from the page
     * listener.
     */
    protected abstract void setPageNumber(int currentPage);

    /**
     * Never assigned in this class; the subclass must set it before initPhotoPager runs.
     */
    protected ViewPager mViewPager;
    protected PhotoAdapter photoAdapter;
    protected List<String> mLargePics;
    protected List<String> mOriginalPics;
    /**
     * 1-based index of the first page to show, clamped to at least 1 in onCreate.
     */
    private int startPos;
    protected List<String> mThumbnails;

    /**
     * Also reached from a page's error layout; the 0 means no enter animation for the activity
     * underneath, and photo_close_exit animates this one out.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, R.anim.photo_close_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String thumbnails[];
        String largePics[];
        String originalPics[];
        // The saved state takes precedence so that pictures dropped by removeItem stay dropped
        // after the activity is recreated.
        if (savedInstanceState != null) {
            thumbnails = savedInstanceState.getStringArray(ARG_THUMBNAIL);
            largePics = savedInstanceState.getStringArray(ARG_LARGE_PIC);
            originalPics = savedInstanceState.getStringArray(ARG_ORIGINAL_PIC);
        } else {
            thumbnails = intent.getStringArrayExtra(ARG_THUMBNAIL);
            largePics = intent.getStringArrayExtra(ARG_LARGE_PIC);
            originalPics = intent.getStringArrayExtra(ARG_ORIGINAL_PIC);
        }
        // Copied into ArrayLists because Arrays.asList returns a fixed-size list, and removeItem
        // needs remove.
        mThumbnails = new ArrayList<>(Arrays.asList(thumbnails));
        mLargePics = new ArrayList<>(Arrays.asList(largePics));
        mOriginalPics = new ArrayList<>(Arrays.asList(originalPics));
        // Always read from the Intent, even on recreation, defaulting to 1; a value of 0 or less
        // becomes 1, but no upper bound is checked here.
        startPos = intent.getIntExtra(ARG_START_POS, 1);
        if (startPos < 1) {
            startPos = 1;
        }

        // finish does not stop onCreate, so the method still returns normally after this branch.
        if (mLargePics == null || mLargePics.size() == 0) {
            toast("无法查看图片");
            finish();
        }
    }

    /**
     * The adapter sizes its holder array from mLargePics here, so the lists must be filled first.
     * The page number starts at 1, and the listener is added before setCurrentItem converts
     * startPos to an index (startPos 3 selects index 2).
     */
    protected void initPhotoPager() {
        photoAdapter = new PhotoAdapter();
        setPageNumber(1);
        mViewPager.addOnPageChangeListener(pageChangeListener);
        mViewPager.setAdapter(photoAdapter);
        mViewPager.setCurrentItem(startPos - 1);
    }

    /**
     * Turns the pager's 0-based position into the 1-based number setPageNumber expects.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setPageNumber(position + 1);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Returning false leaves the long press unconsumed; subclasses override this to react.
     */
    protected boolean onLongClick() {
        return false;
    }

    /**
     * Hook run after the original picture has finished downloading.
     */
    protected void hideOrigin() {

    }

    /**
     * Downloads the current page's original file. The listener only hides the progress dialog and
     * returns false, so Glide still hands the file to the target. The target copies it into the
     * cache under the original URL and has the adapter reload the page, whose loadImage then finds
     * the cached original first.
     */
    protected void loadOriginPhoto() {
        final int position = mViewPager.getCurrentItem();
        String originalPic = mOriginalPics.get(position);
        showProgress("正在加载...");
        Glide.with(this)
                .downloadOnly()
                .load(Utils.encodeString(originalPic))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        hideProgress();
                        toast("加载原图失败");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        hideProgress();
                        hideOrigin();
                        return false;
                    }
                })
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        saveDrawable(resource, originalPic);
                        photoAdapter.loadImage(position);
                    }
                });
    }

    /**
     * Keeps one PhotoViewHolder per position in an array, so a page created again after being
     * destroyed gets a fresh holder.
     */
    protected class PhotoAdapter extends PagerAdapter {

        /**
         * Starts at -1 so the first setPrimaryItem call always runs updateOriginBtn.
         */
        private int currentPosition = -1;
        private PhotoViewHolder[] items;

        PhotoAdapter() {
            // The array length is fixed when the adapter is built.
            items = new PhotoViewHolder[mLargePics.size()];
        }

        @Override
        public int getCount() {
            return mLargePics.size();
        }

        /**
         * ViewPager calls this repeatedly for the same page, so updateOriginBtn runs only when the
         * primary position actually changes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currentPosition != position) {
                currentPosition = position;
                updateOriginBtn(position);
            }
        }

        /**
         * Only pages that still exist reload; a destroyed page loads anew when instantiated.
         */
        void loadImage(int position) {
            if (items[position] != null) {
                items[position].loadImage();
            }
        }

        /**
         * A new layout is inflated every time, so the holder's view fields are rebound below even
         * when an existing holder is reused.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(BasePhotoViewActivity.this).inflate(R.layout.layout_photo_view, container, false);
            container.addView(view);
            PhotoViewHolder item = items[position];
            if (item == null) {
                item = new PhotoViewHolder(BasePhotoViewActivity.this);
                item.position = position;
                item.largePic = mLargePics.get(position);
                item.originalPic = mOriginalPics.get(position);
                items[position] = item;
            }
            item.photoView = (PhotoView) view.findViewById(R.id.photo_view);
            item.errorLayout = view.findViewById(R.id.error_layout);
            item.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            item.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            item.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoTap();
                }
            });
            // Once a picture shows, PhotoView takes the touches and reports a tap here, not as a click.
            item.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    photoTap();
                }
            });
            item.photoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return BasePhotoViewActivity.this.onLongClick();
                }
            });
            // Tapping the error area closes the viewer, while the retry button sends its click to
            // the holder, which hides the error layout and loads again.
            item.errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            View retry = view.findViewById(R.id.retry_btn);
            retry.setOnClickListener(item);
            item.loadImage();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot makes loadImage(position) skip pages that are off screen.
            items[position] = null;
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, which removeItem relies on
         * after indexes shift.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Static, with an explicit activity reference, and doubles as the retry button's click
     * listener.
     */
    static class PhotoViewHolder implements View.OnClickListener {
        View errorLayout;
        ProgressBar progressBar;
        PhotoView photoView;
        String largePic;
        String originalPic;
        String qrString;

        int position;
        BasePhotoViewActivity activity;

        PhotoViewHolder(BasePhotoViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Runs the getQrCode hook first, then shows the local file with Glide's memory and disk
         * caches turned off. The progress bar is hidden either way, and the error layout is shown
         * on failure; the null checks cover views that are not bound yet.
         */
        void loadFile(File file) {
            activity.getQrCode(file, position);
            RequestOptions options = new RequestOptions().skipMemoryCache(true).centerInside().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(activity).load(file)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (errorLayout != null) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(photoView);
        }

        /**
         * Order of sources: the cached original when its URL is non-empty, then the cached large
         * file, then a download of the large URL. The progress bar is used without a null check,
         * so this must only run after instantiateItem has bound the views.
         */
        void loadImage() {
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(originalPic)) {
                File file = FileUtil.getCachedFile(activity, originalPic);
                if (file.exists()) {
                    loadFile(file);
                    return;
                }
            }
            File file = FileUtil.getCachedFile(activity, largePic);
            if (file.exists()) {
                loadFile(file);
                return;
            }
            // Download path: the file is copied into the cache under largePic. If that copy
            // exists, loadImage runs again and now stops at the cached-large branch, so it does
            // not repeat. Otherwise the downloaded file is shown directly.
            Glide.with(activity)
                    .downloadOnly()
                    .load(Utils.encodeString(largePic))
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (errorLayout != null) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            activity.saveDrawable(resource, largePic);
                            if (FileUtil.getCachedFile(activity, largePic).exists()) {
                                loadImage();
                            } else {
                                loadFile(resource);
                            }
                        }
                    });
        }

        @Override
        public void onClick(View v) {
            errorLayout.setVisibility(View.GONE);
            loadImage();
        }
    }

    protected void updateOriginBtn(int newPos) {

    }

    protected void getQrCode(File file, int position) {

    }

    /**
     * Returns the cached original when its URL is non-empty and the file exists; otherwise it
     * returns the large picture's cache path, which may not exist yet.
     */
    protected File getImageFile(int position) {
        File drawable;
        String originalPic = mOriginalPics.get(position);
        File cached = FileUtil.getCachedFile(this, originalPic);
        if (!TextUtils.isEmpty(originalPic) && cached.exists()) {
            drawable = cached;
            return drawable;
        }
        drawable = FileUtil.getCachedFile(this, mLargePics.get(position));
        return drawable;
    }

    /**
     * Copies a downloaded file to the cache path for url. Failures are only printed, so callers
     * check the cache afterwards, as PhotoViewHolder.loadImage does.
     */
    protected void saveDrawable(File drawable, String url) {
        Logger.d("saveFile: " + drawable);

        File destFile = FileUtil.getCachedFile(this, url);
        try {
            FileUtil.copyFile(drawable, destFile.getParentFile(), destFile.getName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the cached original when present, else the cached large file; if neither is cached,
     * nothing happens and no message is shown.
     */
    protected void downloadImage(int position) {
        String originalPic = mOriginalPics.get(position);
        if (!TextUtils.isEmpty(originalPic)) {
            File file = FileUtil.getCachedFile(this, originalPic);
            if (file.exists()) {
                save(originalPic);
                return;
            }
        }
        String url = mLargePics.get(position);
        File file = FileUtil.getCachedFile(this, url);
        if (file.exists()) {
            save(url);
        }
    }


    /**
     * Stores the current lists, after any removals, for onCreate to restore; the start position is
     * not stored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray(ARG_THUMBNAIL, mThumbnails.toArray(new String[0]));
        outState.putStringArray(ARG_LARGE_PIC, mLargePics.toArray(new String[0]));
        outState.putStringArray(ARG_ORIGINAL_PIC, mOriginalPics.toArray(new String[0]));
    }

    /**
     * Removes the same index from all three lists to keep them aligned, and finishes when none are
     * left. Removing index 2 of 4 moves to index 1, page 2. Removing index 0 stays at index 0,
     * where the selected index may not change, so page 1 is set directly.
     */
    public void removeItem(int position) {
        mLargePics.remove(position);
        mOriginalPics.remove(position);
        mThumbnails.remove(position);
        if (mLargePics.size() == 0) {
            finish();
        } else {
            if (position == 0) {
                photoAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(position);
                setPageNumber(1);
            } else {
                photoAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(position - 1);
            }

        }
    }

    //保存图片
    protected void save(final String picUrl) {
        // The copy runs on the io scheduler and the result toast on the main thread; a mkdirs
        // failure yields false and a thrown exception reaches onError, and both show the failure
        // toast.
        Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File file = FileUtil.getCachedFile(getApplicationContext(), picUrl);
                // The saved name is the cache file's name plus ".jpg", placed in the public
                // Pictures directory.
                String filename = file.getName() + ".jpg";
                File extDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (!extDir.exists()) {
                    if (!extDir.mkdirs()) {
                        return false;
                    }
                }
                FileUtil.copyFile(file, extDir, filename);

                // Asks the media scanner to index the new file so that gallery apps list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + extDir.getAbsolutePath() + File.separator + filename)));
                return true;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        toast("保存失败");
                    }

                    @Override
                    public void onNext(Boolean s) {
                        toast(s ? "保存成功" : "保存失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
