package com.zalsatix.eventbrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalsatix.datastructure.Node;
import com.zalsatix.plugins.IFragmentPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses call the ...End hooks at the end of their lifecycle methods; each hands the moment
 * to every plugin.
 */
public class IliFragment extends Fragment {

    protected Node node;
    private final List<IFragmentPlugin> pluginList = new ArrayList<>();

    /**
     * The node comes from the "node" argument when there is one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("node"))
            node = (Node) getArguments().getSerializable("node");
    }

    /**
     * The parent fragment if it is a T, else the activity if it is one, else null.
     */
    protected <T> T getCallback(Class<T> type) {
        if (type.isInstance(getParentFragment())) return type.cast(getParentFragment());
        return type.isInstance(getActivity()) ? type.cast(getActivity()) : null;
    }

    /**
     * A plain list of titles; a tap hands its position to the listener.
     */
    protected ListView titleList(List<String> titles, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(listener);
        return list;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public void addPlugin(IFragmentPlugin plugin) {
        pluginList.add(plugin);
    }

    public List<IFragmentPlugin> getPluginList() {
        return pluginList;
    }

    protected void onCreateViewEnd(LayoutInflater inflater, View view, Bundle savedInstanceState) {
        for (IFragmentPlugin plugin : pluginList)
            plugin.onCreateView(this, inflater, view, savedInstanceState);
    }

    protected void onResumeEnd() {
        for (IFragmentPlugin plugin : pluginList)
            plugin.onResume();
    }

    protected void onPauseEnd() {
        for (IFragmentPlugin plugin : pluginList)
            plugin.onPause();
    }

    protected void onDestroyEnd() {
        for (IFragmentPlugin plugin : pluginList)
            plugin.onDestroy();
    }

    protected void onSaveInstanceStateEnd(Bundle outState) {
        for (IFragmentPlugin plugin : pluginList)
            plugin.onSaveInstanceState(outState);
    }
}
