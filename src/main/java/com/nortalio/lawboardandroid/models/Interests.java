/*
 * Value holder for one interest. Only id and name can be read back; image, color and medias are
 * stored but have no getters here.
 */
package com.nortalio.lawboardandroid.models;

import org.json.JSONArray;

/**
 * 兴趣
 */
public class Interests {

    private int id;
    private String name;
    private String image;
    private String color;
    private JSONArray medias;

    public Interests(int id, String name, String image, String color, JSONArray medias) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.color = color;
        this.medias = medias;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
