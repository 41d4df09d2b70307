/*
 * Lists the titles of a Tiles model. A tap wraps the chosen Tile in a new Node and passes it, with
 * the tile's title, to Callback.onItemSelected.
 */
package com.zalsatix.eventbrowser.tilelist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatix.datastructure.Node;
import com.zalsatix.datastructure.NodeType;
import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.model.Tile;
import com.zalsatix.model.Tiles;

import java.util.ArrayList;
import java.util.List;

/** The tiles of a Tiles node as a list; a tap hands a Tile node to the Callback. */
public class TileListFragment extends IliFragment {

    /**
     * Of these four methods, this fragment calls only onItemSelected.
     */
    public interface Callback {
        void onItemSelected(Node node, String pageTitle);

        void onItemTriggered(Node node, String title);

        void onItemDeactivated(Node node, String pageTitle);

        void onUpdate(int position, String fragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Tile> tiles = ((Tiles) node.getModel()).getTilesList();
        ArrayList<String> titles = new ArrayList<>();
        // The titles keep the list's order, so a row position indexes tiles directly.
        for (Tile tile : tiles) titles.add(tile.getTitle());
        return titleList(titles, (parent, view, position, id) -> {
            Tile tile = tiles.get(position);
            Callback callback = getCallback(Callback.class);
            // With no Callback the tap is ignored; a tile id "7" gives the node id "tile-7".
            if (callback != null)
                callback.onItemSelected(new Node("tile-" + tile.getId(), NodeType.Tile.name(), tile), tile.getTitle());
        });
    }
}
