/*
 * Stores an id, name, image and description. No getters exist, so none of these fields can be read
 * from outside.
 */
package com.nortalio.lawboardandroid.models;

/**
 * 用户或媒体
 */
public class User {

    private int id;
    private String name;
    private String image;
    private String description;

    public User(int id, String name, String image, String description) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.description = description;
    }
}
