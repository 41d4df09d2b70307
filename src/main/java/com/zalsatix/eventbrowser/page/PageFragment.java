/*
 * Shows a Page node's squares as a list of titles and reports each tap to the Callback, together
 * with the matching child node.
 */
package com.zalsatix.eventbrowser.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsatix.datastructure.Node;
import com.zalsatix.eventbrowser.IliFragment;
import com.zalsatix.model.Page;
import com.zalsatix.model.Square;

import java.util.ArrayList;
import java.util.List;

/** The squares of a Page node as a list; a tap opens the square's target through the Callback. */
public class PageFragment extends IliFragment {

    public interface Callback {
        void onItemSelected(Node node, Square square);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Square> squares = ((Page) node.getModel()).getSquares();
        ArrayList<String> titles = new ArrayList<>();
        for (Square square : squares) titles.add(square.getTitle());
        return titleList(titles, (parent, view, position, id) -> {
            Square square = squares.get(position);
            Callback callback = getCallback(Callback.class);
            // The square's link id and link target act as the child's id and type. If no such
            // child exists, the node is null, which onItemSelectedCommonBehaviour treats as an
            // empty link.
            if (callback != null)
                callback.onItemSelected(node.getChild(square.getLinkId(), square.getLinkto()), square);
        });
    }
}
