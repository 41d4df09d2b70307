/*
 * Robolectric tests that drive the live stream screen opened for stream "1" and check its video
 * view through the shadow of the media player it creates. Each test first registers one-hour media
 * for three URLs so that preparing a player succeeds, then waits until the fragment's adapter is
 * set before it reads the view. Time moves only when idle advances the main looper, so delayed
 * hides, countdown ticks and playback progress run only there.
 */
package com.zalsatix.eventbrowser.livestream;

import static android.view.MotionEvent.*;
import static android.view.View.*;
import static com.zalsatix.eventbrowser.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.view.View;
import android.widget.*;

import com.google.gson.Gson;
import com.zalsatix.eventbrowser.*;
import com.zalsatix.model.LiveStream;
import com.zalsatix.view.IliBaseVideoView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppHost {
    /**
     * The %s takes a stream name, and both source and stream use this format, so a URL given to
     * the player matches the DataSource registered in open.
     */
    static final String URL = "http://localhost/%s.mp4";
    ActivityController<LiveStreamActivity> c;
    LiveStreamFragment f;
    IliBaseVideoView v;
    ShadowMediaPlayer p; // the last made

    @Before
    public void open() {
        // This must be set before launch, because the player is made during setup; the listener
        // keeps p on the newest shadow, so after a source switch p points at the new player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> p = shadow);
        for (String s : new String[]{"stream1", "stream2", "backstage"})
            ShadowMediaPlayer.addMediaInfo(source(s), new ShadowMediaPlayer.MediaInfo(3_600_000, 100));
        f = fragmentOf(c = launch("1"));
        waitFor(() -> f.getLiveStreamAdapter() != null);
        v = f.videoView;
    }

    static DataSource source(String name) {
        return DataSource.toDataSource(String.format(URL, name));
    }

    static void idle(long ms) {
        // Runs every task posted to the paused main looper that falls due within ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    View view(int id) {
        return c.get().findViewById(id);
    }

    int vis(int id) {
        return view(id).getVisibility();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    int height() {
        return v.getLayoutParams().height;
    }

    static LiveStream stream(String url, String json) {
        return new Gson().fromJson("{videoUrl:'" + String.format(URL, url) + "'," + json + "}", LiveStream.class);
    }

    static void touch(View to, float y, int... actions) {
        // Each action is sent as its own MotionEvent at the view's horizontal centre and the given
        // y, with zero down and event times.
        for (int a : actions) to.dispatchTouchEvent(obtain(0, 0, a, to.getWidth() / 2f, y, 0));
    }

    void tap() {
        touch(v, 260, ACTION_DOWN, ACTION_UP); // below the play button
        idle(350);
    }

    @Test
    public void playsPausesAndReleases() {
        idle(200);
        assertTrue(v.isPlaying());
        c.pause();
        assertFalse(v.isPlaying());
        c.resume();
        idle(200);
        assertTrue(v.isPlaying());
        c.pause().stop().destroy();
        // After destroy the shadow player must have been released, which Robolectric records as
        // END.
        assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void controls() {
        assertEquals(VISIBLE, vis(progressBar_loadVideo));
        assertEquals(VISIBLE, vis(liveLogo));
        idle(200);
        view(muteUnmute).performClick(); // unmutes from 0
        assertEquals(7, c.get().getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        tap();
        assertEquals(VISIBLE, vis(playPauseLayout));
        idle(3000);
        // The controls shown by the tap hide themselves within 3000 ms.
        assertEquals(INVISIBLE, vis(playPauseLayout));
        tap(); // show, hide and show again before the first auto-hide is due
        tap();
        tap();
        // Three taps take 1050 ms of looper time, which is less than the 3000 ms auto-hide delay.
        assertEquals(VISIBLE, vis(playPauseLayout));
        view(playPauseLayout).performClick();
        assertFalse(v.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) view(playPause)).getDrawable()).getCreatedFromResId());
        press(view(exitStream));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void fullScreen() {
        int portrait = height();
        // The portrait height is the screen width times 9/16; a 320 px wide screen gives 180.
        assertEquals(c.get().getScreenDimensions().x * 9 / 16, portrait);
        view(fullSmallScreen).performClick();
        assertEquals(0, c.get().getRequestedOrientation()); // landscape
        RuntimeEnvironment.setQualifiers("+land");
        // Robolectric does not rotate on request, so the test sets the qualifiers and delivers the
        // configuration change itself.
        c.configurationChange();
        assertEquals(INVISIBLE, vis(drag_video));
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(VISIBLE, vis(drag_video));
        assertEquals(portrait, height());
        setting("portraitFullScreen", true);
        view(fullSmallScreen).performClick();
        assertEquals(-1, height()); // MATCH_PARENT
        view(fullSmallScreen).performClick();
        assertEquals(portrait, height());
    }

    @Test
    public void dragResizes() {
        touch(view(drag_video), 300, ACTION_DOWN, ACTION_MOVE);
        // With no clamp reached, the height follows the touch y exactly.
        assertEquals(300, height());
    }

    @Test
    public void countdownHoldsTheVideo() throws Exception {
        // Ticks go by the looper's clock, the start by the wall clock.
        v.setLiveStream(stream("stream1", "scheduledStartTime:" + (System.currentTimeMillis() + 2500)));
        v.startVideo();
        idle(200);
        assertEquals(VISIBLE, vis(counter_livestream));
        assertFalse(v.isPlaying());
        // Only idle would leave the wall clock short of the scheduled start; both are advanced by
        // 2500 ms.
        Thread.sleep(2500);
        idle(2500);
        assertEquals(GONE, vis(counter_livestream));
        assertTrue(v.isPlaying());
    }

    @Test
    public void sourceSwitches() {
        v.onUpdate(stream("stream2", "live:true"));
        assertEquals(source("stream2"), p.getDataSource());
        f.handleGetLiveStream();
        // The switch back may finish later, so the check polls for it.
        waitFor(() -> source("stream1").equals(p.getDataSource()));
        f.onClickStreamListener(stream("backstage", "id:v102,vimeoId:7"));
        idle(200);
        tap();
        // The one-hour duration from open is shown as 1:00:00.
        assertEquals("1:00:00", text(seekVideoLength));
        touch(view(seekBar), 0, ACTION_DOWN, ACTION_MOVE);
        idle(1500);
        touch(view(seekBar), 0, ACTION_UP);
        idle(1000);
        // The seek bar is touched at its centre, which is half of 3,600,000 ms, so 1,800,000 ms
        // (0:30:00); 1000 ms of playback then gives 0:30:01.
        assertEquals("0:30:01", text(seekCurrentTime));
        // Idling for a full hour runs the backstage video to its end, after which the player must
        // be back on stream1 and playing.
        idle(3_600_000);
        assertEquals(source("stream1"), p.getDataSource());
        assertTrue(v.isPlaying());
    }

    @Test
    public void rules() {
        // No second hide is posted while one is pending.
        v.showControllersWithAutoHide();
        idle(2000);
        v.showControllersWithAutoHide();
        idle(1000);
        v.showNonStaticControllers(true);
        idle(3000);
        // The first hide falls due at 3000 ms. Had the call at 2000 ms posted its own hide, it
        // would run at 5000 ms and hide the controls shown at 3000 ms, so this check at 6000 ms
        // would fail.
        assertEquals(VISIBLE, vis(playPauseLayout));
        assertEquals("59:59", v.formatTime(3_599_999, false));
        // 3,599,999 ms truncates to 59:59. 93,784,000 ms is 26 h 3 m 4 s, and the true argument
        // adds the hours field.
        assertEquals("26:03:04", v.formatTime(93_784_000, true));
        // Drags stay within 20%..98% of the screen.
        int h = c.get().getResources().getDisplayMetrics().heightPixels;
        touch(view(drag_video), 0, ACTION_MOVE);
        // A touch at y 0 is raised to a fifth of the screen height and a touch at y h is lowered
        // to 98% of it.
        assertEquals(h / 5, height());
        touch(view(drag_video), h, ACTION_MOVE);
        assertEquals(h * 98 / 100, height());
        f.setCounterToNextLive(93_784_500);
        idle(0);
        // 93,784,500 ms is 1 day 2 h 3 min 4.5 s, so the four fields read 1, 2, 3 and 4.
        assertEquals("1234", text(days) + text(hours) + text(minutes) + text(seconds));
    }
}
