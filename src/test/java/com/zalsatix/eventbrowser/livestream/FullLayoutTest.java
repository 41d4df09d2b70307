/*
 * Tests of stream "2" in full layout, where the player fills the screen and the chat sits beside
 * it instead of on paged tabs. They also cover the buttons around the player: cancel, go live for
 * streamers, report abuse and share, plus the viewer count of stream "1". Each test opens the
 * activity through open with the isStreamer extra. open waits until the fragment has built its
 * adapter, which means the stream has been fetched and applied.
 */
package com.zalsatix.eventbrowser.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.zalsatix.eventbrowser.AppHost;
import com.zalsatix.eventbrowser.LiveStreamActivity;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.eventbrowser.chat.InAppStreamingFloatingChatFragment;
import com.zalsatix.model.LiveStream;
import com.zalsatix.model.jsonobjects.InAppStreamDetails;
import com.zalsatix.network.NetworkResponseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class FullLayoutTest extends AppHost {

    private LiveStreamFragment open(String streamId, boolean isStreamer) {
        // isStreamer decides whether the go-live button shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveStreamActivity.class)
                .putExtra("streamId", streamId).putExtra("isStreamer", isStreamer);
        LiveStreamFragment fragment = fragmentOf(Robolectric.buildActivity(LiveStreamActivity.class, intent).setup());
        // The adapter exists only once the stream has been fetched and applied.
        waitFor(() -> fragment.getLiveStreamAdapter() != null);
        return fragment;
    }

    @Test
    public void fullLayoutShowsThePlayerWithTheChatBeside() {
        LiveStreamFragment fragment = open("2", false);
        View view = fragment.getView();
        // Full layout has no paged area, and the floating chat fragment sits in its own container.
        assertEquals(View.GONE, view.findViewById(R.id.second_view_container).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.fullViewChat).getVisibility());
        assertTrue(fragment.getChildFragmentManager().findFragmentById(R.id.fullViewChat) instanceof InAppStreamingFloatingChatFragment);
        press(view.findViewById(R.id.cancelStream));
        // Cancel finishes the activity.
        assertTrue(fragment.requireActivity().isFinishing());
    }

    @Test
    public void buttonsFollowTheStreamerAndTheReportUrl() {
        View view = open("2", false).getView();
        // A viewer gets no go-live button, while the report button of stream 2 shows.
        assertEquals(View.GONE, view.findViewById(R.id.goLiveStreaming).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.reportAbuse).getVisibility());
        LiveStreamFragment streamer = open("2", true);
        assertEquals(View.VISIBLE, streamer.getView().findViewById(R.id.goLiveStreaming).getVisibility());
        // A stream object with only an id and fullLayout replaces the fetched one. The report
        // button is then hidden but keeps its space.
        streamer.videoView.setLiveStream(new Gson().fromJson("{\"id\":\"2\",\"fullLayout\":true}", LiveStream.class));
        assertEquals(View.INVISIBLE, streamer.getView().findViewById(R.id.reportAbuse).getVisibility());
    }

    @Test
    public void reportAbuseShowsTheReportPage() {
        press(open("2", false).getView().findViewById(R.id.reportAbuse));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report page for stream 2 is loaded into the dialog's WebView.
        assertEquals("http://localhost/report/2", shadowOf((WebView) dialog.findViewById(R.id.webViewAlert)).getLastLoadedUrl());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button closes the dialog. Dismissal may be posted, so the test waits for
        // it.
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void goLiveOpensInAppStreamingWithItsDetails() {
        LiveStreamFragment fragment = open("2", true);
        press(fragment.getView().findViewById(R.id.goLiveStreaming));
        Intent intent = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(InAppStreamingActivity.class.getName(), intent.getComponent().getClassName());
        // The started activity carries the same chat node the adapter holds, compared with equals.
        assertEquals(fragment.getLiveStreamAdapter().getChatNodeInAdapter(), intent.getSerializableExtra("chatNode"));
        InAppStreamingActivity streaming = Robolectric.buildActivity(InAppStreamingActivity.class, intent).setup().get();
        assertNotNull(streaming.getFloatingChatFragment());
        AtomicReference<Object> answer = new AtomicReference<>();
        // Details arrive asynchronously through the handler. The reference then holds either the
        // details or the string "error".
        streaming.getStreamingDetail(handler(answer));
        waitFor(() -> answer.get() != null);
        assertEquals("2", ((InAppStreamDetails) answer.get()).getStreamId());
        // An unknown stream id makes the request fail, which reaches handleCommonErrorBehaviour.
        streaming.setStreamId("404");
        answer.set(null);
        streaming.getStreamingDetail(handler(answer));
        waitFor(() -> "error".equals(answer.get()));
    }

    @Test
    public void viewersFollowThePollAndShareSendsTheLink() {
        LiveStreamFragment fragment = open("1", false);
        TextView viewers = fragment.getView().findViewById(R.id.viewersCount);
        // The first automatic poll reports one viewer.
        waitFor(() -> "1 watching".contentEquals(viewers.getText()));
        fragment.sendPresence(fragment.getLiveStream());
        // A manual presence send adds a second hit for stream 1.
        waitFor(() -> server.getViewHits("1") == 2);
        fragment.handleGetLiveStream();
        // A refetch shows the new count.
        waitFor(() -> "2 watching".contentEquals(viewers.getText()));
        press(fragment.getView().findViewById(R.id.share));
        // Share starts a chooser, and the ACTION_SEND intent travels inside its EXTRA_INTENT.
        Intent send = shadowOf(fragment.requireActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://localhost/share/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static NetworkResponseHandler<InAppStreamDetails> handler(AtomicReference<Object> answer) {
        // Success stores the response and the common error path stores "error", which lets a test
        // tell the two apart. The queue position is ignored.
        return new NetworkResponseHandler<InAppStreamDetails>() {
            @Override
            public void onRequestAddedToQueue(int position) {
            }

            @Override
            public void onSuccess(InAppStreamDetails response) {
                answer.set(response);
            }

            @Override
            public void handleCommonErrorBehaviour() {
                answer.set("error");
            }
        };
    }
}
