/*
 * Writes one log line for each player event it receives, most of them prefixed with the seconds
 * since this logger was built, so one playback session's events can be read in order. Track
 * changes also print the track selector, and errors go to the error log with their exception.
 */
package com.google.android.exoplayer.lib;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.Locale;

/**
 * Logs player events with the seconds since this logger was made.
 */
public class EventLogger implements Player.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataOutput, MediaSourceEventListener {
    private static final String TAG = "EventLogger";
    /**
     * Indexed by the player's playback-state value; index 0 and values outside the array print
     * "?".
     */
    private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    private final TrackSelector trackSelector;
    /**
     * Taken at construction, so each logger counts from its own creation.
     */
    private final long startTimeMs = SystemClock.elapsedRealtime();

    public EventLogger(TrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    private String time() {
        // 1234 ms after creation gives "1.23"; Locale.US keeps a period as the decimal sign on any
        // device.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - startTimeMs) / 1000f);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timelineChanged [" + time() + ", " + timeline + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "tracksChanged [" + time() + ", groups=" + trackGroups.length + ", selections=" + trackSelections.length
                + ", " + trackSelector + "]");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + time() + ", " + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // State 3 prints "READY", while 0 or 7 print "?".
        String state = playbackState > 0 && playbackState < STATES.length ? STATES[playbackState] : "?";
        Log.d(TAG, "state [" + time() + ", " + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode [" + repeatMode + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Passing the exception makes Log.e print its stack trace too.
        Log.e(TAG, "playerFailed [" + time() + "]", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity [" + time() + "]");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters [" + playbackParameters.speed + ", " + playbackParameters.pitch + "]");
    }
}
