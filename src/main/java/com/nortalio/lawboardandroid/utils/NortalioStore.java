/*
 * Keeps the app's login state and a few flags in key-value storage through SpUtils, behind one
 * shared instance that getInstance creates on first use. Two token groups are handled the same
 * way: a setter writes each value under its own key, a getter reads the keys back and packs them
 * into a JSONObject, and a remover deletes the keys. Saving API tokens, or WeChat tokens through
 * the five-argument setter, also stores the save time as a formatted string. The first-open flag
 * and the skipped update version are stored beside the tokens.
 */
package com.nortalio.lawboardandroid.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用于保存公共数据
 */
public class NortalioStore {
    /**
     * Created lazily by getInstance and then reused, so every caller shares the same store.
     */
    private static NortalioStore mInstance;
    /**
     * Set only in the constructor, so the context given to the first getInstance call serves every
     * later read and write, and the contexts passed in later calls are ignored.
     */
    private static Context mCtx;

    /**
     * These key names are public instance fields, so callers can pass them to getApiData(String)
     * or getWechatData(String) to read a single value.
     */
    public String KEY_API_LOGIN_USER_ID ="api_login_user_id";
    public String KEY_API_ACCESS_TOKEN = "api_access_token";
    public String KEY_API_REFRESH_TOKEN = "api_refresh_token";
    public String KEY_API_CREATE_TIME = "api_create_time";

    public String KEY_WECHAT_ACCESS_TOKEN = "wechat_access_token";
    public String KEY_WECHAT_REFRESH_TOKEN = "wechat_refresh_token";
    public String KEY_WECHAT_OPENID = "wechat_openid";
    public String KEY_WECHAT_UNIONID = "wechat_unionid";
    public String KEY_WECHAT_EXPIRES_IN = "wechat_expires_in";
    public String KEY_WECHAT_CREATE_TIME = "wechat_create_time";

    public String SKIP_VERSION = "skip_version";


