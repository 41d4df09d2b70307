package com.zalsatix.eventbrowser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalsatix.datastructure.Node;
import com.zalsatix.eventbrowser.livestream.LiveStreamFragment;
import com.zalsatix.network.NetworkResponseHandler;

/**
 * The launcher: loads the live stream named by the "streamId" extra (else the setting) and shows
 * it.
 */
public class LiveStreamActivity extends IliActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stream);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState != null) return;

        String streamId = getIntent().getStringExtra("streamId");
        if (streamId == null)
            streamId = IliApplication.getInstance().getPreferencesManager().getStreamId();
        final TextView message = findViewById(R.id.message);
        IliApplication.getInstance().getIliRequester().getLiveStream(streamId, new NetworkResponseHandler<Node>() {
            @Override
            public void onRequestAddedToQueue(int position) {
            }

            @Override
            public void onSuccess(Node node) {
                message.setVisibility(View.GONE);
                Bundle args = new Bundle();
                args.putSerializable("node", node);
                args.putBoolean("isStreamer", getIntent().getBooleanExtra("isStreamer", false));
                LiveStreamFragment fragment = new LiveStreamFragment();
                fragment.setArguments(args);
                // Primary, so that back first closes what the fragment opened over its pages.
                getSupportFragmentManager().beginTransaction().replace(R.id.live_stream_container, fragment)
                        .setPrimaryNavigationFragment(fragment).commit();
            }

            @Override
            public void handleCommonErrorBehaviour() {
                message.setText(R.string.streamNotFound);
            }
        });
    }
}
