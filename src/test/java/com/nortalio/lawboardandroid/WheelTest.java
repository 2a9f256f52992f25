/*
 * Robolectric tests of the prize flow across NewUserGoldRadishActivity, WheelActivity,
 * WheelResultActivity, RegisterActivity in bind mode, MyPrizeResultActivity and PrizeInfoActivity.
 * The helpers build on each other: wheel() opens the new-user wheel, spin() plays one
 * start-and-stop round on it and returns the intent for the result screen, and prizes() and
 * prizeItem() wait for the prize list and click a row. Each test first sets up the server through
 * AppTest's login and draw helpers. The server hands out the wheel's sectors in turn across all
 * accounts, so the first draw is 金萝卜 1个 and the second a WeChat red packet.
 */
package com.nortalio.lawboardandroid;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-user gift, the wheel and its result, phone bind, my prizes and prize info. */
public class WheelTest extends AppTest {

    /**
     * Casts, so only a TextView may be passed.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The duration scale is static, so it stays zero for the rest of the test and not only for
     * this wheel.
     */
    private static WheelActivity wheel() {
        // Animations end at once, as with animations off, so that idling does not play out the long spin.
        ValueAnimator.setDurationScale(0);
        return start(WheelActivity.class, new Intent().putExtra("type", "newuser").putExtra("acTitle", "新人礼"));
    }

