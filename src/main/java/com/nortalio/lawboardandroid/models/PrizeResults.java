/*
 * Value holder for one prize record. Image, name and value are readable; the two validity flags
 * are stored as ints and have no getters.
 */
package com.nortalio.lawboardandroid.models;

/**
 * 一条中奖记录
 */
public class PrizeResults {

    private String image;
    private String name;
    private String value;
    private int isPhoneValid;
    private int iswechatValid;

    public PrizeResults(String image, String name, String value, int isPhoneValid, int iswechatValid) {
        this.image = image;
        this.name = name;
        this.value = value;
        this.isPhoneValid = isPhoneValid;
        this.iswechatValid = iswechatValid;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
