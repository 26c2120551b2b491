/*
 * Stand-in for the video player of the es7xa engine library (a GL video surface, not available).
 * It plays the file through Android's MediaPlayer (sound only: no picture is drawn) and reports
 * when it is done, so the script waits for the video as it would. A file that cannot be played
 * counts as finished.
 */
package es7xa.media.video;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.FileDescriptor;

public class VideoPlayer {

    private static final VideoPlayer instance = new VideoPlayer();
    private MediaPlayer player;
    private boolean finished = true;
    private boolean loop;
    private int x, y, width, height;

    public static VideoPlayer getInstance() {
        return instance;
    }

    /** Sets up a video at (x, y) of width x height; setSource starts it. */
    public void play(String path, int x, int y, int width, int height, int scale, int delay, boolean loop, boolean reverse) {
        stop();
        this.x = x;
        this.y = y;
        this.width = width * scale / 100;
        this.height = height * scale / 100;
        this.loop = loop;
        finished = false;
    }

    public void setSource(FileDescriptor fd) {
        if (fd == null) {
            finished = true;
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(fd);
            player.setLooping(loop);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!loop) {
                        finished = true;
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.w("VideoPlayer", "cannot play video", e);
            stop();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        finished = true;
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null && !finished) {
            player.start();
        }
    }

    public void setMuted(boolean muted) {
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }

    /** Moves the picture from one point to another; volume sets the sound level (1..100). */
    public void moveTo(int startX, int startY, int endX, int endY, int volume) {
        x = endX;
        y = endY;
        if (player != null) {
            float v = Math.min(100, volume) / 100f;
            player.setVolume(v, v);
        }
    }

    public void seekTo(int ms) {
        if (player != null) {
            player.seekTo(ms);
        }
    }

    /** Position in milliseconds, -1 with no video. */
    public int getPosition() {
        return player == null ? -1 : player.getCurrentPosition();
    }
}
