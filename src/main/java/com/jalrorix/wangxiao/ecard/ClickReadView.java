package com.jalrorix.wangxiao.ecard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalrorix.wangxiao.bean.Book;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 点读书页：可缩放的书页图片（PhotoView），点读区按比例（0~1，相对图片）给出。
 * 各点读区描上淡淡的边框，正在点读的区域画上高亮框；该区域带 gif/mp4 扩展时通过 VideoCallback 交给宿主显示，
 * 位置是该区域在本 view 中的矩形。
 */
public class ClickReadView extends PhotoView {
    private static final int HIGHLIGHT_FILL = 0x3300B9FF;
    private static final int HIGHLIGHT_STROKE = 0xFF00B9FF;
    /**
     * Faint outline of every track, showing where the page can be tapped.
     */
    private static final int TRACK_STROKE = 0x6600B9FF;

    /**
     * Host that shows the gif or video of a track over the page.
     */
    public interface VideoCallback {
        /**
         * @param rect  the track's area in this view's coordinates
         * @param point screen pixels per image pixel at the current zoom
         */
        void showGif(String gifUrl, RectF rect, float point);

        void showVideo(String videoUrl, RectF rect, float point);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    private final List<Book.TrackInfo> trackInfos = new ArrayList<>();
    private Book.TrackInfo currentTrack;
    private VideoCallback videoCallback;
    private int bmpWidth;

    public ClickReadView(Context context) {
        this(context, null);
    }

    public ClickReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickReadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(HIGHLIGHT_FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(HIGHLIGHT_STROKE);
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(TRACK_STROKE);
        trackPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Size of the page bitmap in pixels, used for the zoom passed to the callback.
     */
    public void setBmpSize(int width, int height) {
        this.bmpWidth = width;
    }

    /**
     * The page's tracks, outlined faintly; a highlighted track that is not among them is dropped.
     */
    public void setTrackInfo(List<Book.TrackInfo> tracks) {
        trackInfos.clear();
        if (tracks != null) {
            trackInfos.addAll(tracks);
        }
        if (currentTrack != null && !trackInfos.contains(currentTrack)) {
            currentTrack = null;
        }
        invalidate();
    }

    /**
     * Highlights the track and hands its gif or mp4 extension to the callback.
     */
    public void drawClickRead(Book.TrackInfo track) {
        currentTrack = track;
        invalidate();
        if (track == null || videoCallback == null || !getTrackRect(track, trackRect)) {
            return;
        }
        if ("gif".equals(track.extend_type)) {
            videoCallback.showGif(track.extend_url, new RectF(trackRect), getPoint());
        } else if ("mp4".equals(track.extend_type)) {
            videoCallback.showVideo(track.extend_url, new RectF(trackRect), getPoint());
        }
    }

    /**
     * Removes the highlight.
     */
    public void cleanClickRead() {
        currentTrack = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 4 * getResources().getDisplayMetrics().density;
        for (Book.TrackInfo track : trackInfos) {
            if (track != currentTrack && getTrackRect(track, trackRect)) {
                canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
            }
        }
        if (currentTrack != null && getTrackRect(currentTrack, trackRect)) {
            canvas.drawRoundRect(trackRect, radius, radius, fillPaint);
            canvas.drawRoundRect(trackRect, radius, radius, strokePaint);
        }
    }

    /**
     * Maps the track's fractions of the image onto the image as it is displayed now (zoom and
     * pan included). False while no image is shown.
     */
    private boolean getTrackRect(Book.TrackInfo track, RectF out) {
        RectF display = getDisplayRect();
        if (display == null || display.isEmpty()) {
            return false;
        }
        out.set(display.left + track.track_left * display.width(),
                display.top + track.track_top * display.height(),
                display.left + track.track_right * display.width(),
                display.top + track.track_bottom * display.height());
        return true;
    }

    /**
     * Screen pixels per bitmap pixel; 1 while the bitmap size is unknown.
     */
    private float getPoint() {
        RectF display = getDisplayRect();
        if (bmpWidth <= 0 || display == null) {
            return 1f;
        }
        return display.width() / bmpWidth;
    }
}
