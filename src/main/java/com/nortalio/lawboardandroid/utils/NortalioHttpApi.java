/*
 * Wraps every HTTP call the app makes to its own backend and to the WeChat open API in one
 * process-wide object that owns a single Volley request queue. Most public methods build a
 * JsonObjectRequest, enqueue it and report back later through a success listener and a fail
 * listener. Backend replies are judged by their "status" field, with the reason in "msg"; WeChat
 * replies are judged by "errcode" and "errmsg". Login and refresh write the backend access token,
 * refresh token and user id into the store, and getHeaders reads the access token back for
 * authorized requests. Calls that need a session first run needLogin, which checks the token,
 * falls back to a refresh, and sends the real request only if one of those succeeds.
 */
package com.nortalio.lawboardandroid.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nortalio.lawboardandroid.models.Interests;
import com.nortalio.lawboardandroid.models.News;
import com.nortalio.lawboardandroid.models.User;
import com.nortalio.lawboardandroid.utils.listeners.NortalioApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance per process comes from getInstance. The anonymous request classes below reach
 * back into it through the static mInstance, so they assume the object they run in is that same
 * singleton.
 */
public class NortalioHttpApi {
    /**
     * Set once, lazily, by getInstance. The callbacks in userBind, infoSet and the wheel and prize
     * methods read baseUrl, getHeaders and mRequestQueue through it.
     */
    private static NortalioHttpApi mInstance;
    /**
     * Holds the context passed to the first getInstance call; contexts passed to later calls are
     * ignored because construction runs only once. It is used to create the queue and to show
     * toasts.
     */
    private static Context mCtx;
    private RequestQueue mRequestQueue;
    /**
     * Read once at construction; every backend endpoint appends its path to this value, so a later
     * change to the configured server URL is not seen by this instance.
     */
    private String baseUrl = LUtils.getServerUrl();
    /**
     * Read from the "lawboard.wechat" system property with a fixed default. Only the user-info,
     * WeChat refresh and WeChat validation methods call this host; wechatGetAccessToken goes
     * through baseUrl instead.
     */
    private String wechatApiUrl = System.getProperty("lawboard.wechat", "https://api.weixin.qq.com");
    /**
     * Holds the backend and WeChat token sets that these requests read from and write to.
     */
    private NortalioStore store;

    /**
     * Private so that instances can only be made through getInstance.
     */
    private NortalioHttpApi(Context context) {
        // mCtx must be assigned before getRequestQueue runs, because that method reads
        // mCtx.getApplicationContext().
        mCtx = context;
        mRequestQueue = getRequestQueue();
        store = NortalioStore.getInstance(mCtx);
    }

