package com.zalsatix.eventbrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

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
