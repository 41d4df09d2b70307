/*
 * Maps each node type string in the server's JSON to an enum constant and to the model class that
 * type parses into; fromType does the lookup.
 */
package com.zalsatix.datastructure;

import com.zalsatix.model.Chat;
import com.zalsatix.model.LiveStream;
import com.zalsatix.model.Page;
import com.zalsatix.model.Tile;
import com.zalsatix.model.Tiles;

/** The node types the server's JSON names, and the model class each parses to. */
public enum NodeType {
    LiveStream("livestream", LiveStream.class),
    Event("livestream-event", Tiles.class),
    Page("page", Page.class),
    Chat(null, Chat.class),
    Tile(null, Tile.class);

    private final String type;
    private final Class<?> modelClass;

    NodeType(String type, Class<?> modelClass) {
        // A null type falls back to the constant's name, so Chat matches the exact string "Chat".
        this.type = type != null ? type : name();
        this.modelClass = modelClass;
    }

    public String getType() { return type; }
    public Class<?> getModelClass() { return modelClass; }

    /**
     * The match is case-sensitive, and an unknown or null type gives null.
     */
    public static NodeType fromType(String type) {
        for (NodeType t : values())
            if (t.type.equals(type)) return t;
        return null;
    }
}
