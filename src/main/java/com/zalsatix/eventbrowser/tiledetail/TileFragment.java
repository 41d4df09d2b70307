/*
 * Shows one Tile from the fragment's node: its title and description always, and a play control
 * only when the tile has a LiveStream. A tap on that control passes the stream to the
 * LiveStreamListener that getCallback returns. The pager's focus is stored on its own and only
 * read back through isTileFocused.
 */
package com.zalsatix.eventbrowser.tiledetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.model.LiveStream;
import com.zalsatix.model.Tile;

/** One tile: its title and description, and a play button when it carries a video stream. */
public class TileFragment extends IliFragment {

    public interface LiveStreamListener {
        void onClickStreamListener(LiveStream liveStream);
    }

    private boolean focused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The node's model must be a Tile, as in the nodes TileListFragment builds; any other
        // model throws ClassCastException here.
        final Tile tile = (Tile) node.getModel();
        View root = inflater.inflate(R.layout.tile_fragment, container, false);
        ((TextView) root.findViewById(R.id.tile_title)).setText(tile.getTitle());
        ((TextView) root.findViewById(R.id.tile_description)).setText(tile.getDescription());
        if (tile.getStream() == null) return root;
        View play = root.findViewById(R.id.tile_play);
        play.setVisibility(View.VISIBLE);
        play.setOnClickListener(v -> {
            // The listener is looked up when the tap happens, so a null result simply drops the
            // tap.
            LiveStreamListener listener = getCallback(LiveStreamListener.class);
            if (listener != null) listener.onClickStreamListener(tile.getStream());
        });
        return root;
    }

    /** The tile runs nothing of its own here; the pager's focus is only remembered. */
    public void onTileFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isTileFocused() {
        return focused;
    }
}
