/*
 * Standalone screen for the node in the "node" extra, shown in the live-stream layout with the
 * fragment LiveStreamAdapter picks for the node's model. Taps on squares open further PageActivity
 * screens.
 */
package com.zalsatix.eventbrowser;

import android.content.Intent;
import android.os.Bundle;

import com.zalsatix.datastructure.Node;
import com.zalsatix.eventbrowser.livestream.LiveStreamAdapter;
import com.zalsatix.eventbrowser.page.PageFragment;
import com.zalsatix.model.Square;

/**
 * Shows the "node" extra with the fragment the live stream's pages would use for it.
 */
public class PageActivity extends IliActivity implements PageFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);
        // The layout's status message is not used on this screen.
        findViewById(R.id.message).setVisibility(android.view.View.GONE);
        // On recreation the fragment manager restores the fragment, so adding another here would
        // stack two.
        if (savedInstanceState != null) return;

        Node node = (Node) getIntent().getSerializableExtra("node");
        setTitle(node.getTitle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.live_stream_container, LiveStreamAdapter.createFragment(node)).commit();
    }

    @Override
    public void onItemSelected(Node node, Square square) {
        Intent intent = onItemSelectedCommonBehaviour(node, square);
        // A non-null intent marks an empty link; it is dropped here and nothing opens.
        if (intent != null) return;
        intent = new Intent(this, PageActivity.class);
        intent.putExtra("node", node);
        addNotificationMark(intent, square.getLinkto(), square.getLinkId());
        startActivity(intent);
    }
}
