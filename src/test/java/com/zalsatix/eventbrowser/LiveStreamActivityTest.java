/*
 * Launch tests of LiveStreamActivity against the stub server. A known stream opens its fragment
 * and is counted once. The streamId preference is used when no extra is given. An unknown stream
 * shows only the not-found message.
 */
package com.zalsatix.eventbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveStreamActivityTest extends AppHost {

    @Test
    public void opensTheStreamAndCountsTheView() {
        LiveStreamFragment fragment = fragmentOf(launch("1"));
        assertEquals("Main stage", ((TextView) fragment.getView().findViewById(R.id.channelName)).getText().toString());
        // The view is counted by a separate request, so the test waits for its hit.
        waitFor(() -> server.getViewHits("1") == 1);
        // Exactly one analytics line must exist for the view, so the event is not sent twice.
        assertEquals(1, ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .filter(log -> log.msg.startsWith("livestream_view stream=1")).count());
    }

    @Test
    public void withoutAnExtraTheSettingNamesTheStream() {
        setting("streamId", "2");
        assertEquals("2", fragmentOf(launch(null)).getLiveStream().getId());
    }

    @Test
    public void anUnknownStreamShowsAnErrorAndNoStream() {
        ActivityController<LiveStreamActivity> controller = launch("404");
        TextView message = controller.get().findViewById(R.id.message);
        String error = controller.get().getString(R.string.streamNotFound);
        // The message is filled in after the failed lookup answers, and no fragment is ever added.
        waitFor(() -> error.contentEquals(message.getText()));
        assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container));
    }
}
