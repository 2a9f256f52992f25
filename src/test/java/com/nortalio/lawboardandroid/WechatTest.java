/*
 * Robolectric tests that feed WeChat SDK responses to WXEntryActivity through AppTest's
 * wechatResponds, then check the toast, whether the activity finishes, the next activity and what
 * the store keeps. The third argument picks the flow: the session value logs in, and the bind
 * value attaches WeChat to the phone account already logged in. The expected ids assume the server
 * has made no account and taken no code before the test.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;

import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login and binding through WXEntryActivity, as the WeChat SDK hands it the response. */
public class WechatTest extends AppTest {

    @Test
    public void wechatLoginSavesTheInfoAndOpensMain() throws Exception {
        // Each finished request's URL on the shared queue is followed by a newline, so the check
        // for "...code=code-1\n" matches only a URL that ends right after the code.
        StringBuilder sent = new StringBuilder();
        NortalioHttpApi.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> sent.append(request.getUrl()).append('\n'));
        WXEntryActivity entry = wechatResponds(BaseResp.ErrCode.ERR_OK, "code-1", "cn.helloboard.android.session");
        nextIntent(entry, MainActivity.class);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // The server numbers WeChat users by how many codes it has taken, so the first code gives
        // unionid-1.
        assertEquals("unionid-1", store().getWechatData(store().KEY_WECHAT_UNIONID));
        assertEquals("1", store().getApiData(store().KEY_API_LOGIN_USER_ID));
        // The server exchanges the code: the app secret is in no request from the app.
        assertTrue(sent.toString().contains("/api/auth/wechat/access_token?code=code-1\n"));
        assertFalse(sent.toString().contains("secret"));
    }

    @Test
    public void wechatBindMarksThePhoneUserBound() throws Exception {
        // This makes account 1, and binding marks that same account, so the stored user id below
        // stays 1 and no new account is made.
        loginByPhone("13800138000");
        WXEntryActivity entry = wechatResponds(BaseResp.ErrCode.ERR_OK, "code-1", "cn.helloboard.android.bind");
        nextIntent(entry, MainActivity.class);
        assertTrue(entry.isFinishing());
        MyPrizeResultActivity prizes = start(MyPrizeResultActivity.class, new Intent());
        // Polled, because the flag reaches the prize screen from the server after the screen
        // starts.
        waitUntil(() -> prizes.iswechatValid == 1);
        assertEquals("1", store().getApiData(store().KEY_API_LOGIN_USER_ID));
    }

    @Test
    public void otherResponsesLogNobodyIn() throws Exception {
        assertTrue(wechatResponds(BaseResp.ErrCode.ERR_USER_CANCEL, null, null).isFinishing());
        assertTrue(wechatResponds(BaseResp.ErrCode.ERR_AUTH_DENIED, null, null).isFinishing());
        // ERR_COMM is -1, which the toast shows, and this failure leaves the activity open.
        WXEntryActivity failed = wechatResponds(BaseResp.ErrCode.ERR_COMM, null, null);
        assertEquals("一般错误：errCode -1", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());

        // This login spends code-1, so the second exchange gets errcode 40163, its errmsg becomes
        // the toast and nothing is started.
        loginByWechat("code-1");
        WXEntryActivity reused = wechatResponds(BaseResp.ErrCode.ERR_OK, "code-1", "cn.helloboard.android.session");
        waitUntil(() -> "code been used".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reused.isFinishing());
        assertNull(shadowOf(reused).getNextStartedActivity());
    }
}