    private NortalioStore(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so that two threads calling at the same time cannot each build an instance.
     */
    public static synchronized NortalioStore getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NortalioStore(context);
        }
        return mInstance;
    }


    /**
     * 是否第一次打开
     */
    public void setFirstUse() {
        SpUtils.putBoolean(mCtx, "first_open", true);
    }
    /**
     * Returns the negation of the stored flag: true until setFirstUse has stored true, then false.
     */
    public boolean getFirstUse() {
        return !SpUtils.getBoolean(mCtx, "first_open");
    }

    /**
     * 存储Http请求Api 所需的数据
     * @param access_token access token
     * @param refresh_token refresh token
     * @param login_user_id 用户id
     */
    public void setApiData(String access_token, String refresh_token, String login_user_id)
    {
        SpUtils.putString(mCtx, KEY_API_ACCESS_TOKEN, access_token);
        SpUtils.putString(mCtx, KEY_API_REFRESH_TOKEN, refresh_token);
        SpUtils.putString(mCtx, KEY_API_LOGIN_USER_ID, login_user_id);
        // The save time is written in the device's local time with this pattern and is returned as
        // create_time by getApiData.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SpUtils.putString(mCtx, KEY_API_CREATE_TIME, df.format(new Date()));
    }

    /**
     * 获取api token
     * @return json对象
     */
    public JSONObject getApiData()
    {
        // The JSON names drop the "api_" prefix of the storage keys; for example, the value stored
        // under api_access_token comes back as access_token.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", SpUtils.getString(mCtx, KEY_API_ACCESS_TOKEN));
        params.put("refresh_token", SpUtils.getString(mCtx, KEY_API_REFRESH_TOKEN));
        params.put("login_user_id", SpUtils.getString(mCtx, KEY_API_LOGIN_USER_ID));
        params.put("create_time", SpUtils.getString(mCtx, KEY_API_CREATE_TIME));
        return new JSONObject(params);
    }

    /**
     * Reads any stored key as a string; this is the same lookup that getWechatData(String) does.
     */
    public String getApiData(String key)
    {
        return SpUtils.getString(mCtx, key);
    }

    /**
     * 移除api token
     */
    public void removeApiData()
    {
        SpUtils.removeKey(mCtx, KEY_API_ACCESS_TOKEN);
        SpUtils.removeKey(mCtx, KEY_API_REFRESH_TOKEN);
        SpUtils.removeKey(mCtx, KEY_API_LOGIN_USER_ID);
        SpUtils.removeKey(mCtx, KEY_API_CREATE_TIME);
    }

    /**
     * 存储wechat api 数据
     * @param access_token access token
     * @param refresh_token 刷新token
     * @param openid 用户微信id
     */
    public void setWechatData(String access_token, String refresh_token, String openid)
    {
        // This overload does not touch unionid, expires_in or the create time, so getWechatData
        // can still return those values from an earlier five-argument save.
        SpUtils.putString(mCtx, KEY_WECHAT_ACCESS_TOKEN, access_token);
        SpUtils.putString(mCtx, KEY_WECHAT_REFRESH_TOKEN, refresh_token);
        SpUtils.putString(mCtx, KEY_WECHAT_OPENID, openid);
    }

    /**
     * 存储wechat api 数据
     * @param access_token access token
     * @param refresh_token 刷新token
     * @param openid 用户微信id
     * @param unionid 用户在微信平台统一id
     * @param expires_in 过期时间
     */
    public void setWechatData(String access_token, String refresh_token, String openid, String unionid, Integer expires_in)
    {
        SpUtils.putString(mCtx, KEY_WECHAT_ACCESS_TOKEN, access_token);
        SpUtils.putString(mCtx, KEY_WECHAT_REFRESH_TOKEN, refresh_token);
        SpUtils.putString(mCtx, KEY_WECHAT_OPENID, openid);
        SpUtils.putString(mCtx, KEY_WECHAT_UNIONID, unionid);
        // expires_in is stored as a decimal string; a null value throws NullPointerException here,
        // after the first four keys have already been written.
        SpUtils.putString(mCtx, KEY_WECHAT_EXPIRES_IN, expires_in.toString());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SpUtils.putString(mCtx, KEY_WECHAT_CREATE_TIME, df.format(new Date()));
    }

    /**
     * 获取wechat token
     * @return json对象
     */
    public JSONObject getWechatData()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", SpUtils.getString(mCtx, KEY_WECHAT_ACCESS_TOKEN));
        params.put("refresh_token", SpUtils.getString(mCtx, KEY_WECHAT_REFRESH_TOKEN));
        params.put("openid", SpUtils.getString(mCtx, KEY_WECHAT_OPENID));
        params.put("unionid", SpUtils.getString(mCtx, KEY_WECHAT_UNIONID));
        params.put("expires_in", SpUtils.getString(mCtx, KEY_WECHAT_EXPIRES_IN));
        // create_time is only written by the five-argument setWechatData, not by the
        // three-argument one.
        params.put("create_time", SpUtils.getString(mCtx, KEY_WECHAT_CREATE_TIME));
        return new JSONObject(params);
    }

    public String getWechatData(String key)
    {
        return SpUtils.getString(mCtx, key);
    }


    /**
     * 移除wechat token
     */
    public void removeWechatData()
    {
        SpUtils.removeKey(mCtx, KEY_WECHAT_ACCESS_TOKEN);
        SpUtils.removeKey(mCtx, KEY_WECHAT_REFRESH_TOKEN);
        SpUtils.removeKey(mCtx, KEY_WECHAT_OPENID);
        SpUtils.removeKey(mCtx, KEY_WECHAT_UNIONID);
        SpUtils.removeKey(mCtx, KEY_WECHAT_EXPIRES_IN);
        SpUtils.removeKey(mCtx, KEY_WECHAT_CREATE_TIME);
    }


    /**
     * 存储跳过更新的版本号
     * @param version 更新的版本号
     */
    public void setSkipVersion(int version)
    {
        // Stored as an int, unlike the token values, which are all strings.
        SpUtils.putInt(mCtx, SKIP_VERSION, version);
    }

    public int getSkipVersion()
    {
        return SpUtils.getInt(mCtx, SKIP_VERSION);
    }

}
