/*
 * Keeps one MediaPlayer per asset file name in a map, so several files can play at once. play
 * replaces any player under the same name, prepares the new one synchronously and starts it. A
 * completion listener replays it for any loops still due, then removes and releases it. All map
 * access is synchronized on the pool, including inside that callback.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.jalrorix.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放 assets 中的音频（背景音乐），每个文件一个 MediaPlayer，同时可播多个。
 * 播放器以文件名（路径最后一段）区分，stop、setVolume 用文件名或完整路径都可以
 */
public class AssetsMediaPlayerPool {

    private final Map<String, MediaPlayer> players = new HashMap<>();

    /**
     * For example, "music/bg.mp3" gives "bg.mp3", and a path without a slash is used whole. Files
     * in different folders with the same file name share one player.
     */
    private static String keyOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @param assetPath assets 下的路径
     * @param loop      -1 一直循环，n 播放 n 次（0 也播一次）
     * @param volume    0~1
     */
    public synchronized void play(Context context, String assetPath, int loop, float volume) {
        final String key = keyOf(assetPath);
        // Replaying a name first stops and releases its current player, so the sound restarts
        // instead of overlapping itself.
        stop(key);
        final MediaPlayer player = new MediaPlayer();
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetPath)) {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.setLooping(loop < 0);
            player.setVolume(volume, volume);
            player.prepare();
        } catch (Exception e) {
            Logger.e(e, "AssetsMediaPlayerPool play " + assetPath);
            // On any setup error the new player is released and not stored. The old player under
            // that name has already been stopped by then.
            player.release();
            return;
        }
        // This counts the replays still due after the first play: loop 3 gives 2, and loop 0 or -1
        // gives 0. With -1 the player loops by itself instead.
        final int[] remaining = {Math.max(loop, 1) - 1};
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (AssetsMediaPlayerPool.this) {
                    // A player that is no longer the one registered under its key is ignored.
                    if (players.get(key) != mp) {
                        return;
                    }
                    if (remaining[0] > 0) {
                        remaining[0]--;
                        mp.seekTo(0);
                        mp.start();
                    } else {
                        players.remove(key);
                        mp.release();
                    }
                }
            }
        });
        players.put(key, player);
        player.start();
    }

    public synchronized void stop(String name) {
        MediaPlayer player = players.remove(keyOf(name));
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
    }

    public synchronized void stopAll() {
        for (MediaPlayer player : players.values()) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
        }
        players.clear();
    }

    public synchronized void setVolume(String name, float volume) {
        MediaPlayer player = players.get(keyOf(name));
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public synchronized void setVolumeAll(float volume) {
        for (MediaPlayer player : players.values()) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        stopAll();
    }
}
