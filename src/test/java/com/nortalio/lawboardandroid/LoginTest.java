/*
 * Checks the login screen. The manifest's launcher must be LoginActivity; in this environment it
 * offers phone login and opens RegisterActivity in login mode. In bind mode it hides that button
 * and shows an action bar. The licence link must open a WebView page whose URL carries the access
 * token.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensPhoneLoginWithoutWechat() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first activity resolved for MAIN with LAUNCHER in the app's package must be
        // LoginActivity, so the manifest has to declare it as the launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);

        LoginActivity login = start(LoginActivity.class, launch);
        Button button = (Button) login.findViewById(R.id.btn_wxlogin_ac_login);
        // In this environment the button offers phone login, and the action bar is hidden in this
        // mode.
        assertEquals("手机登录", button.getText().toString());
        assertFalse(login.getSupportActionBar().isShowing());

        button.performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Reads isBind straight from the activity field, so that field must stay visible to this
        // package.
        assertFalse(register.isBind);
        assertEquals("手机登录", register.getTitle().toString());
        assertEquals("登录", ((Button) register.findViewById(R.id.btn_submit)).getText().toString());
    }

    @Test
    public void bindModeWithoutWechatHidesTheButton() {
        LoginActivity login = start(LoginActivity.class, new Intent().putExtra("isBind", true));
        // Idling for one second lets delayed main-thread work run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(login.getSupportActionBar().isShowing());
        assertEquals("绑定微信", login.getTitle().toString());
        // The button is INVISIBLE rather than GONE, so it keeps its place in the layout, and
        // tv_info is shown instead.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.btn_wxlogin_ac_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_info).getVisibility());
    }

    @Test
    public void licenceOpensItsPageForTheUser() throws Exception {
        loginByPhone("13800138000");
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Calls the click handler directly with a null View, so the handler must not use its
        // argument.
        login.onClickLincense(null);
        WebViewActivity page = next(login, WebViewActivity.class);
        assertEquals("许可及服务协议", page.getTitle().toString());
        // The expected URL is the server base, then /license, then three query parameters: _i=1,
        // the current access token as _t, and _v=android-1.0. The token comes from the phone login
        // above.
        assertEquals(System.getProperty("lawboard.server") + "/license?_i=1&_t=" + store().getApiData(store().KEY_API_ACCESS_TOKEN)
                + "&_v=android-1.0", shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
