/*
 * Base class for Robolectric tests that run the live stream screen against a local stub server.
 * Before each test a new server starts and its address is written to the serverUrl preference, and
 * after each test the server stops. The static helpers write preferences, launch the activity, run
 * the main looper until background answers arrive, lay out and tap views, and fetch the stream
 * fragment once it exists. Network answers arrive on other threads and are posted back, so after
 * any action whose result comes from the server, tests call waitFor or idle the looper.
 */
package com.zalsatix.eventbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;
import com.zalsatix.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * The host's part for tests: a stub server on a free local port, the server setting pointed at
 * it, and the launcher started as Android would.
 */
public abstract class AppHost {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back.
        server = new StubServer(0);
        server.start();
        // Written before any launch, so the app reads this server's address.
        setting("serverUrl", "http://localhost:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).edit();
        // Only Boolean and String values are handled; any other type fails the String cast.
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        // commit writes synchronously, so code run right after sees the value.
        editor.commit();
    }

    public static ActivityController<LiveStreamActivity> launch(String streamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class);
        if (streamId != null) intent.putExtra("streamId", streamId);
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time. The condition is checked after each idle, so
        // waitFor(() -> true) just drains the looper once.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A layout pass of the window at the screen's size. */
    public static void layOut(View window) {
        DisplayMetrics m = window.getResources().getDisplayMetrics();
        // ORing EXACTLY with the size builds the same spec that makeMeasureSpec would.
        window.measure(View.MeasureSpec.EXACTLY | m.widthPixels, View.MeasureSpec.EXACTLY | m.heightPixels);
        window.layout(0, 0, m.widthPixels, m.heightPixels);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After a layout pass, a finger's tap through the window at the view's centre. */
    public static void press(View v) {
        // Lays out first so the view's position and size are real; otherwise the tap would land at
        // 0,0.
        layOut(v.getRootView());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static LiveStreamFragment fragmentOf(ActivityController<LiveStreamActivity> controller) {
        // The fragment is added only after the stream request answers, so the test waits for it.
        // The extra idle lets its view settle.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (LiveStreamFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
    }
}
