/*
 * One chat message, its sender and its text, as IliRequester's Gson parsing fills it.
 */
package com.zalsatix.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private String user, text;

    public String getUser() { return user; }
    public String getText() { return text; }
}
