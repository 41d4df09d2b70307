/*
 * Binds the share control and keeps the latest share URL. onUpdate stores the URL and shows or
 * hides the control; a tap sends the URL as plain text through the system chooser.
 */
package com.zalsatix.plugins.livestream;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;
import com.zalsatix.model.LiveStream;
import com.zalsatix.plugins.IFragmentPlugin;

/**
 * A share control that sends the stream's link; hidden while the stream has none.
 */
public class SharePlugin implements IFragmentPlugin, LiveStreamListener {

    private View shareView;
    /**
     * Stored even when no view is bound, so a tap shares whatever URL the last update gave.
     */
    private String shareUrl;

    @Override
    public void onCreateView(IliFragment fragment, LayoutInflater inflater, View view, Bundle savedInstanceState) {
        shareView = view.findViewById(R.id.share);
        shareView.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, shareUrl);
            v.getContext().startActivity(Intent.createChooser(send, null));
        });
        // The fragment must be a LiveStreamFragment; its current stream sets the first visibility.
        onUpdate(((LiveStreamFragment) fragment).getLiveStream());
    }

    @Override
    public void onUpdate(LiveStream liveStream) {
        shareUrl = liveStream.getShareUrl();
        // Null and empty URLs both hide the control.
        if (shareView != null)
            shareView.setVisibility(shareUrl == null || shareUrl.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        shareView = null;
    }
}
