package com.zalsatix.eventbrowser.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        node = (Node) requireArguments().getSerializable("node");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Square> squares = ((Page) node.getModel()).getSquares();
        ArrayList<String> titles = new ArrayList<>();
        for (Square square : squares) titles.add(square.getTitle());
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Square square = squares.get(position);
            Object host = getParentFragment() instanceof Callback ? getParentFragment() : getActivity();
            if (host instanceof Callback)
                ((Callback) host).onItemSelected(node.getChild(square.getLinkId(), square.getLinkto()), square);
        });
        return list;
    }
}
