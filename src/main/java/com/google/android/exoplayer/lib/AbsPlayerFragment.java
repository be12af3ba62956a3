/*
 * Abstract base fragment for a video player that stores the media Uri, autoplay flag, title,
 * thumbnail and caller-supplied listeners in protected fields for subclasses to read. Callers
 * register the listeners through the setters, while subclasses supply playback state, screen-mode
 * changes, locking and screenshots through the abstract methods.
 */
package com.google.android.exoplayer.lib;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class AbsPlayerFragment extends Fragment{

    protected Uri uri ;
    protected boolean autoPlay ;
    protected String title;
    protected String thumbnail;

    /**
     * These three listeners stay null until their setters run, so code invoking them should expect
     * null.
     */
    protected PlayerListener playerListener ;
    protected View.OnClickListener navigationListener ;
    protected View.OnClickListener fullScreenListener;

    /**
     * Starts true and nothing in this class changes it, so isSuccess reports true unless a
     * subclass assigns it.
     */
    protected boolean success = true;

    public boolean isSuccess(){
        return success;
    }

    public Uri getUri(){
        return uri;
    }

    public void setNavigationOnClickListener(View.OnClickListener l) {
        navigationListener = l ;
    }

    public void setFullScreenListener(View.OnClickListener l) {
        fullScreenListener = l;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener ;
    }


    public abstract long getTime();
    public abstract boolean isPlaying();
    public abstract long getDuration();
    public abstract boolean isEnded();
    public abstract void changeScreenState(boolean full);
    public abstract void setFullScreenViewVisibility(int visibility);
    public abstract void setProgressData(boolean[] bools);
    public abstract boolean getVideoLocked();
    public abstract void setPlayWhenReady(boolean playWhenReady);
    public abstract Bitmap getScreenShot();

    /**
     * Callbacks a subclass uses to report playback and user events back to whoever registered
     * through setPlayerListener.
     */
    public interface PlayerListener {
        void playPauseClicked(boolean playWhenReady);
        void playCompleted();
        void playError(Exception e);
        void ready(long duration);
        void bufferUpdate(boolean isBuffering);
        void onRetry();
        void onConnectKefu();
        void sendMobClick();
    }
}
