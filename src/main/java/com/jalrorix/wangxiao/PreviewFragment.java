/*
 * Shows the pre-class preview book as a swipeable pager of page images with tappable click-read
 * regions that play slices of audio, while counting down to the start of class. init parses the
 * book from the current stage's JSON and starts a background queue that caches every page's image
 * and audio under MD5-named files. It then builds the adapter and starts the auto-scroll loop.
 * Each ViewHolder shows its page once the files are cached and is reloaded after each download
 * event. Playback goes through the activity's player: playUpdate and playStateChange compare
 * successive positions against track bounds to move or clear the highlighted mCurrentTrackInfo.
 */
package com.jalrorix.wangxiao;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.view.DragTextView;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.MD5Util;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Spanny;
import com.jalrorix.wangxiao.bean.Book;
import com.jalrorix.wangxiao.bean.Schedule;
import com.jalrorix.wangxiao.ecard.ClickReadView;
import com.jalrorix.wangxiao.event.NewEnterEvent;
import com.jalrorix.wangxiao.util.RxTimerUtil;
import com.jalrorix.wangxiao.util.WxUtils;
import com.jalrorix.wangxiao.util.guide.GuideHelper;
import com.jalrorix.wangxiao.util.guide.GuideInfo;
import com.jalrorix.wangxiao.view.CenterImageSpan;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 预习区
 */

public class PreviewFragment extends BaseFragment implements ClickReadView.VideoCallback {
    /**
     * What handleMessage checks for the auto-scroll loop, which re-posts itself every
     * book.turns_time seconds.
     */
    private static final int MSG_AUTO_SCROLL = 100;
    private static final int MSG_ENTER_TIPS = 101;
    private ProgressBar progressBar;
    private HackyViewPager mViewPager;
    private ClickReadAdapter mAdapter;
    private TextView pagerIndexView;
    private Book book;
    /**
     * Player position in ms seen on the previous playUpdate tick. playTrackInfo resets it to 0, so
     * boundary crossings are measured between two consecutive ticks.
     */
    private long lastPlayTime;
    /**
     * Filled in initAdapter with every track of every page, then ordered with Collections.sort by
     * the track type's own ordering.
     */
    private List<Book.TrackInfo> allTracks = new ArrayList<>();//按时间从小到大排序
    private Book.TrackInfo mPendingTrackInfo;//准备播放的track
    private Book.TrackInfo mCurrentTrackInfo;//正在播放的track
    /**
     * Starts at -1 so that the first callback reporting the ended state still counts as a change
     * into it.
     */
    private int lastPlayState = -1;
    private TextView timerView;
    OkHttpClient okHttpClient;
    /**
     * Pages still waiting for pre-download, in order. The background loop and the main thread both
     * touch it, so every access is inside synchronized(downloadList).
     */
    LinkedList<Book.BookPage> downloadList = new LinkedList<>();
    /**
     * Non-null while the preload queue runs; onComplete sets it back to null, which is how
     * adjustDownloadQueue knows preloading has finished.
     */
    Disposable downloadDisposable;
    /**
     * Set by the emitter's cancellable when the preload is disposed. The loop checks it only
     * between pages, so a page already downloading still finishes.
     */
    boolean downloadCanceled;
    /**
     * One slot per page, sized in init. A slot is non-null while a retry download for that page
     * runs, so a second retry tap on the same page is ignored.
     */
    private Disposable[] pageDisposables;
    private View viewTag;
    private View rootView;
    private DragTextView translateView;
    /**
     * Latest ViewPager scroll state; auto-scroll only turns the page while this is idle.
     */
    int pagerState;
    /**
     * True only while the player wants to play and reports state 3; auto-scroll is held back
     * during click-read audio.
     */
    boolean isPlaying;
    /**
     * Latest seconds left in the preview stage, read by showEnterTips.
     */
    int secondsUtilFinish;

