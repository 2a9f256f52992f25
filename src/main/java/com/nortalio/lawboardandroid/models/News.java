/*
 * Value holder for one news entry as the list and detail screens use it. Fields are set once in
 * the constructor and read through getters named after the snake_case fields.
 */
package com.nortalio.lawboardandroid.models;

/**
 * 新闻条目
 */
public class News {

    private int id;
    private String title;
    private String user_name;
    private String create_time;
    private String content;
    /**
     * user_id is stored, but no getter exposes it.
     */
    private int user_id;
    private int follow_count;
    private int approve_count;

    /**
     * Several int and String parameters sit side by side, so swapping follow_count and
     * approve_count would still compile and only show up as wrong counts.
     */
    public News(int id, String title, String user_name, String create_time, String content, int user_id, int follow_count, int approve_count) {
        this.id = id;
        this.title = title;
        this.user_name = user_name;
        this.create_time = create_time;
        this.content = content;
        this.user_id = user_id;
        this.follow_count = follow_count;
        this.approve_count = approve_count;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }

    public int getFollow_count() {
        return follow_count;
    }

    public int getApprove_count() {
        return approve_count;
    }
}
