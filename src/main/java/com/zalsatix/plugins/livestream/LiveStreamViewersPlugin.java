/*
 * Keeps the viewersCount text in step with the stream. onCreateView binds the view and shows the
 * fragment's current count, each later onUpdate rewrites it, and onDestroy unbinds the view.
 */
package com.zalsatix.plugins.livestream;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;
import com.zalsatix.model.LiveStream;
import com.zalsatix.plugins.IFragmentPlugin;

/**
 * Shows the stream's viewer count and follows it on every update.
 */
public class LiveStreamViewersPlugin implements IFragmentPlugin, LiveStreamListener {

    private TextView viewersView;

    @Override
    public void onCreateView(IliFragment fragment, LayoutInflater inflater, View view, Bundle savedInstanceState) {
        viewersView = view.findViewById(R.id.viewersCount);
        // The fragment must be a LiveStreamFragment holding a stream, or the cast or getViewers
        // fails.
        onUpdate(((LiveStreamFragment) fragment).getLiveStream());
    }

    @Override
    public void onUpdate(LiveStream liveStream) {
        // Updates that arrive before onCreateView or after onDestroy are dropped.
        if (viewersView == null) return;
        viewersView.setText(viewersView.getResources().getString(R.string.viewers, liveStream.getViewers()));
    }

    @Override
    public void onDestroy() {
        viewersView = null;
    }
}
