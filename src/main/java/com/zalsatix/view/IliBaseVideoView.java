/*
 * A base player view that drives a MultiVideoManager for the current LiveStream, while subclasses
 * draw the controls through the abstract hooks. A countdown flag, set when the fragment's
 * countDownToScheduledStartTime returns true, keeps playback paused until setCounterValid(false),
 * a live stream or a changed URL clears it. onUpdate switches the source when the video URL
 * changes, and the MultiVideoManager callbacks refresh the progress bar, the seek views and the
 * pause button. activityPaused stops these paths from starting playback while the host is paused.
 */
package com.zalsatix.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalsatix.eventbrowser.IliApplication;
import com.zalsatix.eventbrowser.chat.FloatingChatFragment;
import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;
import com.zalsatix.model.LiveStream;

import java.util.Locale;

/**
 * The player: owns a MultiVideoManager and drives the subclass's controllers (the abstract hooks)
 * as playback goes.
 */
public abstract class IliBaseVideoView extends FrameLayout {

    protected LiveStream liveStream;
    protected LiveStreamFragment liveStreamFragment;
    protected FloatingChatFragment chatFragment;
    protected MultiVideoManager mMultiVideoManager;
    protected boolean controllersShown;
    protected boolean lockFullScreen;
    protected boolean lock;
    protected int timeOut = 3000;
    protected Handler mHandler;
    protected Runnable mRunnable;

