/*
 * Static helpers that build server URLs, check phone numbers and show a one-button dialog. Every
 * URL is built from getServerUrl, so setting the lawboard.server system property redirects all of
 * them.
 */
package com.nortalio.lawboardandroid.utils;

import android.app.AlertDialog;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * 工具方法
 */
public class LUtils {

    /**
     * Matches exactly eleven digits starting with 1 and a second digit from 3 to 9. For example,
     * 13800138000 matches, while the ten-digit 1380013800 does not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 服务器地址，可由系统属性 lawboard.server 指定
     */
    public static String getServerUrl() {
        return System.getProperty("lawboard.server", "https://api-server.example/api");
    }

    /**
     * 是否为大陆手机号
     */
    public static boolean checkPhoneNumber(String phone) {
        // A null phone throws NullPointerException from Pattern.matcher.
        return PHONE_PATTERN.matcher(phone).matches();
    }

    public static String getImageUrl(String imageName) {
        return getServerUrl() + "/image/" + imageName;
    }

    public static String getPageUrl(String path) {
        // path is appended with no separator, so it must begin with a slash.
        return getServerUrl() + path;
    }

    public static void alertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
