/*
 * The state of one live stream as deserialized: video sources, layout and chat flags, nav colors,
 * counts, links, and its own squares and gifts. The class has no setters, so every value comes
 * from deserialization and changes only when the whole object is replaced.
 */
package com.zalsatix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class LiveStream implements Serializable {
    private String id, name, vimeoId, videoUrl, navBgColor, navFontColor, navLineColor;
    private String scheduledStartTime, reportAbuseUrl, shareUrl;
    private boolean live, fullLayout, isStatic, chat, privateChat, showChattersCount;
    private int defaultTabIndex, viewers;
    private long serverTime;
    /**
     * Both lists start empty and are returned directly, so callers share them.
     */
    private ArrayList<Square> squares = new ArrayList<>();
    private ArrayList<Emoticon> emoticons = new ArrayList<>();

    public String getId() { return id; }
    public String getName() { return name; }
    public String getVimeoId() { return vimeoId; }
    public String getVideoUrl() { return videoUrl; }
    public boolean isLive() { return live; }
    public boolean hasFullLayout() { return fullLayout; }
    public boolean isStatic() { return isStatic; }
    public boolean hasChat() { return chat; }
    public boolean getPrivateChat() { return privateChat; }
    public boolean getShowChattersCount() { return showChattersCount; }
    public ArrayList<Square> getStreamSquares() { return squares; }
    public String getNavBgColor() { return navBgColor; }
    public String getNavFontColor() { return navFontColor; }
    public String getNavLineColor() { return navLineColor; }
    public int getDefaultTabIndex() { return defaultTabIndex; }
    /**
     * Builds a fresh Date on each call from the stored epoch milliseconds; an absent value gives
     * the epoch itself.
     */
    public Date getServerTime() { return new Date(serverTime); }
    /**
     * Kept as text; this class does not parse it.
     */
    public String getScheduledStartTime() { return scheduledStartTime; }
    public String getReportAbuseUrl() { return reportAbuseUrl; }
    public int getViewers() { return viewers; }
    public String getShareUrl() { return shareUrl; }
    public ArrayList<Emoticon> getEmoticons() { return emoticons; }
}
