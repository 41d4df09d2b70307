/*
 * One tile of a Tiles list; when stream is null, TileFragment shows no play control for it.
 */
package com.zalsatix.model;

import java.io.Serializable;

public class Tile implements Serializable {
    private String id, title, description;
    private boolean newtab;
    private LiveStream stream;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public boolean inNewtab() { return newtab; }
    public LiveStream getStream() { return stream; }
}
