/*
 * Plays one video source through a MediaPlayer whose picture goes to a SurfaceView placed behind
 * the owning view's other children. setSource creates the player and prepares it asynchronously.
 * The prepared flag guards every call that needs a prepared player, so queries made before
 * preparation report zero or not playing. shouldBePlaying records whether playback is wanted:
 * onPrepared honours a start that came early, and the seek bar's drag pauses the video and then
 * resumes it from that flag. The surface callbacks and setSource may run in either order, because
 * each one attaches the display once both the holder and the player exist. The prepared and
 * completion callbacks act only for the current player, and so does onError beyond its log line.
 */
package com.zalsatix.view;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * One MediaPlayer drawn on a SurfaceView at the bottom of the owning view. Reports preparing,
 * prepared, play state, completion and errors back to the view.
 */
public class MultiVideoManager implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "MultiVideoManager";
    private final IliBaseVideoView view;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private String source;
    private boolean prepared;
    private boolean shouldBePlaying;

    public MultiVideoManager(IliBaseVideoView view) {
        this.view = view;
        SurfaceView surface = new SurfaceView(view.getContext());
        surface.getHolder().addCallback(this);
        // Index 0 makes the surface the first child, so the view's other children draw over the
        // video.
        view.addView(surface, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** Loads url (prepareAsync) unless it is already loaded; a bad source leaves nothing playing. */
    public void setSource(String url) {
        // The same URL with a live player does nothing. After an error or release the player is
        // null, so the same URL loads again.
        if (player != null && TextUtils.equals(url, source)) return;
        releasePlayer();
        source = url;
        // A null or empty URL only clears the current video, and no callback reaches the view.
        if (TextUtils.isEmpty(url)) return;
        MediaPlayer p = new MediaPlayer();
        p.setOnPreparedListener(this);
        p.setOnCompletionListener(this);
        p.setOnErrorListener(this);
        try {
            p.setDataSource(url);
            // With no surface yet, surfaceCreated attaches the display later.
            if (holder != null) p.setDisplay(holder);
            p.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot play " + url, e);
            p.release();
            view.onVideoError();
            return;
        }
        player = p;
        // prepared stays false until onPrepared fires for this player.
        view.onVideoPreparing();
    }

    public boolean getShouldBePlaying() {
        return shouldBePlaying;
    }

    public boolean isPlaying() {
        try {
            // prepared being true implies a non-null player, because releasePlayer clears the flag
            // before it drops the player. The catch turns a player in an illegal state into "not
            // playing".
            return prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public boolean isSeekable() {
        return getVideoLength() > 0;
    }

    public long getVideoLength() {
        // MediaPlayer reports a negative duration when none is known. That is clamped to 0, which
        // makes isSeekable false.
        return prepared ? Math.max(0, player.getDuration()) : 0;
    }

    public long getTime() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void setTime(long ms) {
        // A seek made before preparation is dropped, not queued.
        if (prepared) player.seekTo((int) ms);
    }

    /** Holds playback while the user drags the seek bar. */
    public void onSeekStart() {
        // shouldBePlaying is left as it is, so onSeekEnd knows whether to resume.
        if (isPlaying()) player.pause();
    }

    public void onSeekEnd() {
        if (shouldBePlaying) start();
    }

    /** Plays now or once prepared; without a loaded source it stays stopped. */
    public void start() {
        // With no player, the wish to play is cleared, so a later setSource does not start on its
        // own. If the player is not yet prepared, onPrepared starts it.
        shouldBePlaying = player != null;
        if (prepared && !player.isPlaying()) player.start();
        view.onPlayStateChanged();
    }

    public void pause() {
        shouldBePlaying = false;
        if (isPlaying()) player.pause();
        view.onPlayStateChanged();
    }

    public void release() {
        shouldBePlaying = false;
        releasePlayer();
        source = null;
    }

    private void releasePlayer() {
        prepared = false;
        // prepared is cleared first, so the guarded queries never reach a released player.
        if (player != null) player.release();
        player = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) return;
        prepared = true;
        // Honours a start() that came before preparation finished.
        if (shouldBePlaying) mp.start();
        view.onVideoPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) return;
        // Playback ended at the close of the video, so onSeekEnd will not restart it.
        shouldBePlaying = false;
        view.onVideoCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "error " + what + "/" + extra + " on " + source);
        if (mp == player) {
            releasePlayer();
            shouldBePlaying = false;
            view.onVideoError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder h) {
        holder = h;
        if (player != null) player.setDisplay(h);
    }

    @Override
    public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder h) {
        holder = null;
        // The player is detached from a surface that is going away, and is reattached in
        // surfaceCreated.
        if (player != null) player.setDisplay(null);
    }
}
