/*
 * Pairs a play-when-ready flag with an integer playback state; both are fixed at construction and
 * read as public fields.
 */
package com.jalrorix.wangxiao.event;

public class PlayStateEvent {
    public boolean playWhenReady;
    public int playbackState;
    public PlayStateEvent(boolean playWhenReady, int playbackState) {
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }
}
