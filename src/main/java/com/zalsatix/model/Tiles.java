/*
 * A titled list of tiles, read by TileListFragment; the list starts empty, not null.
 */
package com.zalsatix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Tiles implements Serializable {
    private String title;
    private ArrayList<Tile> tiles = new ArrayList<>();

    public String getTitle() { return title; }
    public ArrayList<Tile> getTilesList() { return tiles; }
}
