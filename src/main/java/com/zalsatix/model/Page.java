/*
 * A page's title and the squares shown on it; the list starts empty and is returned directly.
 */
package com.zalsatix.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {
    private String title;
    private ArrayList<Square> squares = new ArrayList<>();

    public String getTitle() { return title; }
    public ArrayList<Square> getSquares() { return squares; }
}
