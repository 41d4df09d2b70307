package com.zalsatix.eventbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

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
        server = new StubServer(0);
        server.start();
        setting("serverUrl", "http://localhost:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else editor.putString(key, (String) value);
        editor.commit();
    }

    public static ActivityController<LiveStreamActivity> launch(String streamId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class);
        if (streamId != null) intent.putExtra("streamId", streamId);
        return Robolectric.buildActivity(LiveStreamActivity.class, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds (requests answer on other threads).
     */
    public static void waitFor(BooleanSupplier condition) {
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

    public static LiveStreamFragment fragmentOf(ActivityController<LiveStreamActivity> controller) {
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (LiveStreamFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
    }
}