    @Override
    public void onStageTimeTick(Schedule.Stage stage, int leftTime) {
        super.onStageTimeTick(stage, leftTime);
        if (stage.name.equals("课前预习")) {
            secondsUtilFinish = leftTime;
            if (timerView != null) {
                // "ICON" is placeholder text covered by the centred countdown image span, followed
                // by the bold remaining time and the plain suffix.
                Spanny msg = new Spanny("ICON", new CenterImageSpan(activity, R.drawable.wx_countdown_icon))
                        .append(WxUtils.makeTimeString(leftTime), new StyleSpan(Typeface.BOLD))
                        .append(" 后上课");
                timerView.setText(msg);
            }
            if (leftTime == 600) {
                if (getWxActivity() != null) {
                    getWxActivity().showTipsView("离正式上课还有10分钟（上课前会先分组哦）");
                    getWxActivity().normalSystemMsgForIm("离正式上课还有10分钟（上课前会先分组哦）", Color.RED);
                }
            } else if (leftTime == 180) {
                if (getWxActivity() != null) {
                    getWxActivity().showTipsView("离正式上课还有3分钟（上课前会先分组哦）");
                    getWxActivity().normalSystemMsgForIm("离正式上课还有3分钟（上课前会先分组哦）", Color.RED);
                }
            } else if (leftTime == 60) {
                if (getWxActivity() != null) {
                    getWxActivity().showTipsView("离正式上课还有1分钟（上课前会先分组哦）");
                    getWxActivity().normalSystemMsgForIm("离正式上课还有1分钟（上课前会先分组哦）", Color.RED);
                }
            }
        }
    }

    public static PreviewFragment newInstance() {
        return new PreviewFragment();
    }

    @Override
    public void onUserJoin(NewEnterEvent event) {
        if (event.user.living && event.user.isInstructor()) {
            if (getWxActivity() != null) {
                getWxActivity().showTipsView(WxUtils.format("欢迎助教老师%s进入教室！大家可以在讨论区沟通哦！", event.user.name));
            }
        }
    }

    @Override
    public void showGif(String gifUrl, RectF rect, float point) {
        Logger.d("showGif: " + gifUrl);
    }

