package com.jalrorix.wangxiao;

import android.graphics.Bitmap;

/**
 * The stage video in the activity's video frame. ExoVideoFragment plays it with ExoPlayer and
 * MediaVideoFragment with the system player; the activity reads the play position through this
 * type and switches lines or players by replacing the fragment.
 */
public abstract class VideoFragment extends BaseFragment {

    /**
     * The address being played, with its line and quality parameters.
     */
    public abstract String getUrl();

    /**
     * Where in the video, in ms, the current stage starts.
     */
    public abstract void setVideoStart(int videoStartAt);

    /**
     * Percent of the video held in the local cache.
     */
    public abstract int getDownloadPercent();

    public abstract long getVideoCurrentPosition();

    public abstract long getVideoDuration();

    /**
     * Time left to play, in ms.
     */
    public abstract long getVideoLeft();

    /**
     * Called while a non-video stage is shown, so the player can move to where the next video stage
     * starts before that stage comes.
     */
    public abstract void preSeek();

    public abstract void changeLoadingText(String text);

    /**
     * The current video frame, or null when there is none.
     */
    public abstract Bitmap captureVideoShot();
}
