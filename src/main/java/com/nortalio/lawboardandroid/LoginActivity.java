/*
 * Serves two modes picked by the isBind extra: signing in, and linking a WeChat account to an
 * existing user. onCreate registers the app with the WeChat SDK and adapts the screen to the mode
 * and to whether the WeChat app is installed. onLogin then either sends a WeChat authorization
 * request or, when logging in without WeChat, opens RegisterActivity for phone login.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends AppCompatActivity {

    private IWXAPI api;

    Button loginBtn;

    /**
     * Read once in onCreate, where false means login mode and true means bind mode; both onCreate
     * and onLogin branch on it.
     */
    boolean isBind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        loginBtn = findViewById(R.id.btn_wxlogin_ac_login);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        isBind = getIntent().getBooleanExtra("isBind", false);

        if(isBind) {
            getSupportActionBar().show();
            setTitle("绑定微信");
        } else {
            getSupportActionBar().hide();
        }

        // Without the WeChat app, login mode turns the button into a phone-login button. Bind mode
        // hides the button and shows an info text instead, because onLogin has no bind path
        // without WeChat; INVISIBLE keeps the button's space in the layout.
        if(!api.isWXAppInstalled()) {
            if(!isBind) {
                // 未安装微信
                loginBtn.setText("手机登录");
                // setBackground only exists from API 16 (Jelly Bean), so older devices use the
                // deprecated setBackgroundDrawable.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    loginBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.linearlayout_btn_phonelogin));
                } else {
                    loginBtn.setBackground(getResources().getDrawable(R.drawable.linearlayout_btn_phonelogin));
                }
            } else {
                loginBtn.setVisibility(View.INVISIBLE);
                TextView info = findViewById(R.id.tv_info);
                info.setVisibility(View.VISIBLE);
            }
        }

    }

    public void onLogin(View v) {

        if(!isBind) {
            // 登录
            if(api.isWXAppInstalled()) {
                // The login and bind auth requests both ask for the user-info scope and differ
                // only in their state value, one for a session login and one for a bind.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "cn.helloboard.android.session";
                api.sendReq(req);
            } else {
                // 启动手机登录注册窗口
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("isBind", false);
                intent.putExtra("pageTitle", "手机登录");
                startActivity(intent);
            }
        } else {
            // 绑定
            if(api.isWXAppInstalled()) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "cn.helloboard.android.bind";
                api.sendReq(req);
            }
        }
    }

    public void onClickLincense(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("acTitle", "许可及服务协议");
        intent.putExtra("acUrl", "/license");
        startActivity(intent);
    }
}
