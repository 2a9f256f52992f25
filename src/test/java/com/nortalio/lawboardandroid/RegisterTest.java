/*
 * Tests phone login on RegisterActivity and the token refresh behind logged-in calls. A valid code
 * stores tokens and opens MainActivity. A bad phone, a missing or wrong code, and a repeated send
 * are refused. An invalid access token is refreshed before the call, and a failed refresh is
 * reported both by a toast and by the caller's own dialog.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.widget.Button;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login and the token upkeep behind logged-in calls. */
public class RegisterTest extends AppTest {

    private static final String PHONE = "13800138000";

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneLoginStoresTokensAndOpensMain() throws Exception {
        RegisterActivity register = sendCode(false, PHONE);
        waitUntil(() -> "验证码已发送".equals(toast()));
        // After a send, the button shows a countdown starting at 60s.
        assertEquals("60s", ((Button) register.findViewById(R.id.btn_send_smscode)).getText().toString());

        type(register, R.id.et_user_code, smsCode(PHONE));
        click(register, R.id.btn_submit);
        nextIntent(register, MainActivity.class);
        assertTrue(register.isFinishing());
        assertFalse(store().getApiData(store().KEY_API_ACCESS_TOKEN).isEmpty());
        // The test server gives this phone the user id 1.
        assertEquals("1", store().getApiData(store().KEY_API_LOGIN_USER_ID));
    }

    @Test
    public void phoneLoginRefusesBadInput() throws Exception {
        RegisterActivity register = start(RegisterActivity.class,
                new Intent().putExtra("isBind", false).putExtra("pageTitle", "手机登录"));
        // Ten digits, one short. Send and submit both refuse it with the same toast.
        type(register, R.id.et_user_phone, "1380013800");
        click(register, R.id.btn_send_smscode);
        assertEquals("请填写正确的手机号!", toast());
        click(register, R.id.btn_submit);
        assertEquals("请填写正确的手机号!", toast());

        type(register, R.id.et_user_phone, PHONE);
        click(register, R.id.btn_send_smscode);
        waitUntil(() -> "验证码已发送".equals(toast()));
        String code = smsCode(PHONE);
        // A second send during the countdown must not issue a new code: after 200 ms, the last
        // printed code is still the same.
        click(register, R.id.btn_send_smscode);
        Thread.sleep(200);
        assertEquals(code, smsCode(PHONE));

        click(register, R.id.btn_submit);
        assertEquals("请填写验证码!", toast());
        // Picks a six-digit code certain to differ from the real one.
        type(register, R.id.et_user_code, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.btn_submit);
        waitUntil(() -> "验证码错误".equals(toast()));
        // A wrong code starts no activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void invalidAccessTokenIsRefreshedBeforeTheCall() throws Exception {
        loginByPhone(PHONE);
        String refresh = store().getApiData(store().KEY_API_REFRESH_TOKEN);
        // Keeps the valid refresh token but stores an invalid access token for user 1.
        store().setApiData("expired", refresh, "1");
        MyPrizeResultActivity prizes = start(MyPrizeResultActivity.class, new Intent());
        // The count reads 0 only after the logged-in call has succeeded with a refreshed token.
        waitUntil(() -> "0".equals(prizes.radishCountView.getText().toString()));
        assertNotEquals("expired", store().getApiData(store().KEY_API_ACCESS_TOKEN));
        // The refresh token changes as well, so a refresh replaces both tokens.
        assertNotEquals(refresh, store().getApiData(store().KEY_API_REFRESH_TOKEN));
    }

    @Test
    public void failedRefreshToasts() throws Exception {
        loginByPhone(PHONE);
        // With both tokens invalid, the refresh itself fails.
        store().setApiData("expired", "expired", "1");
        MyPrizeResultActivity prizes = start(MyPrizeResultActivity.class, new Intent());
        waitUntil(() -> "refresh_token无效，请重新登录".equals(toast()));
        // The count view stays empty because the call never got through.
        assertEquals("", prizes.radishCountView.getText().toString());

        // The caller hears of it too: the wheel shows why it cannot start.
        WheelActivity wheel = start(WheelActivity.class, new Intent().putExtra("type", "newuser").putExtra("acTitle", "新人礼"));
        // Starting the wheel needs the same logged-in call, so its failure surfaces here as an
        // alert dialog.
        click(wheel, R.id.start_wheel_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("refresh_token无效，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
