/*
 * Broadcast settings from getInAppLiveStreaming: the stream id, RTMP URL and stream key.
 */
package com.zalsatix.model.jsonobjects;

import java.io.Serializable;

public class InAppStreamDetails implements Serializable {
    private String streamId, rtmpUrl, streamKey;

    public String getStreamId() { return streamId; }
    public String getRtmpUrl() { return rtmpUrl; }
    public String getStreamKey() { return streamKey; }
}
