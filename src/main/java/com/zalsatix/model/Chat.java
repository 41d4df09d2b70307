/*
 * A chat's id and private flag, both set once by the constructor; showChattersCount starts false
 * and changes only through its setter.
 */
package com.zalsatix.model;

import java.io.Serializable;

public class Chat implements Serializable {
    private String id;
    private boolean privateChat, showChattersCount;

    public Chat(String id, boolean privateChat) {
        this.id = id;
        this.privateChat = privateChat;
    }

    public String getId() { return id; }
    public boolean isPrivateChat() { return privateChat; }
    public void setShowChattersCount(boolean show) { showChattersCount = show; }
    public boolean isShowChattersCount() { return showChattersCount; }
}