    @Override
    public void showVideo(String videoUrl, RectF rect, float point) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        okHttpClient = activity.getOkHttpClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wx_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle b) {
        super.onViewCreated(view, b);
        rootView = view;
        findViews(view);
        init();
        handler.sendEmptyMessageDelayed(MSG_ENTER_TIPS, 1000);
        ImageView bg = (ImageView) view.findViewById(R.id.bg);
        if (!activity.isOtt) {
            bg.setImageResource(R.drawable.wx_yuxi_bg);
        }
    }

    private void findViews(View view) {
        // Reads from rootView, which onViewCreated assigns just before calling this, so that
        // assignment must stay first.
        viewTag = rootView.findViewById(R.id.view_tag);
        timerView = (TextView) view.findViewById(R.id.timer_text);
        mViewPager = (HackyViewPager) view.findViewById(R.id.pager);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        pagerIndexView = (TextView) view.findViewById(R.id.pager_index);
        translateView = (DragTextView) view.findViewById(R.id.translate_view);
        mViewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_AUTO_SCROLL) {
            if (!isPlaying && pagerState == ViewPager.SCROLL_STATE_IDLE) {
                autoScroll();
            }
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, book.turns_time * 1000);
            return true;
        } else if (msg.what == MSG_ENTER_TIPS) {
            showEnterTips();
            return true;
        }
        return super.handleMessage(msg);
    }

    private void showEnterTips() {
        // Shows whole minutes by integer division: 150 seconds left shows 2, and at 60 seconds or
        // fewer no tip is shown.
        if (secondsUtilFinish > 60) {
            getWxActivity().showTipsView(WxUtils.format("当前处于课前预习，离上课还有%d分钟，您可以翻阅预习材料", secondsUtilFinish / 60));
        }
    }

    private void autoScroll() {
        // Wraps from the last page back to the first; with 3 pages the order is 0, 1, 2, 0.
        int index = mViewPager.getCurrentItem();
        index = index == mViewPager.getAdapter().getCount() - 1 ? 0 : index + 1;
        mViewPager.setCurrentItem(index, true);
    }

    private void toggleControlBar() {
        activity.toggleControlBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            cleanCurrentTrackInfo();
            for (ViewHolder holder : mAdapter.viewHolders) {
                if (holder != null) {
                    holder.mContentView.invalidate();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses audio but keeps it prepared, so playTrackInfo can later seek within the same
        // source.
        activity.getExoUtil().setPlayWhenReady(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
        if (pageDisposables != null) {
            for (Disposable disposable : pageDisposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    @Override
    public void playStateChange(boolean playWhenReady, int playbackState) {
        super.playStateChange(playWhenReady, playbackState);
        // The previous state is kept in a local before the field is overwritten, because it is
        // needed for the transition check below.
        int lastPlayState = this.lastPlayState;
        this.lastPlayState = playbackState;
        // 3 = ready, 4 = ended
        isPlaying = playWhenReady && playbackState == 3;
        // Reacts only to the change into state 4, so repeated ended callbacks run handleComplete
        // once.
        if (playbackState == 4 && lastPlayState != 4) {
            Logger.i("###当前音频播放完毕###");
            handleComplete();
        }
    }

    @Override
    public void playUpdate(long lastPlayTime, long currentPosition, long bufferPosition) {
        if (mCurrentTrackInfo == null) {
            return;
        }
        // Seconds are scaled to ms and cast to int, dropping any fraction of a millisecond.
        int auendMs = (int) (mCurrentTrackInfo.track_auend * 1000);
        if (this.lastPlayTime < auendMs && auendMs <= lastPlayTime) {
            Logger.i("退出当前track " + mCurrentTrackInfo + ", lastPlayTime=" + this.lastPlayTime
                    + ", currentTime=" + lastPlayTime);
            findNextTrack();
        }
        if (mPendingTrackInfo != null) {
            int austartMs = (int) (mPendingTrackInfo.track_austart * 1000);
            int auendMs2 = (int) (mPendingTrackInfo.track_auend * 1000);
            // The pending track is entered when its start lies between the previous and current
            // positions and the current position has not yet passed its end.
            if (this.lastPlayTime <= austartMs && austartMs <= lastPlayTime && lastPlayTime <= auendMs2) {
                Logger.i("进入下一个track " + mPendingTrackInfo + ", lastPlayTime=" + this.lastPlayTime
                        + ", currentTime=" + lastPlayTime);
                tryPlayPendingTrackInfo(false);
                if (mPendingTrackInfo != null) {//检查mPendingTrackInfo是否变脏
                    setCurrentTrack(mPendingTrackInfo);
                    drawCurrentTrackInfo();
                }
            }
        }
        this.lastPlayTime = lastPlayTime;
    }

    /**
     * Runs when the audio ends. If the last known position lay inside the current track, the same
     * clearing and pausing as a boundary exit is done first; the highlight is cleared in every
     * non-null case.
     */
    private void handleComplete() {
        if (mCurrentTrackInfo == null) {
            return;
        }
        int austartMs = (int) (mCurrentTrackInfo.track_austart * 1000);
        int auendMs = (int) (mCurrentTrackInfo.track_auend * 1000);
        if (lastPlayTime <= auendMs && austartMs <= lastPlayTime) {
            Logger.i("pending track未改变，查找下一个");
            findNextTrack();
        }
        Logger.i("点读结束");
        cleanCurrentTrackInfo();
    }

    /**
     * Chooses no track: it only clears the highlight and pauses the player, leaving
     * mCurrentTrackInfo set.
     */
    private void findNextTrack() {
        cleanCurrentTrackInfo();
        activity.getExoUtil().setPlayWhenReady(false);
    }

    /**
     * Clears only what is drawn; mCurrentTrackInfo keeps its value. A gif track keeps its page
     * highlight, but the translation view is hidden for every non-null track. The holder is null
     * when the pager has already destroyed that page.
     */
    private void cleanCurrentTrackInfo() {
        Logger.i("清除当前track区域：" + mCurrentTrackInfo);
        if (mCurrentTrackInfo == null) {
            return;
        }
        ViewHolder holder = mAdapter.getViewHolder(mCurrentTrackInfo.pageIndex);
        if (holder != null) {
            if (TextUtils.isEmpty(mCurrentTrackInfo.extend_type) || !"gif".equals(mCurrentTrackInfo.extend_type)) {
                translateView.setVisibility(View.GONE);
                holder.mContentView.cleanClickRead();
            }
        }
        translateView.setVisibility(View.GONE);
    }

    /**
     * Shows the track's track_genre text in the draggable view, or hides the view when the text is
     * empty. The region is drawn only if the track's page is currently instantiated.
     */
    private void drawCurrentTrackInfo() {
        Logger.i("绘制当前track区域：" + mCurrentTrackInfo);
        if (mCurrentTrackInfo == null) {
            return;
        }
        ViewHolder holder = mAdapter.getViewHolder(mCurrentTrackInfo.pageIndex);

        if (!TextUtils.isEmpty(mCurrentTrackInfo.track_genre)) {
            translateView.setVisibility(View.VISIBLE);
            translateView.setText(mCurrentTrackInfo.track_genre);
        } else {
            translateView.setVisibility(View.GONE);
        }
        if (holder != null) {
            holder.mContentView.drawClickRead(mCurrentTrackInfo);
        }
    }

    private void setCurrentTrack(Book.TrackInfo track) {
        Logger.i("当前track设置为: " + track);
        mCurrentTrackInfo = track;
    }

    private void setPendingTrack(Book.TrackInfo track) {
        Logger.i("下一个track设置为: " + track);
        mPendingTrackInfo = track;
    }

    /**
     * Marks and draws the track before any audio check, so mp4 tracks and zero-length tracks are
     * still highlighted. An mp4 track stops the audio and returns. Otherwise the source is the
     * cached file if present, else the remote URL. If the player already holds that exact uri and
     * is ready (state 3), it only seeks, e.g. track_austart 3.2 becomes 3200 ms; otherwise it
     * prepares the uri from that offset.
     */
    private void playTrackInfo(final Book.TrackInfo trackInfo) {
        Logger.i("playTrackInfo: " + trackInfo);
        setCurrentTrack(trackInfo);
        drawCurrentTrackInfo();
        if (!TextUtils.isEmpty(trackInfo.extend_type) && "mp4".equals(trackInfo.extend_type)) {
            Logger.d("play mp4...");
            activity.getExoUtil().stop();
            return;
        }
        if (trackInfo.track_austart == trackInfo.track_auend) {
            Logger.w("invalid play time...");
            return;
        }
        File file = getCacheFile(getTrackMp3Url(trackInfo));
        // Resets the previous-position reference so the next playUpdate measures boundaries from
        // the new playback start.
        lastPlayTime = 0;
        Uri uri;
        if (file.exists()) {
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.parse(getTrackMp3Url(trackInfo));
        }
        // playback state 3 = ready
        if (activity.getExoUtil().getUris() != null && uri.equals(activity.getExoUtil().getUris()[0])
                && activity.getExoUtil().getPlayer().getPlaybackState() == 3) {
            Logger.d("the same uri is prepared, just play from position: " + trackInfo.track_austart);
            activity.getExoUtil().seekTo((long) (trackInfo.track_austart * 1000));
            activity.getExoUtil().setPlayWhenReady(true);
        } else {
            Logger.d("play from position: " + trackInfo.track_austart);
            activity.getExoUtil().play(uri, (long) (trackInfo.track_austart * 1000));
        }
    }

    /**
     * The body runs only while isDetached() is true and a pending track exists. A pending track on
     * another page clears the highlight and switches to that page. On the same page nothing plays
     * until all the page's resources are cached. With the same mp3 and no force, only the current
     * track changes, so the running audio carries on.
     */
    private void tryPlayPendingTrackInfo(boolean forcePlay) {
        Logger.i("尝试播放track: " + mPendingTrackInfo + ", 是否强制播放=" + forcePlay);
        if (isDetached() && mPendingTrackInfo != null) {
            if (mPendingTrackInfo.pageIndex != mViewPager.getCurrentItem()) {
                Logger.i("不在该页，跳转页面，等待1秒重试，page=" + mPendingTrackInfo.pageIndex);
                cleanCurrentTrackInfo();
                mViewPager.setCurrentItem(mPendingTrackInfo.pageIndex);
            } else {
                if (isResLoaded(getPage(mPendingTrackInfo.pageIndex))) {
                    if (forcePlay || !checkSameTrackMp3()) {
                        playTrackInfo(mPendingTrackInfo);
                    } else {
                        //checkSameTrackMp3=true && forcePlay=false
                        setCurrentTrack(mPendingTrackInfo);
                    }
                }
            }
        }
    }

    /**
     * False when either track is missing or the pending URL is null, so a missing URL never counts
     * as the same audio.
     */
    private boolean checkSameTrackMp3() {
        if (mCurrentTrackInfo == null || mPendingTrackInfo == null) {
            return false;
        }
        String t1 = getTrackMp3Url(mCurrentTrackInfo);
        String t2 = getTrackMp3Url(mPendingTrackInfo);
        return t2 != null && t2.equals(t1);
    }

    /**
     * Prefers the high-quality URL and falls back to mp3url, which may itself be empty.
     */
    private String getTrackMp3Url(Book.TrackInfo trackInfo) {
        if (!TextUtils.isEmpty(trackInfo.mp3url_hiq)) {
            return trackInfo.mp3url_hiq;
        } else {
            return trackInfo.mp3url;
        }
    }

    /**
     * A page counts as loaded only when its image and every non-empty extend and audio URL of its
     * tracks exist in the cache. A single missing file makes it false, which blocks both tapping
     * and highlighting.
     */
    private boolean isResLoaded(Book.BookPage page) {
        File file = getCacheFile(page.page_url);
        if (!file.exists()) {
            return false;
        }
        for (Book.TrackInfo trackInfo : page.track_info) {
            if (!TextUtils.isEmpty(trackInfo.extend_url)) {
                file = getCacheFile(trackInfo.extend_url);
                if (!file.exists()) {
                    return false;
                }
            }
            String mp3Url = getTrackMp3Url(trackInfo);
            if (!TextUtils.isEmpty(mp3Url)) {
                file = getCacheFile(mp3Url);
                if (!file.exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The file name is the MD5 of the URL, so the downloader and every lookup agree on one file
     * per URL, and a URL shared by several tracks is stored once.
     */
    public File getCacheFile(String url) {
        return new File(activity.getCacheDir(), MD5Util.md5(url));
    }

    private void init() {
        // The book is read from the "电子卡片" member only when the current stage is the preview stage
        // and its content is a JsonObject; otherwise book stays null.
        if (activity.isCurrentStage("课前预习")) {
            final Object content = activity.getCurrentStage().content;
            if (content != null && content instanceof JsonObject) {
                JsonObject dataObject = (JsonObject) content;
                JsonElement ecard = dataObject.get("电子卡片");
                book = new Gson().fromJson(ecard, Book.class);
            }
        }

        progressBar.setVisibility(View.GONE);
        // With no book or no pages it shows an error and returns, leaving mAdapter and
        // pageDisposables null.
        if (book == null || book.bookpage == null || book.bookpage.isEmpty()) {
            activity.showErrorDialog("书本数据为空", null);
            return;
        }
        // pageDisposables is sized before any retry can run. The download starts before the
        // adapter exists, and onNext checks mAdapter for null to cover that. showPageNumber needs
        // mAdapter, so it follows initAdapter.
        pageDisposables = new Disposable[book.bookpage.size()];
        startDownloadRes();
        initAdapter();
        showPageNumber(0);
        mViewPager.setCurrentItem(0);
        // Any earlier auto-scroll message is removed first, so only one loop runs. A single page
        // never auto-scrolls.
        handler.removeMessages(MSG_AUTO_SCROLL);
        if (book.bookpage.size() > 1) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, book.turns_time * 1000);
        }
    }

    private void showPageNumber(int position) {
        // Shows a 1-based page number, e.g. position 0 of 5 pages shows "1/5".
        pagerIndexView.setText(WxUtils.format("%d/%d", position + 1, mAdapter.getCount()));
    }

    private void initAdapter() {
        int i = 0;
        for (Book.BookPage bookPage : book.bookpage) {
            for (Book.TrackInfo trackInfo : bookPage.track_info) {
                // Each track records its page index before the adapter exists, so later holder
                // lookups by pageIndex and page switches find the right page.
                trackInfo.pageIndex = i;
                allTracks.add(trackInfo);
            }
            i++;
        }
        Collections.sort(allTracks);
        mAdapter = new ClickReadAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Last selected page; starts at 0, the item init selects first.
     */
    private int prePosition;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (activity == null) {
                return;
            }
            showPageNumber(position);
            mViewPager.setCurrentItem(position);

            if (prePosition != position) {
                activity.getExoUtil().setPlayWhenReady(false);
                cleanCurrentTrackInfo();
                prePosition = position;
            }
            if (getCurrentPage().track_info != null) {
                if (getCurrentPage().track_info.size() > 0 & !GuideHelper.isShowing()) {
                    new RxTimerUtil().timer(500, new RxTimerUtil.IRxNext() {
                        @Override
                        public void onTick(Long number) {
                        }

                        @Override
                        public void onFinish() {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewTag.getLayoutParams();
                            // The page is read again after the delay, because the user may have
                            // swiped meanwhile.
                            Book.BookPage page = getCurrentPage();
                            if (page == null || page.track_info == null) {
                                return;
                            }
                            if (page.track_info.size() == 0) {
                                return;
                            }
                            float left = page.track_info.get(0).track_left;
                            float top = page.track_info.get(0).track_top;
                            float right = page.track_info.get(0).track_right;
                            float bottom = page.track_info.get(0).track_bottom;
                            params.leftMargin = (int) (left * mViewPager.getWidth());
                            params.topMargin = (int) (top * mViewPager.getHeight());

                            params.width = (int) ((right - left) * mViewPager.getWidth());
                            params.height = (int) ((bottom - top) * mViewPager.getHeight());

                            viewTag.setLayoutParams(params);
                            viewTag.requestLayout();

                            // Posted so the guide measures viewTag after the new layout params
                            // have been applied.
                            viewTag.post(new Runnable() {
                                @Override
                                public void run() {
                                    GuideHelper.showSpecialWxGuide(activity, viewTag, GuideInfo.CLICK_READ);
                                }
                            });
                        }
                    });
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagerState = state;
        }
    };

    private Book.BookPage getCurrentPage() {
        return getPage(mViewPager.getCurrentItem());
    }

    private Book.BookPage getPage(int position) {
        return book.bookpage.get(position);
    }

    /**
     * Uses half-open bounds: left and top are inside, right and bottom are not, so with left 0.2
     * and right 0.4, x 0.4 misses. Empty or inverted rectangles never match. x and y must be in
     * the same fractional units as the track bounds.
     */
    static boolean contains(Book.TrackInfo trackInfo, float x, float y) {
        if (trackInfo.track_left >= trackInfo.track_right
                || trackInfo.track_top >= trackInfo.track_bottom) {
            return false;
        }
        return x >= trackInfo.track_left &&
                x < trackInfo.track_right &&
                y >= trackInfo.track_top &&
                y < trackInfo.track_bottom;
    }

    /**
     * Taps act on tracks only once the page's resources are cached. The first matching track in
     * list order wins, so overlapping regions resolve to the earlier one. Any other tap toggles
     * the control bar.
     */
    private void photoTap(float x, float y) {
        Logger.d("onPhotoTap: x=" + x + ", y=" + y);
        Book.BookPage page = getCurrentPage();
        if (page != null && isResLoaded(page)) {
            for (Book.TrackInfo trackInfo : page.track_info) {
                if (contains(trackInfo, x, y)) {
                    clickTrack(trackInfo);
                    return;
                }
            }
        }
        toggleControlBar();
    }

    /**
     * Dropping the pending track stops playUpdate from jumping to a queued track while the tapped
     * one plays. The translate guide is shown 500 ms later only if playTrackInfo made the
     * translation visible.
     */
    private void clickTrack(Book.TrackInfo trackInfo) {
        cleanCurrentTrackInfo();
        setPendingTrack(null);
        playTrackInfo(trackInfo);
        if (translateView.getVisibility() == View.VISIBLE) {
            translateView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideHelper.showSpecialWxGuide(activity, translateView, GuideInfo.LONG_CLICK_TRANSLATE);

                }
            }, 500);
        }
    }

    /**
     * Holds the views of one instantiated pager page. Its retry button starts a single-page
     * download, and its tap listeners route image taps to photoTap and taps outside the image to
     * the control bar.
     */
    private class ViewHolder {
        int position;
        ClickReadView mContentView;
        View errorLayout;
        TextView errorText;
        View errorBtn;
        View progressLayout;
        Book.BookPage bookPage;

        public ViewHolder(View view, int position, Book.BookPage bookPage) {
            this.position = position;
            this.bookPage = bookPage;
            mContentView = (ClickReadView) view.findViewById(R.id.click_read_view);
            errorLayout = view.findViewById(R.id.click_image_error_layout);
            errorText = (TextView) view.findViewById(R.id.click_image_error_text);
            errorBtn = view.findViewById(R.id.click_image_error_btn);
            progressLayout = view.findViewById(R.id.click_image_progress);
            errorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideResError();
                    showResLoading();
                    // Uses the holder's stored position rather than the constructor parameter.
                    startDownloadPageRes(ViewHolder.this.position);
                }
            });
            mContentView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    PreviewFragment.this.photoTap(x, y);
                }

            });

            mContentView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleControlBar();
                }
            });
            mContentView.setVideoCallback(PreviewFragment.this);
        }

        private void showResLoading() {
            progressLayout.setVisibility(View.VISIBLE);
        }

        private void hideResLoading() {
            progressLayout.setVisibility(View.GONE);
        }

        private void showResError(String error) {
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(error);
        }

        private void hideResError() {
            errorLayout.setVisibility(View.GONE);
        }

        /**
         * Results arriving after the fragment has lost its activity are dropped. The view is given
         * the bitmap's pixel size together with the image.
         */
        private void setImageBitmap(Bitmap bitmap) {
            if (activity == null) {
                return;
            }
            mContentView.setImageBitmap(bitmap);
            mContentView.setBmpSize(bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Called when the page is created and after each download event for it. It enables tracks
         * only when everything is cached. If the queue already tried the page (preLoaded) and
         * files are still missing, it shows the retry error instead of a spinner. The page image
         * is shown whenever its cached file exists, even if audio is still missing.
         */
        private void load() {
            if (isResLoaded(bookPage)) {
                hideResLoading();
                mContentView.setTrackInfo(bookPage.track_info);
            } else {
                if (bookPage.preLoaded) {
                    Logger.e("本页预加载过但缓存不存在，需手动加载: " + bookPage);
                    showResError("下载失败，请重试");
                } else {
                    showResLoading();
                }
            }
            final File file = getCacheFile(bookPage.page_url);
            if (file.exists()) {
                Logger.e("加载缓存图片: " + bookPage);
                GlideUtil.loadBitmap(activity, file, 0, 0, true, 2, new GlideUtil.Callback2() {
                    @Override
                    public void onResourceReady(Bitmap bitmap) {
                        setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        Logger.e("load cached image error, delete: " + bookPage);
                        // A cached image that fails to decode is deleted, so the next download
                        // fetches it again.
                        file.delete();
                        showResError("加载缓存图片失败，请重试");
                    }
                });
            }
        }
    }

    /**
     * viewHolders is indexed by page position. Destroyed pages are set to null, so getViewHolder
     * returns null for pages the pager has not instantiated, and every caller checks for that.
     */
    private class ClickReadAdapter extends PagerAdapter {
        private ViewHolder[] viewHolders;
        /**
         * Starts at -1 so that the first setPrimaryItem call always acts.
         */
        private int currentPosition = -1;

        ClickReadAdapter() {
            viewHolders = new ViewHolder[book.bookpage.size()];
        }

        @Override
        public int getCount() {
            return book.bookpage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.e("instantiateItem: " + position);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_wx_click_read, container, false);
            container.addView(view);
            viewHolders[position] = new ViewHolder(view, position, getPage(position));
            viewHolders[position].load();
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (currentPosition == position) {
                return;
            }
            Logger.e("setPrimaryItem: " + position);
            currentPosition = position;
            adjustDownloadQueue(getPage(position));
        }

        ViewHolder getViewHolder(int position) {
            return viewHolders[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.e("destroyItem: " + position);
            container.removeView((View) object);
            if (viewHolders[position] != null) {
                viewHolders[position] = null;
            }
        }
    }

    /**
     * Moves the shown page to the head of the preload queue. Nothing changes when preloading is
     * over, the page was already tried, the queue is empty, the page is already first, or it is
     * not queued. The loop reads the head only when it starts a page, so the change applies after
     * the current page finishes.
     */
    private void adjustDownloadQueue(Book.BookPage page) {
        if (downloadDisposable == null) {
            Logger.e("预加载已结束，不用调整：" + page);
            return;
        }
        if (page.preLoaded) {
            Logger.e("已预加载过，不用调整：" + page);
            return;
        }
        synchronized (downloadList) {
            if (downloadList.isEmpty()) {
                Logger.e("下载列表已经为空，不用调整：" + page);
                return;
            }
            if (downloadList.getFirst().equals(page)) {
                Logger.e("已在队列第一个，不用调整：" + page);
                return;
            }
            if (downloadList.remove(page)) {
                downloadList.addFirst(page);
            }
        }
        Logger.e("插到队列前面：" + page);
    }

    private void startDownloadRes() {
        // On an IO thread this queues every page, then repeatedly takes the head, downloads it,
        // marks it preLoaded, removes it and emits an event. It stops when the queue is empty or
        // downloadCanceled is set. init guarantees at least one page, so the first getFirst has
        // something to read.
        Observable.create(new ObservableOnSubscribe<DownloadEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<DownloadEvent> emitter) throws Exception {
                synchronized (downloadList) {
                    downloadList.addAll(book.bookpage);
                }
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        downloadCanceled = true;
                    }
                });
                do {
                    Book.BookPage page;
                    synchronized (downloadList) {
                        page = downloadList.getFirst();
                    }
                    boolean result = downloadRes(page);
                    Logger.e(page + "下载是否成功：" + result);
                    // Set even when the download failed, so load shows the retry error rather than
                    // waiting forever.
                    page.preLoaded = true;
                    synchronized (downloadList) {
                        // Removes this exact page rather than the head, because
                        // adjustDownloadQueue may have put another page first during the download.
                        downloadList.remove(page);
                    }
                    emitter.onNext(new DownloadEvent(page, result));
                } while (!isDownloadListEmpty() && !downloadCanceled);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadEvent>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        downloadDisposable = d;
                    }

                    @Override
                    public void onNext(DownloadEvent event) {
                        // Finds the page's position to reach its holder; an off-screen page has no
                        // holder, and its files are picked up when the pager creates it.
                        int position = book.bookpage.indexOf(event.page);
                        if (mAdapter != null && mAdapter.getViewHolder(position) != null) {
                            mAdapter.getViewHolder(position).load();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        downloadDisposable = null;
                        Logger.e("下载队列结束");
                    }
                });
    }

    private boolean isDownloadListEmpty() {
        synchronized (downloadList) {
            return downloadList.isEmpty();
        }
    }

    /**
     * Retries one page on an IO thread. The boolean result is ignored, because load re-checks the
     * cache itself. The slot is filled in onSubscribe and emptied on completion or error, allowing
     * a later retry.
     */
    private void startDownloadPageRes(final int position) {
        if (pageDisposables[position] != null) {
            Logger.e("单页下载任务已存在: " + position);
            return;
        }
        Observable.just(getPage(position))
                .map(new Function<Book.BookPage, Book.BookPage>() {
                    @Override
                    public Book.BookPage apply(Book.BookPage bookPage) throws Exception {
                        boolean result = downloadRes(bookPage);
                        Logger.e(bookPage + "单页下载是否成功：" + result);
                        return bookPage;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Book.BookPage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        pageDisposables[position] = d;
                    }

                    @Override
                    public void onNext(Book.BookPage bookPage) {
                        if (mAdapter != null && mAdapter.getViewHolder(position) != null) {
                            mAdapter.getViewHolder(position).load();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pageDisposables[position] = null;
                    }

                    @Override
                    public void onComplete() {
                        pageDisposables[position] = null;
                        Logger.e("单页下载结束");
                    }
                });
    }

    /**
     * Collects the page image, extend and audio URLs that are not cached yet, skipping duplicates,
     * so an mp3 shared by two tracks is fetched once. It returns true at once when nothing is
     * missing. Every URL is tried even after a failure, and the result is false if the network was
     * down or any download failed.
     */
    private boolean downloadRes(Book.BookPage page) {
        ArrayList<String> resUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(page.page_url) && !getCacheFile(page.page_url).exists()
                && !resUrls.contains(page.page_url)) {
            resUrls.add(page.page_url);
        }
        for (Book.TrackInfo trackInfo : page.track_info) {
            if (!TextUtils.isEmpty(trackInfo.extend_url) && !getCacheFile(trackInfo.extend_url).exists()
                    && !resUrls.contains(trackInfo.extend_url)) {
                resUrls.add(trackInfo.extend_url);
            }
            String mp3Url = getTrackMp3Url(trackInfo);
            if (!TextUtils.isEmpty(mp3Url) && !getCacheFile(mp3Url).exists()
                    && !resUrls.contains(mp3Url)) {
                resUrls.add(mp3Url);
            }
        }
        Logger.e("下载：" + page + ", 需下载资源数：" + resUrls.size());
        if (resUrls.size() == 0) {
            return true;
        }
        boolean result = true;
        for (String url : resUrls) {
            if (!NetworkUtil.isNetworkConnected(activity)
                    || !NetworkUtil.downloadFile(okHttpClient, url, getCacheFile(url))) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Carries a page and its download result from the background loop to the main-thread observer.
     */
    private static class DownloadEvent {
        Book.BookPage page;
        boolean success;

        public DownloadEvent(Book.BookPage page, boolean success) {
            this.page = page;
            this.success = success;
        }
    }
}
