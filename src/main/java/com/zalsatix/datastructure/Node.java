/*
 * A serializable tree node with an id, a type, a parsed model, a mutable title and ordered
 * children. Equality and hashing use only id and type, so lookups match a node whatever its title,
 * model or children.
 */
package com.zalsatix.datastructure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class Node implements Serializable {
    private final String id, type;
    /**
     * This object is serialized with the node, so it must itself be Serializable or writing the
     * node fails.
     */
    private final Object model;
    private String title;
    private final ArrayList<Node> children = new ArrayList<>();

    public Node(String id, String type, Object model) {
        this.id = id;
        this.type = type;
        this.model = model;
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public Object getModel() { return model; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * Returns the live list, not a copy, so adding to it changes this node.
     */
    public ArrayList<Node> getChildren() { return children; }
    public void addChild(Node child) { children.add(child); }

    /** The child with this id and type, or null. */
    public Node getChild(String id, String type) {
        for (Node c : children)
            if (Objects.equals(c.id, id) && Objects.equals(c.type, type)) return c;
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Node)) return false;
        Node n = (Node) o;
        return Objects.equals(id, n.id) && Objects.equals(type, n.type);
    }

    @Override
    public int hashCode() { return Objects.hash(id, type); }
}
