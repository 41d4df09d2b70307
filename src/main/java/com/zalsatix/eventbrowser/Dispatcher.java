/*
 * Central factory that the app asks for its video views, fragments, activity classes and shared
 * helpers, so each choice of implementation sits in one place. The tracker and the profile check
 * are single instances per Dispatcher, while views and fragments are new on every call.
 */
package com.zalsatix.eventbrowser;

import android.content.Context;
import android.util.AttributeSet;

import com.zalsatix.eventbrowser.chat.FloatingChatFragment;
import com.zalsatix.eventbrowser.livestream.EmoticonsFragment;
import com.zalsatix.eventbrowser.livestream.InAppStreamingActivity;
import com.zalsatix.utils.AnalyticsTracker;
import com.zalsatix.view.IliBaseVideoView;
import com.zalsatix.view.IliFullVideoView;
import com.zalsatix.view.IliPartialVideoView;

/**
 * The app's factory: which class serves each part.
 */
public class Dispatcher {

    private final AnalyticsTracker analyticsTracker = new AnalyticsTracker();
    private final ProfileDataRequired profileDataRequired = new ProfileDataRequired();

    /**
     * Only the full view gets the streamer flag; the partial view is built without it, so
     * isStreamer matters only when fullLayout is true.
     */
    public IliBaseVideoView getVideoViewInstance(Context context, AttributeSet attrs, boolean fullLayout, boolean isStreamer) {
        if (fullLayout)
            return new IliFullVideoView(context, attrs, isStreamer);
        return new IliPartialVideoView(context, attrs);
    }

    public ProfileDataRequired getProfileDataRequired() {
        return profileDataRequired;
    }

    public AnalyticsTracker getAnalyticsTrackerInstance() {
        return analyticsTracker;
    }

    /**
     * Returns classes, not instances, because activities are started through intents.
     */
    public Class<? extends IliActivity> getPageActivityClass() {
        return PageActivity.class;
    }

    public EmoticonsFragment getEmoticonsFragmentInstance() {
        return new EmoticonsFragment();
    }

    public Class<? extends IliActivity> getInAppStreamingActivity() {
        return InAppStreamingActivity.class;
    }

    public FloatingChatFragment getFloatingChatFragmentInstance() {
        return new FloatingChatFragment();
    }
}
