/*
 * Prints the screen the app shows for one stream, run as a test. It launches the activity on the
 * stream named by the streamId system property, "1" by default. It waits until either the stream
 * fragment is added or the message view shows something other than the loading text. It then lays
 * the window out at 1080 by 1920 pixels, prints each visible text, and tears the activity down.
 */
package com.zalsatix.eventbrowser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: the stub server, then the launcher on the stream given as -DstreamId, as Android
 * would start it; prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppHost {

    @Test
    public void start() throws Exception {
        ActivityController<LiveStreamActivity> controller = launch(System.getProperty("streamId", "1"));
        // && binds tighter than ||, so the wait ends when the fragment exists, or when the message
        // is non-empty and is not the loading text, for example an error.
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.live_stream_container) != null
                || ((TextView) controller.get().findViewById(R.id.message)).getText().length() > 0
                && !getString(R.string.loadingMessage).contentEquals(((TextView) controller.get().findViewById(R.id.message)).getText()));
        // Gives background requests started by the fragment a second of real time to answer; the
        // waitFor that follows posts their results.
        Thread.sleep(1000);
        waitFor(() -> true);
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        waitFor(() -> true);
        System.out.println("Screen of " + controller.get().getClass().getSimpleName() + ":");
        print(root, "  ");
        controller.pause().stop().destroy();
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static void print(View view, String indent) {
        // A view that is not visible skips its whole subtree. Every level prints with the same
        // indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
