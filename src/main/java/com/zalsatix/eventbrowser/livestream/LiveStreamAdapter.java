package com.zalsatix.eventbrowser.livestream;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalsatix.datastructure.Node;
import com.zalsatix.eventbrowser.IliApplication;
import com.zalsatix.eventbrowser.R;
import com.zalsatix.eventbrowser.chat.ChatFragment;
import com.zalsatix.eventbrowser.page.PageFragment;
import com.zalsatix.eventbrowser.tiledetail.TileFragment;
import com.zalsatix.eventbrowser.tilelist.TileListFragment;
import com.zalsatix.model.Chat;
import com.zalsatix.model.LiveStream;
import com.zalsatix.model.Page;
import com.zalsatix.model.Tile;
import com.zalsatix.model.Tiles;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages under the video, one per node. The base class keeps its fragments and saved states
 * by position, so when the nodes change, sync() re-indexes the live fragments by node.
 */
public class LiveStreamAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;
    private ArrayList<Node> nodes;
    // Fragments instantiated and not yet destroyed, in no particular order.
    private final ArrayList<Fragment> live = new ArrayList<>();
    private Fragment currentFragment;
    private boolean resync;

    public LiveStreamAdapter(FragmentManager fm, LiveStream liveStream, ArrayList<Node> nodes) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentManager = fm;
        this.nodes = nodes;
    }

    /** The fragment that shows the node, with the node as argument "node". */
    public static Fragment createFragment(Node node) {
        Object model = node.getModel();
        return withNode(model instanceof Chat ? new ChatFragment()
                : model instanceof Tiles ? new TileListFragment()
                : model instanceof Tile ? new TileFragment() : new PageFragment(), node);
    }

    private static Fragment withNode(Fragment fragment, Node node) {
        Bundle args = new Bundle();
        args.putSerializable("node", node);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(nodes.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Node node = nodes.get(position);
        Object model = node.getModel();
        if (model instanceof Chat)
            return IliApplication.getInstance().getString(R.string.chatTabTitle);
        String title = node.getTitle();
        // Nodes made on the client (a new-tab tile) carry no title of their own.
        if (title == null && model instanceof Tile) title = ((Tile) model).getTitle();
        if (title == null && model instanceof Tiles) title = ((Tiles) model).getTitle();
        if (title == null && model instanceof Page) title = ((Page) model).getTitle();
        return title == null ? "" : title;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (!live.contains(fragment)) live.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        live.remove(object);
        if (object == currentFragment) currentFragment = null;
        if (nodes.contains(getNodeFromFragment((Fragment) object))) {
            super.destroyItem(container, position, object);
            return;
        }
        // A removed page: sync() parked it past the last page, so its slot is nodes.size().
        super.destroyItem(container, nodes.size(), object);
        resync = true;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (resync) sync();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = nodes.indexOf(getNodeFromFragment((Fragment) object));
        return position < 0 ? POSITION_NONE : position;
    }

    /** Removed pages go, kept pages keep their fragment even when they move. */
    public void updateNodes(List<Node> newNodes) {
        boolean same = nodes.equals(newNodes);
        nodes = new ArrayList<>(newNodes);
        if (!same) sync();
    }

    /**
     * Hands the base class its live fragments again, each at its node's position; fragments of
     * removed nodes go past the last page until destroyItem drops them. Saved states of pages
     * not shown are dropped, as their positions no longer hold.
     */
    private void sync() {
        resync = false;
        Bundle state = new Bundle();
        int past = nodes.size();
        for (Fragment fragment : live) {
            int position = nodes.indexOf(getNodeFromFragment(fragment));
            fragmentManager.putFragment(state, "f" + (position < 0 ? past++ : position), fragment);
        }
        restoreState(state, null);
        if (currentFragment != null) currentFragment.setMenuVisibility(true);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public Fragment getFragmentInstanceAt(int position) {
        Node node = getNodeAt(position);
        for (Fragment fragment : live)
            if (node != null && node.equals(getNodeFromFragment(fragment))) return fragment;
        return null;
    }

    public Node getNodeFromFragment(Fragment fragment) {
        if (fragment == null || fragment.getArguments() == null) return null;
        return (Node) fragment.getArguments().getSerializable("node");
    }

    public Node getNodeAt(int position) {
        return position >= 0 && position < nodes.size() ? nodes.get(position) : null;
    }

    public Node getChatNodeInAdapter() {
        for (Node node : nodes)
            if (node.getModel() instanceof Chat) return node;
        return null;
    }

    /** Shows the tile over the pages; back closes it. */
    public void openTile(Node node, String pageTitle) {
        fragmentManager.beginTransaction().add(R.id.fragment_container, withNode(new TileFragment(), node))
                .addToBackStack(pageTitle).commit();
    }
}