    /**
     * True while a countdown is shown; during that time startVideo only pauses.
     */
    private boolean counterValid;
    /**
     * Set through setCallingActivityStateOnPause; while it is true, onUpdate and setCounterValid
     * do not start playback.
     */
    private boolean activityPaused;
    // Refreshes the seek views once a second while playing.
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Any queued tick is dropped first, so at most one is pending however often
            // onPlayStateChanged runs this.
            removeCallbacks(this);
            updateSeekbarTiming();
            // After a pause, one last refresh runs and the loop stops until the next play-state
            // change.
            if (isPlaying()) postDelayed(this, 1000);
        }
    };

    public IliBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMultiVideoManager = new MultiVideoManager(this);
        // Called during construction, before any subclass field initializers have run.
        initializeControllerHandler();
    }

    // Hooks the views implement.
    public abstract ViewGroup getMediaControllers();
    public abstract ImageView getDragVideo();
    public abstract void nameController(LiveStream stream);
    public abstract void showControllersWithAutoHide();
    public abstract void initializeControllerHandler();
    public abstract void bringControllersToFront();
    public abstract void showNonStaticControllers(boolean show);
    public abstract void updateSeekViews(boolean enable);
    public abstract void initializeControllers();
    public abstract void initializeControllerListeners();
    public abstract void updateSeekbarTiming();
    public abstract void updatePauseButtonLayout(boolean toPause);
    public abstract void refreshPauseStartButton();
    public abstract void showProgressBar(boolean show);

    public void showLiveLogo(boolean show) {
    }

    public boolean isPortraitFullScreen() {
        return IliApplication.getInstance().getPreferencesManager().isPortraitFullScreen();
    }

    public boolean isLiveStreamLive() {
        return liveStream != null && liveStream.isLive();
    }

    /** "H:MM:SS" with hours, else "MM:SS". */
    public String formatTime(int ms, boolean hours) {
        // Negative values clamp to 0 and milliseconds truncate: 3725000 ms gives "1:02:05" with
        // hours and "62:05" without.
        int s = Math.max(ms, 0) / 1000;
        return hours ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** Drops the pending auto-hide of the controllers. */
    public void removeCallbacks() {
        if (mHandler != null && mRunnable != null) mHandler.removeCallbacks(mRunnable);
        lock = false;
    }

    /**
     * Plays the stream's video, unless a countdown to its scheduled start is (or now gets) shown.
     */
    public void startVideo() {
        if (liveStream == null || mMultiVideoManager == null) return;
        // When the stream is not live, the fragment decides whether to count down; if it does, the
        // flag is set and the timer shown, so the step below pauses instead of playing.
        if (!counterValid && !isLiveStreamLive() && liveStreamFragment != null
                && liveStreamFragment.countDownToScheduledStartTime(liveStream)) {
            counterValid = true;
            liveStreamFragment.showCountDownTimer(true);
        }
        if (counterValid) {
            mMultiVideoManager.pause();
            return;
        }
        mMultiVideoManager.setSource(liveStream.getVideoUrl());
        mMultiVideoManager.start();
    }

    public void pauseVideo() {
        if (mMultiVideoManager != null) mMultiVideoManager.pause();
    }

    public boolean isPlaying() {
        return mMultiVideoManager != null && mMultiVideoManager.isPlaying();
    }

    public void exitStream() {
        Context c = getContext();
        // Unwraps context wrappers until an Activity turns up; if none is found, nothing is
        // finished.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) ((Activity) c).finish();
    }

    public void setLiveStreamFragment(LiveStreamFragment liveStreamFragment) {
        this.liveStreamFragment = liveStreamFragment;
    }

    public void setLiveStream(LiveStream liveStream) {
        // The hook runs before the field changes, so it gets the new stream as its argument while
        // liveStream still holds the old one.
        nameController(liveStream);
        this.liveStream = liveStream;
        showLiveLogo(liveStream != null && liveStream.isLive());
    }

    public void setCallingActivityStateOnPause(boolean paused) {
        activityPaused = paused;
    }

    public void onActivityResume() {
        // Only the button is refreshed; playback does not restart on resume.
        refreshPauseStartButton();
    }

    public void onActivityPause() {
        pauseVideo();
    }

    public void destroyThisVideo() {
        removeCallbacks();
        // The auto-hide and the ticker are both removed before release, so no queued tick reaches
        // the released manager.
        removeCallbacks(ticker);
        if (mMultiVideoManager != null) mMultiVideoManager.release();
    }

    public void adapterInitialized() {
        bringControllersToFront();
    }

    /** Takes the polled (or a tile's) stream; a changed video URL switches the source. */
    public void onUpdate(LiveStream stream) {
        if (stream == null) return;
        // Two null URLs count as equal, and the first stream always counts as a switch.
        boolean switched = liveStream == null || !TextUtils.equals(stream.getVideoUrl(), liveStream.getVideoUrl());
        setLiveStream(stream);
        // With the same URL, only the countdown is settled: a stream that turns live during a
        // countdown calls setCounterValid(false), which hides the timer and starts playback.
        if (!switched) {
            // Gone live before the countdown ended.
            if (counterValid && isLiveStreamLive()) setCounterValid(false);
            return;
        }
        // A new source drops any countdown, so startVideo checks again for the new stream.
        if (counterValid) {
            counterValid = false;
            if (liveStreamFragment != null) liveStreamFragment.showCountDownTimer(false);
        }
        // The old source is released before startVideo sets the new one; while the host is paused,
        // playback waits.
        mMultiVideoManager.release();
        if (!activityPaused) startVideo();
    }

    /** false: the countdown is over (or dropped), so the video may start. */
    public void setCounterValid(boolean valid) {
        // true only records the flag; false also hides the timer and plays unless the host is
        // paused.
        counterValid = valid;
        if (valid) return;
        if (liveStreamFragment != null) liveStreamFragment.showCountDownTimer(false);
        if (!activityPaused) startVideo();
    }

    // Callbacks from MultiVideoManager.

    void onVideoPreparing() {
        showProgressBar(true);
    }

    void onVideoPrepared() {
        showProgressBar(false);
        // The seek views follow the source's seekability, and the non-static controls come back
        // only if the controllers were showing.
        updateSeekViews(mMultiVideoManager.isSeekable());
        if (controllersShown) showNonStaticControllers(true);
        onPlayStateChanged();
    }

    void onPlayStateChanged() {
        refreshPauseStartButton();
        // Restarts the one-second ticker; if playback has stopped, it refreshes once and stops.
        ticker.run();
    }

    void onVideoError() {
        showProgressBar(false);
        refreshPauseStartButton();
    }

    /** A tile's video (a vimeoId other than the fragment's stream's) goes back to the stream. */
    void onVideoCompleted() {
        refreshPauseStartButton();
        if (liveStreamFragment == null || liveStream == null || liveStream.getVimeoId() == null) return;
        LiveStream own = liveStreamFragment.getLiveStream();
        // The fragment resets the video when its own stream is null or has another vimeoId, for
        // example when tile "a" ends while the fragment's stream is "b".
        if (own == null || !liveStream.getVimeoId().equals(own.getVimeoId())) {
            liveStreamFragment.resetVideo();
        }
    }
}
