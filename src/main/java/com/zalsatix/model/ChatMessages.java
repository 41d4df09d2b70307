/*
 * A chat's messages and its chatter count, as Gson parses them.
 */
package com.zalsatix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatMessages implements Serializable {
    /**
     * A reply without this field keeps the empty list.
     */
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private int chatters;

    public ArrayList<ChatMessage> getMessages() { return messages; }
    public int getChatters() { return chatters; }
}
