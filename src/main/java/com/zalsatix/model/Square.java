/*
 * One square: its id and title, plus linkto and linkId, all kept as plain strings.
 */
package com.zalsatix.model;

import java.io.Serializable;

public class Square implements Serializable {
    private String id, title, linkto, linkId;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getLinkto() { return linkto; }
    public String getLinkId() { return linkId; }
}