    /** Spins the wheel as its user does and gives the result screen's intent. */
    private static Intent spin() throws Exception {
        WheelActivity wheel = wheel();
        click(wheel, R.id.start_wheel_btn);
        // The first tap starts the spin, and the label turns to 停止 only once the start has gone
        // through, hence the wait.
        waitUntil(() -> text(wheel.tv_startbtn).equals("停止"));
        click(wheel, R.id.start_wheel_btn);
        // The second tap asks for the prize. stopAnimator appears once the stop animation exists,
        // and a second of idle time lets that animation run and open the result screen.
        waitUntil(() -> wheel.stopAnimator != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent result = nextIntent(wheel, WheelResultActivity.class);
        JSONObject prize = new JSONObject(result.getStringExtra("prizeData"));
        // The button lands on the prize's sector plus one full turn. With 4 sectors and id 1 that
        // is 360 / 4 × 0 + 360 = 360 degrees; id 2 would give 90 + 360 = 450.
        assertEquals(360f / prize.getInt("prize_type_count") * (prize.getInt("id") - 1) + 360, wheel.startbtn.getRotation(), 0.01);
        assertEquals("开始", text(wheel.tv_startbtn));
        return result;
    }

    private static MyPrizeResultActivity prizes(int count) throws Exception {
        MyPrizeResultActivity prizes = start(MyPrizeResultActivity.class, new Intent());
        ListView list = (ListView) prizes.findViewById(R.id.lv_prize_result);
        // The adapter is absent until the list loads, so the null check comes before the row
        // count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return prizes;
    }

    private static View prizeItem(MyPrizeResultActivity prizes, int position) {
        ListView list = (ListView) prizes.findViewById(R.id.lv_prize_result);
        // Builds a fresh row, with no view to reuse, and clicks it with an id equal to its
        // position. The caller reads any activity the click starts with next or nextIntent.
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
        return item;
    }

    @Test
    public void newUserGiftLeadsToTheWheelAndTheDetails() throws Exception {
        NewUserGoldRadishActivity gift = start(NewUserGoldRadishActivity.class, new Intent());
        TextView info = (TextView) gift.findViewById(R.id.tv_newuserradish_info);
        // Exactly one underlined span: the link that the click below opens.
        assertEquals(1, ((Spanned) info.getText()).getSpans(0, info.length(), UnderlineSpan.class).length);
        // Called as the button's click handler with a null view.
        gift.gotoWheel(null);
        Intent wheel = nextIntent(gift, WheelActivity.class);
        assertEquals("newuser", wheel.getStringExtra("type"));
        assertEquals("新人礼", wheel.getStringExtra("acTitle"));
        info.performClick();
        assertEquals("/page/radishdetail", nextIntent(gift, WebViewActivity.class).getStringExtra("acUrl"));
    }

    @Test
    public void wheelLoadsItsBackgroundAndSpinsToThePrize() throws Exception {
        // The wheel's server endpoints need a logged-in user.
        loginByWechat("code-1");
        WheelActivity wheel = wheel();
        assertEquals("新人礼", wheel.getTitle().toString());
        // Waits for the background image fetched from the server to arrive as a bitmap.
        waitUntil(() -> wheel.wheel_backgroud.getBackground() instanceof BitmapDrawable);
        click(wheel, R.id.tv_game_rule);
        assertEquals("/page/wheelrule", nextIntent(wheel, WebViewActivity.class).getStringExtra("acUrl"));

        JSONObject prize = new JSONObject(spin().getStringExtra("prizeData"));
        // The first draw on the server is sector 1.
        assertEquals(1, prize.getInt("id"));
        assertEquals("金萝卜", prize.getString("name"));
    }

    @Test
    public void secondNewUserDrawIsRefused() throws Exception {
        loginByWechat("code-1");
        // This draw marks the new-user gift as taken, so the server refuses the start tap and the
        // wheel never spins.
        draw("newuser");
        WheelActivity wheel = wheel();
        click(wheel, R.id.start_wheel_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("新人礼只能领取一次", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("开始", text(wheel.tv_startbtn));
        // A refused start can be tapped again, and asks again.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        click(wheel, R.id.start_wheel_btn);
        // Compared by identity, so only a newly shown dialog passes.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
    }

    @Test
    public void drawRefusedWhileSpinningStopsTheWheel() throws Exception {
        loginByWechat("code-1");
        WheelActivity wheel = wheel();
        click(wheel, R.id.start_wheel_btn);
        waitUntil(() -> text(wheel.tv_startbtn).equals("停止"));
        // The gift is taken after the spin began, so the refusal comes only with the stop tap,
        // which must bring the wheel back to rest with playStatus 0.
        draw("newuser");
        click(wheel, R.id.start_wheel_btn);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("新人礼只能领取一次", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("开始", text(wheel.tv_startbtn));
        assertEquals(0, wheel.playStatus);
    }

    @Test
    public void resultWithoutPhoneLeadsToBindingThenPrizes() throws Exception {
        loginByWechat("code-1");
        WheelResultActivity result = start(WheelResultActivity.class, spin());
        // The server's info 恭喜获得<b>金萝卜 1个</b> shows without its tags.
        assertEquals("恭喜获得金萝卜 1个", text(result.prizeInfo));
        waitUntil(() -> result.giveUserImage.getDrawable() != null);
        // An account made by WeChat login has no phone, so the button asks to bind one.
        assertEquals("绑定手机领取", text(result.gotoBtn));

        click(result, R.id.btn_goto);
        RegisterActivity register = next(result, RegisterActivity.class);
        assertTrue(register.isBind);
        assertEquals("绑定手机号", text(register.findViewById(R.id.btn_submit)));
        type(register, R.id.et_user_phone, "13900139000");
        click(register, R.id.btn_send_smscode);
        waitUntil(() -> smsCode("13900139000") != null);
        // The server prints "SMS code for <phone> (<type>): <code>". Binding takes codes of the
        // register type.
        assertTrue(printed().contains("13900139000 (register)"));
        type(register, R.id.et_user_code, smsCode("13900139000"));
        click(register, R.id.btn_submit);
        MyPrizeResultActivity prizes = next(register, MyPrizeResultActivity.class);
        // Once bound the account is phone-valid, so the prize screen hides its register button.
        waitUntil(() -> prizes.isPhoneValid == 1);
        assertEquals(View.GONE, prizes.findViewById(R.id.btn_register).getVisibility());
    }

    @Test
    public void resultWithPhoneOpensPrizes() throws Exception {
        loginByPhone("13800138000");
        WheelResultActivity result = start(WheelResultActivity.class, spin());
        // An account logged in by phone skips binding and goes straight to its prizes.
        assertEquals("查看我的红包", text(result.gotoBtn));
        click(result, R.id.btn_goto);
        nextIntent(result, MyPrizeResultActivity.class);
    }

    @Test
    public void prizesListAndOpenTheirInfo() throws Exception {
        loginByWechat("code-1");
        draw("newuser");
        MyPrizeResultActivity prizes = prizes(1);
        // The single 金萝卜 1个 prize gives a gold radish count of 1.
        assertEquals("1", text(prizes.radishCountView));
        // Visible because the WeChat account has no phone yet.
        assertEquals(View.VISIBLE, prizes.findViewById(R.id.btn_register).getVisibility());
        View item = prizeItem(prizes, 0);
        assertEquals("金萝卜", text(item.findViewById(R.id.tv_prize_name)));
        assertEquals("1个", text(item.findViewById(R.id.tv_prize_value)));
        waitUntil(() -> ((ImageView) item.findViewById(R.id.img_prize)).getDrawable() != null);

        PrizeInfoActivity info = next(prizes, PrizeInfoActivity.class);
        assertEquals("金萝卜", info.getTitle().toString());
        // The text comes from the prize's content, <p>金萝卜 1个，…</p>, shown without tags.
        assertTrue(text(info.findViewById(R.id.et_prize_content)).startsWith("金萝卜 1个"));
        waitUntil(() -> ((ImageView) info.findViewById(R.id.iv_prize_image)).getDrawable() != null);

        prizes.onGotoFinalPrize(null);
        assertEquals("/event/final", nextIntent(prizes, WebViewActivity.class).getStringExtra("acUrl"));
        prizes.onGotoRegister(null);
        assertTrue(nextIntent(prizes, RegisterActivity.class).getBooleanExtra("isBind", false));
        // Back leads to MainActivity with the stack cleared above it and finishes the prize
        // screen.
        prizes.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent main = nextIntent(prizes, MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        assertTrue(prizes.isFinishing());
    }

    @Test
    public void recycledPrizeRowShowsOnlyItsOwnImage() throws Exception {
        loginByWechat("code-1");
        draw("newuser");
        draw("normal");
        MyPrizeResultActivity prizes = prizes(2);
        ListView list = (ListView) prizes.findViewById(R.id.lv_prize_result);
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is queued in downloads instead of running, so the test decides when each
        // image download finishes.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        View row = list.getAdapter().getView(0, null, list);
        // Reusing the row for position 1 queues a second download for the same ImageView, while
        // the first one still targets it.
        list.getAdapter().getView(1, row, list);
        ImageView image = (ImageView) row.findViewById(R.id.img_prize);
        // The first prize's image arrives after its row was reused for the second prize.
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The stale first image must not be drawn into a row that now shows prize 2.
        assertNull(image.getDrawable());
        downloads.get(1).run();
        waitUntil(() -> image.getDrawable() != null);
    }

    @Test
    public void wechatPrizeWantsWechatBound() throws Exception {
        loginByPhone("13800138000");
        draw("newuser");
        // A second phone makes a second account. Its draw is sector 2 because the server's draw
        // count is shared by all accounts, and sector 2 is the WeChat red packet.
        loginByPhone("13900139000");
        assertEquals(2, draw("newuser").getInt("id"));
        MyPrizeResultActivity prizes = prizes(1);
        prizeItem(prizes, 0);
        // Without a bound WeChat, clicking the red packet opens LoginActivity in bind mode.
        assertTrue(nextIntent(prizes, LoginActivity.class).getBooleanExtra("isBind", false));

        // The bind joins WeChat to the account now logged in, and the same row then opens the
        // follow page.
        nextIntent(wechatResponds(BaseResp.ErrCode.ERR_OK, "code-1", "cn.helloboard.android.bind"), MainActivity.class);
        prizes = prizes(1);
        prizeItem(prizes, 0);
        assertEquals("/help/followmp", nextIntent(prizes, WebViewActivity.class).getStringExtra("acUrl"));
    }
}
