/*
 * Tests of the chat page and the gift flow of stream "1" with user "ann" signed in. They cover
 * chat messages and likes, and the emoticon panel toggled by the gift button. They also cover the
 * buy dialog with its currency name, count and total, sending a gift against the stub server's
 * credits, and the floating chat in landscape. Small helpers read texts, check analytics log
 * lines, advance the main looper's clock, tap the gift button and pick an emoticon. f holds the
 * fragment that chat opened, and the helpers read it.
 */
package com.zalsatix.eventbrowser.livestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.*;
import android.widget.*;

import com.zalsatix.eventbrowser.AppHost;
import com.zalsatix.eventbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest extends AppHost {
    LiveStreamFragment f;

    /** Stream 1, ann signed in, laid out: the chat page. */
    View chat() {
        // Set before launch so the fragment starts signed in.
        setting("signedInUser", "ann");
        f = fragmentOf(launch("1"));
        waitFor(() -> f.getLiveStreamAdapter() != null);
        // The pager creates its pages only on layout, so the test waits for the current page
        // fragment after it.
        layOut(f.getActivity().getWindow().getDecorView());
        waitFor(() -> f.getLiveStreamAdapter().getCurrentFragment() != null);
        return f.getLiveStreamAdapter().getCurrentFragment().getView();
    }

    /** A TextView's text, or a list's lines. */
    static String text(View v, int id) {
        // An id of 0 reads v itself, which is how the recursion visits each child.
        if (id != 0) v = v.findViewById(id);
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        // Each child's text is followed by a newline, so a list of "Heart: 5" and "Star: 20" gives
        // "Heart: 5\nStar: 20\n".
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i), 0) + "\n";
        return s;
    }

    static boolean logged(String event) {
        // The match is exact, so a line with extra fields does not count.
        return ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(l -> l.msg.equals(event));
    }

    static void idle(int ms) {
        // Moves the looper's clock forward by ms and runs the tasks that fall due by then, such as
        // delayed posts.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    void gift(View chat) {
        press(chat.findViewById(R.id.chat_gift));
        // Lets work posted up to 400 ms ahead run before the panel is checked.
        idle(400);
    }

    /** Taps emoticon i of the open panel: the buy dialog. */
    View pick(int i) {
        press(((ViewGroup) f.getView().findViewById(R.id.emoticons_list)).getChildAt(i));
        // Returns the most recent dialog. That is the buy dialog only if this tap opened one,
        // which rules relies on.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void chatPage() {
        View chat = chat();
        // Chat history that the stub server holds for stream 1.
        waitFor(() -> text(chat, R.id.chat_messages).equals("host: Welcome to the main stage!\n"));
        assertEquals("1 chatting", text(chat, R.id.chat_chatters));
        f.sendLikeThroughChat(true);
        // true and then false give one like message and one unlike message, in that order.
        f.sendLikeThroughChat(false);
        waitFor(() -> text(chat, R.id.chat_messages).endsWith("ann: likes this video\nann: does not like this video\n"));
    }

    @Test
    public void sendGift() {
        server.addCredits("ann", 100);
        View chat = chat();
        gift(chat);
        // The panel lists each emoticon with its price: Heart 5, Star 20.
        assertEquals("Heart: 5\nStar: 20\n", text(f.getView(), R.id.emoticons_list));
        assertTrue(logged("livestream_gift_open stream=1"));
        gift(chat);
        // A second tap closes the panel and removes the list from the view.
        assertNull(f.getView().findViewById(R.id.emoticons_list));
        gift(chat);
        pick(0).findViewById(R.id.emoticons_dialog_negative_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Dismissing without buying logs a count of 0.
        assertTrue(logged("livestream_gift_dismiss stream=1 gift=Heart count=0"));
        View d = pick(1);
        // The currency name is fetched from the server after the dialog opens.
        waitFor(() -> text(d, R.id.currency_name).equals("Coins ?"));
        d.findViewById(R.id.emoticons_dialog_positive_button).performClick();
        waitFor(() -> text(chat, R.id.chat_messages).endsWith("ann: sent 1 Star\n"));
        // One Star at 20 taken from 100 leaves 80.
        assertEquals(80, server.getCredits("ann"));
        assertTrue(logged("livestream_gift_send stream=1 gift=Star count=1"));
    }

    @Test
    public void setCredits() {
        gift(chat());
        f.setCredits(42);
        assertEquals("You have 42", text(f.getView(), R.id.emoticons_coins));
    }

    @Test
    public void floatingChat() {
        // Landscape puts the floating chat panel inside the video player.
        RuntimeEnvironment.setQualifiers("+land");
        chat();
        View video = f.getView().findViewById(LiveStreamFragment.VIDEO_PLAYER_ID);
        View panel = video.findViewById(R.id.frameLayout_floatingView);
        // Negative width: the translation the panel has when it is slid in from the right edge.
        float open = -f.getResources().getDimensionPixelSize(R.dimen.floatingChatWidth);
        View toggle = video.findViewById(R.id.layout_showChat);
        // A swipe with from == to is a tap, which shows the player's controls, including the chat
        // toggle.
        swipe(video, 10, 10); // a tap shows the controls
        assertTrue(toggle.isShown());
        press(toggle);
        idle(1000);
        waitFor(() -> text(panel, R.id.chat_messages).startsWith("host:"));
        // Open: on screen at the player's right edge, at its full width; closed: out of view.
        assertEquals(-open, panel.getWidth(), 0);
        assertEquals(video.getWidth(), left(panel) + panel.getWidth());
        // A swipe to the right closes the panel, leaving its left edge at the player's right edge,
        // out of view.
        swipe(video, 10, 160);
        assertEquals(video.getWidth(), left(panel));
        // A swipe to the left opens it again, translated by the negative width to within one
        // pixel.
        swipe(video, 160, 10);
        assertEquals(open, panel.getTranslationX(), 1);
    }

    static int left(View v) {
        // Lays out first so translations and sizes show up in screen positions.
        layOut(v.getRootView());
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0];
    }

    /** Down, move, up (actions 0, 2, 1) in 20 ms; from == to is a tap. */
    static void swipe(View v, int from, int to) {
        for (int a = 0; a < 3; a++)
            v.dispatchTouchEvent(MotionEvent.obtain(0, a * 10, a == 2 ? 1 : a * 2, from + (to - from) * a / 2, 200, 0));
        idle(1000);
    }

    @Test
    public void rules() {
        View chat = chat();
        gift(chat);
        // A port other than the stub server's, so the currency name request fails and the dialog
        // falls back to "credits".
        setting("serverUrl", "http://localhost:1");
        View d = pick(1);
        waitFor(() -> text(d, R.id.currency_name).equals("credits"));
        // Restored before the purchase, so the refusal below comes from the server.
        setting("serverUrl", "http://localhost:" + server.getPort());
        // Count 3 typed in: total 3 x 20.
        var count = (TextView) ((ViewGroup) d.findViewById(R.id.emoticons_dialog_number_picker)).getChildAt(0);
        // Moving focus in and then out makes the picker take the typed value.
        count.requestFocus();
        count.setText("3");
        count.clearFocus();
        assertEquals("60", text(d, R.id.emoticons_dialog_total_value));
        // No credits: refused, the progress closes and the reason shows.
        d.findViewById(R.id.emoticons_dialog_positive_button).performClick();
        var progress = ShadowDialog.getLatestDialog();
        // Right after the click, the latest dialog is the progress dialog.
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        // Ann was given no credits in this test, and each test gets a new server, so the server
        // refuses.
        assertEquals("You do not have enough credits.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(logged("livestream_gift_dismiss stream=1 gift=Star count=3"));
        // Signed out: no buy dialog.
        setting("signedInUser", "");
        int shown = ShadowDialog.getShownDialogs().size();
        pick(0);
        // pick(0) still taps, but no dialog is added while signed out.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
