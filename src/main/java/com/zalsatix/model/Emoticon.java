/*
 * A gift's name, integer price and image URL; with no setters, deserialization sets them all.
 */
package com.zalsatix.model;

import java.io.Serializable;

public class Emoticon implements Serializable {
    private String name, url;
    private int price;

    public String getName() { return name; }
    public int getPrice() { return price; }
    public String getUrl() { return url; }
}
