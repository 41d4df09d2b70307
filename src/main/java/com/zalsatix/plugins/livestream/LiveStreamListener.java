/*
 * Takes an updated LiveStream; the viewers and share plugins implement it to refresh their views.
 */
package com.zalsatix.plugins.livestream;

import com.zalsatix.model.LiveStream;

public interface LiveStreamListener {
    void onUpdate(LiveStream liveStream);
}