    /**
     * Synchronized so that two threads arriving while mInstance is still null cannot each build an
     * instance with its own queue and store reference.
     */
    public static synchronized NortalioHttpApi getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NortalioHttpApi(context);
        }
        return mInstance;
    }

    /**
     * Creates the queue on first use from the application context, so the queue does not keep the
     * caller's context. Later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Rebuilt on every call, so a request sent after a refresh carries the newly stored access
     * token. The Authorization value is the literal prefix "HelloBoard", one space, then the
     * stored token.
     */
    private Map<String, String> getHeaders()  {
        String accessToken = store.getApiData(store.KEY_API_ACCESS_TOKEN);
        Map<String, String> params = new HashMap<>();
        params.put("Authorization", "HelloBoard " + accessToken);
        params.put("Accept", "application/json");
        return params;
    }

    /**
     * 验证access_token是否有效
     * @param successListener
     * @param failListener
     */
    public void validAccessToken(final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Both values are appended to the query string exactly as they are stored.
        String access_token = store.getApiData(store.KEY_API_ACCESS_TOKEN);
        String login_user_id = store.getApiData(store.KEY_API_LOGIN_USER_ID);
        String url = baseUrl + "/auth/token/check?access_token=" + access_token + "&login_user_id=" + login_user_id;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A status of 0 means the token is valid; any other value fails with
                            // the server's "msg". A reply without "status" throws JSONException
                            // and ends up in the catch below.
                            int status = response.getInt("status");
                            if (status == 0) {
                                // Validation carries no payload, so the success listener receives
                                // null.
                                successListener.onSuccess(null);
                            } else {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            // The listener calls sit inside this try, so an exception thrown by
                            // successListener is also reported to failListener.
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and non-2xx replies all arrive here, so a
                        // caller cannot tell them apart from a rejected token except by the
                        // message.
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        // Volley runs the request on its own threads and delivers both listeners on the main
        // thread, which is why the callbacks can show toasts.
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 刷新access_token
     * @param successListener
     * @param failListener
     */
    public void refreshAccessToken(final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Refresh reads the refresh token and user id, not the access token, so it can still work
        // after the access token has expired.
        String refresh_token = store.getApiData(store.KEY_API_REFRESH_TOKEN);
        String login_user_id = store.getApiData(store.KEY_API_LOGIN_USER_ID);
        String url = baseUrl + "/auth/token/refresh?refresh_token=" + refresh_token + "&login_user_id=" + login_user_id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                                // The new pair and the user id come from "data". If any of the
                                // three keys is missing, getString throws and nothing is stored.
                                JSONObject data = response.getJSONObject("data");
                                String access_token = data.getString("access_token");
                                String refresh_token = data.getString("refresh_token");
                                String login_user_id = data.getString("login_user_id");
                                // The tokens are saved before success is reported, so any request
                                // the caller sends from onSuccess already gets the new token from
                                // getHeaders.
                                store.setApiData(access_token, refresh_token, login_user_id);
                                successListener.onSuccess(null);
                            } else {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 判断是否需要登录，如不需要直接执行successListener，刷新token失败时执行failListener
     * @param successListener
     * @param failListener
     */
    private void needLogin(final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Two-step chain. Example: an expired token fails validation, refresh then succeeds and
        // stores new tokens, and successListener runs once. If both steps fail, a toast shows the
        // refresh error and failListener receives it. Any validation failure, network errors
        // included, leads to a refresh attempt.
        validAccessToken(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                // 如果acces_token有效，不需要登录
                successListener.onSuccess(null);
            }
        }, new NortalioApiCallback.FailListener() {
            @Override
            public void onFail(String errorMsg) {
                // 如果acces_token无效，需要登录，那么尝试用refresh_token来刷新token
                refreshAccessToken(new NortalioApiCallback.SuccessListener() {
                    @Override
                    public void onSuccess(Object data) {
                        // 如果刷新token成功，那么不需要登录
                        successListener.onSuccess(null);
                    }
                }, new NortalioApiCallback.FailListener() {
                    @Override
                    public void onFail(String errorMsg) {
                        // 如果刷新token失败，那么需要登录
                        Toast.makeText(mCtx, errorMsg, Toast.LENGTH_SHORT).show();
                        // Callers receive the refresh step's message; the validation message is
                        // dropped.
                        failListener.onFail(errorMsg);
                    }
                });
            }
        });
    }

    /**
     * 用户登录
     * @param type
     * @param phone
     * @param code
     * @param successListener
     * @param failListener
     */
    public void userLogin(String type, final String phone, final String code, final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Each case sets the endpoint and the JSON body. Login requests carry no Authorization
        // header because this call is what issues the tokens.
        String url = "";
        JSONObject paramJsonObject = null;
        switch (type) {
            case "phone":
                // 手机验证码登录
                url = baseUrl + "/auth/phone/login";
                // For phone login the body is {"phone": phone, "code": code}, with the code
                // usually obtained through sendCodeSms.
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("code", code);
                paramJsonObject = new JSONObject(params);
                break;
            case "wechat":
                // 微信登录
                url = baseUrl + "/auth/wechat/login";
                // The WeChat login body is the stored WeChat data object, which
                // wechatGetAccessToken and wechatRefreshToken write through setWechatData, so one
                // of those must have succeeded first.
                paramJsonObject = store.getWechatData();
                break;
            default:
                Toast.makeText(mCtx, "请求异常", Toast.LENGTH_SHORT).show();
                break;
        }
        // POSTs the body as JSON. A successful reply has the same shape as a refresh reply and is
        // stored the same way.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, paramJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status != 0) {
                                failListener.onFail(response.getString("msg"));
                            } else {
                                JSONObject data = response.getJSONObject("data");
                                String access_token = data.getString("access_token");
                                String refresh_token = data.getString("refresh_token");
                                String login_user_id = data.getString("login_user_id");
                                // Storing the tokens here is what lets every needLogin-guarded
                                // call that follows validate and authorize.
                                store.setApiData(access_token, refresh_token, login_user_id);
                                successListener.onSuccess(null);
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 用户绑定
     * @param type
     * @param phone
     * @param code
     * @param successListener
     * @param failListener
     */
    public void userBind(final String type, final String phone, final String code, final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // The bind request is built and sent only after needLogin has confirmed or refreshed the
        // session, so getHeaders sees a current token. A failure in needLogin goes straight to
        // this call's failListener.
        needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                String url = "";
                JSONObject paramJsonObject = null;
                switch (type) {
                    case "phone":
                        // phone绑定
                        url = mInstance.baseUrl + "/auth/phone/bind";
                        Map<String, String> params = new HashMap<>();
                        params.put("phone", phone);
                        params.put("code", code);
                        paramJsonObject = new JSONObject(params);
                        break;
                    case "wechat":
                        // 微信绑定
                        url = mInstance.baseUrl + "/auth/wechat/bind";
                        // This reuses the WeChat data stored by the WeChat token calls, so those
                        // must have run before a WeChat bind.
                        paramJsonObject = store.getWechatData();
                        break;
                    default:
                        Toast.makeText(mCtx, "请求异常", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Unlike userLogin, a successful bind stores nothing; it only reports success.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, paramJsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status != 0) {
                                        failListener.onFail(response.getString("msg"));
                                    } else {
                                        successListener.onSuccess(null);
                                    }
                                } catch (Exception e) {
                                    failListener.onFail(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failListener.onFail(error.getMessage());
                            }
                        }
                ) {
                    // Overrides Volley's getHeaders so that this request carries the Authorization
                    // and Accept headers.
                    @Override
                    // 添加header信息
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Qualified with mInstance because an unqualified getHeaders() inside this
                        // anonymous request would resolve to the overriding method itself and
                        // recurse.
                        return mInstance.getHeaders();
                    }
                };
                // This enqueues on the singleton's queue because the code is running inside the
                // needLogin callback.
                mInstance.mRequestQueue.add(jsonObjectRequest);
            }
        }, failListener);
    }

    /**
     * 补充用户信息
     * @param userData
     * @param successListener
     * @param failListener
     */
    public void infoSet(final JSONObject userData, final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Sends WeChat profile fields to the backend once the session is valid. userData is
        // expected to be the raw user-info object that wechatLoginByRequestForUserInfo passes to
        // its success listener.
        needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                // If any profile key is missing, getString or getInt throws before a request is
                // built, the outer catch reports it, and nothing is sent.
                try {
                    Map<String, String> params = new HashMap<>();
                    // wx_openid is always sent as an empty string; the user-info openid goes into
                    // open_openid.
                    params.put("wx_openid", "");
                    params.put("open_openid", userData.getString("openid"));
                    params.put("nickname", userData.getString("nickname"));
                    // The numeric sex field is sent as text; for example, sex 1 becomes "1".
                    params.put("sex", String.valueOf(userData.getInt("sex")));
                    params.put("province", userData.getString("province"));
                    params.put("city", userData.getString("city"));
                    params.put("country", userData.getString("country"));
                    params.put("headimgurl", userData.getString("headimgurl"));
                    params.put("unionid", userData.getString("unionid"));
                    // The Map becomes a flat JSON object whose values are all strings.
                    JSONObject paramJsonObject = new JSONObject(params);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/auth/wechat/info/set", paramJsonObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        int status = response.getInt("status");
                                        if (status != 0) {
                                            // On any failure of this request, whether a non-zero
                                            // status, a parse error or a network error, the stored
                                            // WeChat data is removed. A failure while building the
                                            // body, at the outer catch, does not remove it.
                                            store.removeWechatData();
                                            failListener.onFail(response.getString("msg"));
                                        } else {
                                            // The stored WeChat data is kept on success.
                                            successListener.onSuccess(null);
                                        }
                                    } catch (Exception e) {
                                        store.removeWechatData();
                                        failListener.onFail(e.getMessage());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    store.removeWechatData();
                                    failListener.onFail(error.getMessage());
                                }
                            }
                    ) {
                        @Override
                        // 添加header信息
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return mInstance.getHeaders();
                        }
                    };
                    mInstance.mRequestQueue.add(jsonObjectRequest);
                } catch (Exception e) {
                    failListener.onFail(e.getMessage());
                }
            }
        }, failListener);
    }


    /**
     * 获取轮盘是否已经领取过新用户金萝卜
     * @param successListener
     * @param failListener
     */
    public void isAlreadyGetNewUserGoldRadish(final NortalioApiCallback.SuccessListener<Integer> successListener, final NortalioApiCallback.FailListener failListener) {
        // Reports the integer in "data" as is; for example, {"status":0,"data":1} gives
        // onSuccess(1). The code attaches no meaning to that value.
        mInstance.needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/redpaper/wheel/isAlreadyGetNewUserGoldRadish", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 0) {
                                        // If "data" is not a number, getInt throws and the outer
                                        // catch reports the error.
                                        int isAlreadyGet = response.getInt("data");
                                        successListener.onSuccess(isAlreadyGet);
                                    } else {
                                        failListener.onFail(response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    failListener.onFail(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failListener.onFail(error.getMessage());
                            }
                        }
                ) {
                    @Override
                    // 添加header信息
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return mInstance.getHeaders();
                    }
                };
                mInstance.mRequestQueue.add(jsonObjectRequest);
            }
        }, failListener);
    }

    /**
     * 获取轮盘金萝卜奖金
     * @param type
     * @param successListener
     * @param failListener
     */
    public void getWheelPrize(final String type, final NortalioApiCallback.SuccessListener<JSONObject> successListener, final NortalioApiCallback.FailListener failListener) {
        mInstance.needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                // type is appended to the path without encoding, so it should contain only
                // path-safe characters.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/redpaper/wheel/getWheelPrize/" + type, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 0) {
                                        // The "data" object is passed through unparsed, so callers
                                        // read the prize fields themselves.
                                        JSONObject data = response.getJSONObject("data");
                                        successListener.onSuccess(data);
                                    } else {
                                        failListener.onFail(response.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    failListener.onFail(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failListener.onFail(error.getMessage());
                            }
                        }
                ) {
                    @Override
                    // 添加header信息
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return mInstance.getHeaders();
                    }
                };
                mInstance.mRequestQueue.add(jsonObjectRequest);
            }
        }, failListener);
    }
    /**
     * 获取验证码
     * @param type
     * @param phone
     * @param successListener
     * @param failListener
     */
    public void sendCodeSms(String type, final String phone, final NortalioApiCallback.SuccessListener<String> successListener, final NortalioApiCallback.FailListener failListener) {
        // Needs no session: the request has no needLogin step and no Authorization header, which
        // allows codes to be sent before login.
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("phone", phone);
        JSONObject paramJsonObject = new JSONObject(params);
        // The body is {"type": type, "phone": phone}. The backend defines which values type may
        // take.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/sendCodeSms", paramJsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            // Only status 1 counts as failure here. Any other status, for example
                            // 2, is treated as success if "data" can be read as a string.
                            if (status == 1) {
                                failListener.onFail(response.getString("msg"));
                            } else {
                                // getString also turns a non-string "data" into its text form, and
                                // a reply without "data" throws into the catch below.
                                successListener.onSuccess(response.getString("data"));
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mInstance.mRequestQueue.add(jsonObjectRequest);
    }
    /**
     * 判断用户是否能参与玩轮盘
     * @param type
     * @param successListener
     * @param failListener
     */
    public void canPlayWheel(final String type, final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/redpaper/wheel/canPlayWheel/" + type, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // As in sendCodeSms, only status 1 fails; every other status
                                    // value reports success with a null payload.
                                    if (response.getInt("status") == 1) {
                                        failListener.onFail(response.getString("msg"));
                                    } else {
                                        successListener.onSuccess(null);
                                    }
                                } catch (Exception e) {
                                    failListener.onFail(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failListener.onFail(error.getMessage());
                            }
                        }
                ) {
                    @Override
                    // 添加header信息
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return mInstance.getHeaders();
                    }
                };
                mInstance.mRequestQueue.add(jsonObjectRequest);
            }
        }, failListener);
    }
    /**
     * 获取我的金萝卜领取记录
     * @param successListener
     * @param failListener
     */
    public void getMyPrizeResult(final NortalioApiCallback.SuccessListener<JSONObject> successListener, final NortalioApiCallback.FailListener failListener) {
        // The reply's "data" object is handed over unparsed once the session is confirmed.
        mInstance.needLogin(new NortalioApiCallback.SuccessListener() {
            @Override
            public void onSuccess(Object data) {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/redpaper/getMyPrizeResult", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    int status = response.getInt("status");
                                    if (status == 0) {
                                        successListener.onSuccess(response.getJSONObject("data"));
                                    } else {
                                        failListener.onFail(response.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    failListener.onFail(e.getMessage());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                failListener.onFail(error.getMessage());
                            }
                        }
                ) {
                    @Override
                    // 添加header信息
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return mInstance.getHeaders();
                    }
                };
                mInstance.mRequestQueue.add(jsonObjectRequest);
            }
        }, failListener);
    }


    /**
     * 获取微信access_token
     * @param code
     * @param successListener
     * @param failListener
     */
    public void wechatGetAccessToken(String code, final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // 用code换token由服务器完成，AppSecret只保存在服务器上
        String url = baseUrl + "/auth/wechat/access_token?code=" + code;
        // Success is judged WeChat-style, by the absence of "errcode", not by a backend "status".
        // The code is appended to the URL as given.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If any of the five fields is missing, getString or getInt throws,
                            // the catch reports it, and nothing is stored.
                            if (!response.has("errcode")) {
                                String accessToken = response.getString("access_token");
                                String refreshToken = response.getString("refresh_token");
                                String openid = response.getString("openid");
                                String unionid = response.getString("unionid");
                                int expiresIn = response.getInt("expires_in");
                                // The five-argument setter also saves unionid and expires_in,
                                // which the three-argument setter in wechatRefreshToken does not
                                // receive.
                                store.setWechatData(accessToken, refreshToken, openid, unionid, expiresIn);
                                successListener.onSuccess(null);
                            } else {
                                failListener.onFail(response.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 获取微信userInfo
     * @param successListener
     * @param failListener
     */
    public void wechatLoginByRequestForUserInfo(final NortalioApiCallback.SuccessListener<JSONObject> successListener, final NortalioApiCallback.FailListener failListener) {
        // Both values come from the store, so wechatGetAccessToken or wechatRefreshToken must have
        // succeeded first.
        String accessToken = store.getWechatData(store.KEY_WECHAT_ACCESS_TOKEN);
        String openid = store.getWechatData(store.KEY_WECHAT_OPENID);
        // This call goes directly to the WeChat host with the stored access token and openid.
        String url = wechatApiUrl + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("errcode")) {
                                failListener.onFail(response.getString("errmsg"));
                            } else {
                                // The whole reply object is passed on, which is the shape infoSet
                                // reads its profile keys from.
                                successListener.onSuccess(response);
                            }
                        } catch (JSONException e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 刷新微信access_token
     * @param successListener
     * @param failListener
     */
    public void wechatRefreshToken(final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        // Only the stored WeChat refresh token is needed to request a new access token.
        String refreshToken = store.getWechatData(store.KEY_WECHAT_REFRESH_TOKEN);
        String url = wechatApiUrl + "/sns/oauth2/refresh_token?appid=YOUR_WECHAT_APP_ID&grant_type=refresh_token&refresh_token=" + refreshToken;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "errcode" is treated as success. The new access
                            // token, refresh token and openid must all be present or the catch
                            // reports the error.
                            if (!response.has("errcode")) {
                                String accessToken = response.getString("access_token");
                                String refreshToken = response.getString("refresh_token");
                                String openid = response.getString("openid");
                                // Only three fields are updated here, so unionid and the expiry
                                // are not refreshed by this call.
                                store.setWechatData(accessToken, refreshToken, openid);
                                successListener.onSuccess(null);
                            } else {
                                failListener.onFail(response.getString("errmsg"));
                            }
                        } catch (JSONException e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 验证微信access_token是否有效
     * @param successListener
     * @param failListener
     */
    public void wechatValidAccessToken(final NortalioApiCallback.SuccessListener successListener, final NortalioApiCallback.FailListener failListener) {
        String accessToken = store.getWechatData(store.KEY_WECHAT_ACCESS_TOKEN);
        String openid = store.getWechatData(store.KEY_WECHAT_OPENID);
        // Validation goes directly to the WeChat host with the stored access token and openid.
        String url = wechatApiUrl + "/sns/auth?access_token=" + accessToken + "&openid=" + openid;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This endpoint always returns "errcode", with 0 meaning valid. Both
                            // keys are read before the check, so a reply missing "errmsg" fails
                            // even when errcode is 0.
                            int errcode = response.getInt("errcode");
                            String errmsg = response.getString("errmsg");
                            if (errcode == 0) {
                                successListener.onSuccess(null);
                            } else {
                                failListener.onFail(errmsg);
                            }
                        } catch (JSONException e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 获取新闻列表
     * @param method
     * @param url
     * @param jsonRequest
     * @param successListener
     * @param failListener
     */
    private void _getNewList(int method, String url, JSONObject jsonRequest, final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener)
    {
        // Shared parser for every endpoint that returns a news list. These requests carry no
        // Authorization header.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                method, url, jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                                // The list is built in full before success is reported. If any
                                // item lacks a field, for example the second of three items
                                // without "content", the JSONException aborts the loop and only
                                // onFail runs, with no partial list.
                                ArrayList<News> newList = new ArrayList<>();
                                JSONArray data = response.getJSONArray("data");
                                int len = data.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    int id = item.getInt("id");
                                    String title = item.getString("title");
                                    // Each title is written to the verbose log under the tag
                                    // "title".
                                    Log.v("title", title);
                                    String content = item.getString("content");
                                    String user_name = item.getString("user_name");
                                    int user_id = item.getInt("user_id");
                                    int follow_count = item.getInt("follow_count");
                                    int approve_count = item.getInt("approve_count");
                                    // The list items use the key "create_time", while getNewItem
                                    // reads "created_at".
                                    String create_time = item.getString("create_time");
                                    // The News constructor takes id, title, user name, creation
                                    // time, content, user id, follow count and approve count, in
                                    // that order, which differs from the order the fields are read
                                    // above.
                                    newList.add(new News(id, title, user_name, create_time, content, user_id, follow_count, approve_count));
                                }
                                successListener.onSuccess(newList);
                            } else {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 获取新闻列表
     * @param successListener
     * @param failListener
     */
    public void getNewList(final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener) {
        // A POST with no body; the interest id is a fixed query value rather than the user's
        // stored interests.
        _getNewList(Request.Method.POST, baseUrl + "/newlist?interest_ids[]=4", null, successListener, failListener);
    }

    /**
     * 获取新闻列表
     * @param mediaId
     * @param successListener
     * @param failListener
     */
    public void getNewListByMediaUser(int mediaId, final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener)
    {
        // Builds the path with %d. For example, mediaId 12 gives baseUrl + "/list/media/news/12",
        // sent as a GET.
        String url = String.format("%s/list/media/news/%d",baseUrl,mediaId);
        _getNewList(Request.Method.GET, url, null, successListener, failListener);
    }


    /**
     * 获取关注的文章列表
     * @param successListener
     * @param failListener
     */
    public void getFollowNewList(final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener) {
        // Uses the same item parser as the public news list, so items must carry the same eight
        // fields.
        _getNewList(Request.Method.POST, baseUrl + "/list/follow/new", null, successListener, failListener);
    }

    /**
     * 获取点赞的文章列表
     * @param successListener
     * @param failListener
     */
    public void getApproveNewList(final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener) {
        _getNewList(Request.Method.POST, baseUrl + "/list/approve/new", null, successListener, failListener);
    }

    /**
     * 获取文章数据
     * @param newId
     * @param successListener
     * @param failListener
     */
    public void getNewItem(int newId, final NortalioApiCallback.SuccessListener<News> successListener, final NortalioApiCallback.FailListener failListener) {
        // Fetches one article by id, and unlike the list calls it requires "created_at" for the
        // creation time.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/new/" + newId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                                JSONObject data = response.getJSONObject("data");
                                int id = data.getInt("id");
                                String title = data.getString("title");
                                String content = data.getString("content");
                                String userName = data.getString("user_name");
                                int userId = data.getInt("user_id");
                                int followCount = data.getInt("follow_count");
                                int approveCount = data.getInt("approve_count");
                                String createTime = data.getString("created_at");
                                // A missing field throws inside the try, so the caller gets onFail
                                // and no partially filled News.
                                successListener.onSuccess(new News(id, title, userName, createTime, content, userId, followCount, approveCount));
                            } else {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 对新闻或用户进行关注或点赞（添加或删除）
     * @param action
     * @param object
     * @param id
     * @param type
     * @param failListener
     */
    private void doAction(String action, String object, int id, String type, final NortalioApiCallback.FailListener failListener) {
        // Fills the pattern action/object/id/type. For example, followNew(7) requests
        // "/action/follow/new/7/add" with a GET.
        String url = String.format("%s/action/%s/%s/%d/%s", baseUrl, action, object, id, type);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // There is no success listener. A reply with status 1 reports its
                            // message, and any other status completes without a callback.
                            if (response.getInt("status") == 1) {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            // A reply without "status" also reaches failListener through this
                            // catch.
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 关注用户
     * @param userId
     * @param failListener
     */
    public void followUser(int userId, final NortalioApiCallback.FailListener failListener) {
        // The user-follow methods differ from the news-follow methods only in the object segment,
        // "user" versus "new", and add and remove differ only in the last segment, "add" versus
        // "del".
        doAction("follow", "user", userId, "add", failListener);
    }

    /**
     * 取消关注用户
     * @param userId
     * @param failListener
     */
    public void unFollowUser(int userId, final NortalioApiCallback.FailListener failListener) {
        doAction("follow", "user", userId, "del", failListener);
    }

    /**
     * 关注新闻
     * @param newId
     * @param failListener
     */
    public void followNew(int newId, final NortalioApiCallback.FailListener failListener) {
        doAction("follow", "new", newId, "add", failListener);
    }

    /**
     * 取消新闻关注
     * @param newId
     * @param failListener
     */
    public void unFollowNew(int newId, final NortalioApiCallback.FailListener failListener) {
        doAction("follow", "new", newId, "del", failListener);
    }

    /**
     * 点赞新闻
     * @param newId
     * @param failListener
     */
    public void approveNew(int newId, final NortalioApiCallback.FailListener failListener) {
        // Approval uses the "approve" action with the same object and add/del segments as
        // following.
        doAction("approve", "new", newId, "add", failListener);
    }

    /**
     * 取消点赞新闻
     * @param newId
     * @param failListener
     */
    public void unApproveNew(int newId, final NortalioApiCallback.FailListener failListener) {
        doAction("approve", "new", newId, "del", failListener);
    }

    /**
     * 获取用户列表
     * @param method
     * @param url
     * @param jsonRequest
     * @param successListener
     * @param failListener
     */
    private void _getUserList(int method, String url, JSONObject jsonRequest, final NortalioApiCallback.SuccessListener<ArrayList<User>> successListener, final NortalioApiCallback.FailListener failListener) {
        // Shared parser for user and media lists. Each item needs "id", "name" and "image", and
        // any missing key fails the whole list.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, jsonRequest,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int status = response.getInt("status");
                        if (status == 0) {
                            JSONArray data = response.getJSONArray("data");
                            int len = data.length();
                            ArrayList<User> userArrayList = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                JSONObject item = data.getJSONObject(i);
                                int id = item.getInt("id");
                                String name = item.getString("name");
                                String image = item.getString("image");
                                // The fourth User field is always filled with an empty string
                                // because these list items carry nothing for it.
                                userArrayList.add(new User(id, name, image, ""));
                            }
                            successListener.onSuccess(userArrayList);
                        } else {
                            failListener.onFail(response.getString("msg"));
                        }
                    } catch (Exception e) {
                        failListener.onFail(e.getMessage());
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    failListener.onFail(error.getMessage());
                }
            }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 搜索用户
     * @param keyword
     * @param successListener
     * @param failListener
     */
    public void searchUser(String keyword, final NortalioApiCallback.SuccessListener<ArrayList<User>> successListener, final NortalioApiCallback.FailListener failListener) {
        // The keyword is percent-encoded as one path segment. For example, "a b" becomes "a%20b",
        // so spaces and slashes cannot change the path.
        _getUserList(Request.Method.GET, baseUrl + "/search/user/" + Uri.encode(keyword), null, successListener, failListener);
    }

    /**
     * 搜索文章
     * @param keyword
     * @param successListener
     * @param failListener
     */
    public void searchNews(String keyword, final NortalioApiCallback.SuccessListener<ArrayList<News>> successListener, final NortalioApiCallback.FailListener failListener) {
        // Search results go through the same news parser, so they need the same eight fields per
        // item.
        _getNewList(Request.Method.GET, baseUrl + "/search/news/" + Uri.encode(keyword), null, successListener, failListener);
    }

    /**
     * 获取兴趣列表
     * @param successListener
     * @param failListener
     */
    public void getInterestList(final NortalioApiCallback.SuccessListener<ArrayList<Interests>> successListener, final NortalioApiCallback.FailListener failListener) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, baseUrl + "/interest", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int status = response.getInt("status");
                            if (status == 0) {
                                // Each interest needs "id", "name", "image", "color" and a
                                // "medias" array, and any missing key fails the whole list.
                                JSONArray data = response.getJSONArray("data");
                                int len = data.length();
                                ArrayList<Interests> interestsArrayList = new ArrayList<>();
                                for (int i = 0; i < len; i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    int id = item.getInt("id");
                                    String name = item.getString("name");
                                    String image = item.getString("image");
                                    String color = item.getString("color");
                                    // The medias array is passed to Interests unparsed.
                                    JSONArray medias = item.getJSONArray("medias");
                                    interestsArrayList.add(new Interests(id, name, image, color, medias));
                                }
                                successListener.onSuccess(interestsArrayList);
                            } else {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 设置用户兴趣
     * @param selectIds
     * @param failListener
     */
    public void setUserInterestIds(JSONArray selectIds, final NortalioApiCallback.FailListener failListener) {
        // The JSONArray is kept as the value, so the body becomes {"interest_ids": [...]} with the
        // ids exactly as the caller put them in the array.
        Map<String, Object> params = new HashMap<>();
        params.put("interest_ids", selectIds);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, baseUrl + "/user/interest", new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only status 1 reports failure; a successful save produces no
                            // callback.
                            if (response.getInt("status") == 1) {
                                failListener.onFail(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            failListener.onFail(e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        failListener.onFail(error.getMessage());
                    }
                }
        );
        mRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 获得关注的用户列表
     * @param successListener
     * @param failListener
     */
    public void getFollowUserList(final NortalioApiCallback.SuccessListener<ArrayList<User>> successListener, final NortalioApiCallback.FailListener failListener) {
        // Followed users are parsed into User objects by the shared list parser.
        _getUserList(Request.Method.GET, baseUrl + "/list/follow/user", null, successListener, failListener);
    }

    /**
     * 获得关注的媒体列表
     * @param successListener
     * @param failListener
     */
    public void getFollowMediaList(final NortalioApiCallback.SuccessListener<ArrayList<User>> successListener, final NortalioApiCallback.FailListener failListener) {
        // Followed media are parsed into User objects by the same parser, so they must carry the
        // same three fields.
        _getUserList(Request.Method.GET, baseUrl + "/list/follow/media", null, successListener, failListener);
    }
}
