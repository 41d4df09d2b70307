/*
 * Tests of the paged area below the player of stream "1". They cover the tab strip and its
 * colours, page visits, tiles that open over the pages or get their own tab, squares that open a
 * page, right-to-left order, and rebuilds after a poll. Tests edit the stub server's stream JSON
 * before open, or before poll to see a rebuild. open stops the fragment's timer, so a rebuild
 * happens only when poll fetches by hand. c, f and p hold the activity controller, the fragment
 * and the pager from the latest open.
 */
package com.zalsatix.eventbrowser.livestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zalsatix.datastructure.Node;
import com.zalsatix.eventbrowser.*;
import com.zalsatix.eventbrowser.tiledetail.TileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest extends AppHost {

    private ActivityController<LiveStreamActivity> c;
    private LiveStreamFragment f;
    private ViewPager p;

    // The poll is stopped (tests poll by hand); the layout pass makes the pages.
    private void open(String id) {
        c = launch(id);
        f = fragmentOf(c);
        waitFor(() -> a() != null);
        // Stopped once the adapter exists, so later fetches happen only through poll.
        f.stopTimer();
        p = f.getView().findViewById(R.id.second_view);
        // The pager creates its pages only during layout.
        layOut(c.get().getWindow().getDecorView());
        waitFor(() -> true);
    }

    private void poll() {
        int hits = server.getViewHits("1");
        f.handleGetLiveStream();
        f.sendPresence(f.getLiveStream()); // counted after the fetch answered
        // A rise in hits shows the round trip is done, and the final idle lets the rebuild be
        // posted.
        waitFor(() -> server.getViewHits("1") > hits);
        waitFor(() -> true);
    }

    private LiveStreamAdapter a() {
        return f.getLiveStreamAdapter();
    }

    private JsonObject stream() {
        return server.getStream("1").getAsJsonObject("model");
    }

    private JsonObject tile(int i) {
        // Tiles of the first child in stream 1's JSON on the server, so edits here change the next
        // fetch.
        return server.getStream("1").getAsJsonArray("children").get(0).getAsJsonObject()
                .getAsJsonObject("model").getAsJsonArray("tiles").get(i).getAsJsonObject();
    }

    private ListView list(int page) {
        // The root view of each page fragment is a ListView.
        return (ListView) a().getFragmentInstanceAt(page).getView();
    }

    // The tabs (the marked one starred) and the page in view, or the bar, mark and text colours.
    private String tabs(boolean colours) {
        // strip is the tab layout's only child and holds one TextView per tab.
        ViewGroup bar = f.getView().findViewById(R.id.stream_sliding_tabs), strip = (ViewGroup) bar.getChildAt(0);
        TextView t = (TextView) strip.getChildAt(p.getCurrentItem());
        // With the defaults this gives "ff000000 ff33b5e5 ffffffff": a black bar, the marked tab
        // on the first indicator colour, and white text.
        if (colours) return hex(bar) + hex(t) + Integer.toHexString(t.getCurrentTextColor());
        String s = "";
        for (int i = 0; i < strip.getChildCount(); i++)
            s += ((TextView) strip.getChildAt(i)).getText() + (strip.getChildAt(i).isSelected() ? "*|" : "|");
        // For example "Chat*|Schedule|Line-up|About|0", ending with the pager's current item.
        return s + p.getCurrentItem();
    }

    private static String hex(View v) {
        // Assumes every background is a ColorDrawable, which setBackgroundColor creates.
        return Integer.toHexString(((ColorDrawable) v.getBackground()).getColor()) + " ";
    }

    @Test
    public void tabsFollowTheStreamStaticOnceFullLayoutChatOnly() {
        // Empty or missing navigation colours fall back to the tab strip's defaults.
        stream().addProperty("isStatic", true);
        stream().addProperty("navBgColor", "");
        stream().remove("navLineColor");
        open("1");
        // A pause and resume leave the tabs unchanged.
        c.pause().resume();
        assertEquals("Chat*|Schedule|Line-up|About|0", tabs(false));
        assertEquals(f.getView().findViewById(R.id.stream_sliding_tabs).getBottom(), p.getTop()); // tabs above the pages
        assertEquals("ff000000 ff33b5e5 ffffffff", tabs(true));
        open("2");
        // Stream 2 is in full layout, so the adapter holds only the chat page and the pager gets
        // no adapter.
        assertEquals(1, a().getCount());
        assertNotNull(a().getChatNodeInAdapter());
        assertNull(p.getAdapter());
    }

    @Test
    public void visitingAPageMarksItLogsItAndFocusesItsTile() {
        open("1");
        // Page 2, the Line-up tab, holds a tile fragment.
        p.setCurrentItem(2, false);
        TileFragment tile = (TileFragment) a().getCurrentFragment();
        assertTrue(tile.isTileFocused());
        // The visit is stored under "Tile/" followed by the page id.
        assertTrue(c.get().getSharedPreferences("visited", 0).getBoolean("Tile/tile-103", false));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(l ->
                l.msg.equals("livestream_child_page_view stream=1 position=2 page=tile-103 title=Line-up")));
        p.setCurrentItem(3, false);
        // Leaving the page unfocuses its tile.
        assertFalse(tile.isTileFocused());
    }

    @Test
    public void aTileOpensOverThePagesAndHandsItsVideoToThePlayer() {
        open("1");
        // Item 1 of the Schedule list opens its tile in fragment_container, over the pages.
        list(1).performItemClick(null, 1, 0);
        FragmentManager fm = f.getChildFragmentManager();
        waitFor(() -> fm.findFragmentById(R.id.fragment_container) != null);
        fm.findFragmentById(R.id.fragment_container).getView().findViewById(R.id.tile_play).performClick();
        // Playing the tile hands its video to the player, which then shows the tile's channel
        // name.
        assertEquals("Backstage", ((TextView) f.getView().findViewById(R.id.channelName)).getText().toString());
        // Back pops the tile fragment.
        c.get().getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> fm.findFragmentById(R.id.fragment_container) == null);
    }

    @Test
    public void aSquareOpensItsPageAndAnEmptyLinkNothing() {
        open("1");
        // Page 3 is About, and its first square opens PageActivity with node "21".
        list(3).performItemClick(null, 0, 0);
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("21", ((Node) i.getSerializableExtra("node")).getId());
        // The second square has an empty link, so no activity starts.
        list(3).performItemClick(null, 1, 0);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void newTabTilesMoveToTheirOwnPages() {
        // The flag gives tile 1 its own tab after Schedule, and Schedule keeps one item.
        tile(1).addProperty("newtab", true); // two in a row
        open("1");
        assertEquals("Chat*|Schedule|Backstage|Line-up|About|0", tabs(false));
        assertEquals(1, list(1).getCount());
        tile(0).addProperty("newtab", true);
        // With tile 0 flagged too, the next rebuild gives it a tab, and Schedule's tab no longer
        // appears.
        poll();
        assertEquals("Chat*|Opening|Backstage|Line-up|About|0", tabs(false));
    }

    @Test
    public void rightToLeftMirrorsThePagesAndTheDefaultTab() {
        // A default tab index of 1 marks Schedule and opens page 1.
        stream().addProperty("defaultTabIndex", 1);
        open("1");
        assertEquals("Chat|Schedule*|Line-up|About|1", tabs(false));
        // Stream 1's own navigation colours.
        assertEquals("ff202020 ffff4081 ffffffff", tabs(true));
        RuntimeEnvironment.setQualifiers("+ldrtl"); // plain "ldrtl" yields to en-US's ltr
        open("1");
        // In right-to-left the tab order is reversed, so Schedule stays marked but moves to index
        // 2.
        assertEquals("About|Line-up|Schedule*|Chat|2", tabs(false));
    }

    @Test
    public void aRebuildKeepsThePageInView() {
        open("1");
        p.setCurrentItem(3, false);
        Object about = a().getCurrentFragment();
        // After the rebuild only Chat and About remain. The About page stays in view, now at index
        // 1, and keeps its fragment instance.
        stream().getAsJsonArray("squares").remove(0);
        poll();
        assertEquals("Chat|About*|1", tabs(false));
        assertSame(about, a().getCurrentFragment());
    }

    @Test
    public void aRebuildDuringASwipeWaitsForThePageSelection() {
        open("1");
        // While a drag is in progress the rebuild waits, so the tabs still include Chat.
        p.beginFakeDrag();
        stream().addProperty("chat", false);
        poll();
        assertEquals("Chat*|Schedule|Line-up|About|0", tabs(false));
        // Dragging left by 300 pixels moves toward the next page. Ending the drag selects a page,
        // and the waiting rebuild then removes Chat and marks Schedule at index 0.
        p.fakeDragBy(-300);
        p.endFakeDrag();
        waitFor(() -> true);
        assertEquals("Schedule*|Line-up|About|0", tabs(false));
    }
}
