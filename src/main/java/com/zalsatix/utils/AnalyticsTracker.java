/*
 * Each public method names one livestream event and passes its key-value details to track(), which
 * joins them into one line and writes it to the info log.
 */
package com.zalsatix.utils;

import android.content.Context;
import android.util.Log;

import com.zalsatix.datastructure.Node;
import com.zalsatix.model.Emoticon;
import com.zalsatix.model.LiveStream;

/**
 * Forms each analytics event and logs it: the analytics service is not part of this app.
 */
public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public void trackLivestreamView(Context context, LiveStream liveStream) {
        track("livestream_view", "stream", liveStream.getId(), "name", liveStream.getName());
    }

    public void trackLivestreamGiftOpen(Context context, LiveStream liveStream) {
        track("livestream_gift_open", "stream", liveStream.getId());
    }

    public void trackLivestreamGiftSend(Context context, LiveStream liveStream, Emoticon emoticon, int count) {
        track("livestream_gift_send", "stream", liveStream.getId(), "gift", emoticon.getName(), "count", count);
    }

    public void trackLivestreamGiftDismiss(Context context, LiveStream liveStream, Emoticon emoticon, int count) {
        track("livestream_gift_dismiss", "stream", liveStream.getId(), "gift", emoticon.getName(), "count", count);
    }

    public void trackLivestreamChildPageView(Context context, LiveStream liveStream, int position, Node pageNode, String pageTitle) {
        // A null page node logs page=null instead of failing.
        track("livestream_child_page_view", "stream", liveStream.getId(), "position", position,
                "page", pageNode == null ? null : pageNode.getId(), "title", pageTitle);
    }

    /**
     * keyValues alternate names and values.
     */
    private void track(String event, Object... keyValues) {
        StringBuilder text = new StringBuilder(event);
        // Keys and values are read in pairs, and an odd trailing key is dropped: track("e", "a",
        // 1, "b") logs "e a=1". Null values print as "null".
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            text.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        // For example, trackLivestreamView logs "livestream_view stream=<id> name=<name>".
        Log.i(TAG, text.toString());
    }
}
