/*
 * Drives MainActivity against the test server. It covers the three boards and their tabs,
 * approving and following an item and then seeing it on the other boards, and opening a news
 * detail. It also covers logout, and the first-use path through interest selection to the new-user
 * gift screen. Server state is read back over HTTP to confirm that clicks reached it.
 */
package com.nortalio.lawboardandroid;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortalio.lawboardandroid.utils.NortalioHttpApi;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its joins, news detail and interests. */
public class MainTest extends AppTest {

    private static ListView page(MainActivity main, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds a page's fragment by tag. A page that was never created gives null here and then a
        // NullPointerException.
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_main_pager + ":" + position).getView();
    }

    private static ListView loaded(final ListView list, final int count) throws Exception {
        // BoardFragment sets the adapter only when its request succeeds, so a failed load ends in
        // the timeout rather than a wrong count.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private JSONObject serverNews(int id) throws Exception {
        URL url = new URL(System.getProperty("lawboard.server") + "/new/" + id);
        // The \A delimiter makes next() return the whole response. The server's stored data is
        // read here directly, without going through the app.
        return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
    }

    @Test
    public void boardsFollowTheTabsAndTheActions() throws Exception {
        // Marks first use as done, so MainActivity shows the boards instead of finishing and
        // opening InterestActivity as it does in firstUsePicksInterestsThenNewUserGetsTheGift.
        store().setFirstUse();
        MainActivity main = start(MainActivity.class, new Intent());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_main_pager);
        assertEquals(3, tabs.getTabCount());
        assertEquals("赞", tabs.getTabAt(2).getText().toString());

        // The feed holds two items. The first shows an empty collect-info line while nothing has
        // been approved or followed.
        ListView feed = loaded(page(main, 0), 2);
        View item = feed.getAdapter().getView(0, null, feed);
        assertEquals("合同违约金如何计算", text(item, R.id.title));
        assertEquals("法治日报", text(item, R.id.media_name));
        assertEquals("2026-12-01 09:00", text(item, R.id.create_time));
        assertEquals("", text(item, R.id.tv_collect_info));

        // The clicks do not wait for their requests, so the server is polled until both counts
        // reach 1.
        item.findViewById(R.id.btn_approve).performClick();
        item.findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> serverNews(1).getInt("approve_count") == 1 && serverNews(1).getInt("follow_count") == 1);

        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // Runs the tab switch that the click posted, so the pager is on page 2 before the check.
        shadowOf(main.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        ListView approved = loaded(page(main, 2), 1);
        // With one approval and one collection, the counts line shows both numbers.
        assertEquals("1个赞·被收集了1次", text(approved.getAdapter().getView(0, null, approved), R.id.tv_collect_info));
        // Moving the pager back must move the selected tab too, so pager and tabs are linked in
        // both directions.
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());

        // A new MainActivity fetches its boards again, so the followed board reflects the earlier
        // follow click.
        MainActivity again = start(MainActivity.class, new Intent());
        ListView followed = loaded(page(again, 1), 1);
        assertEquals("合同违约金如何计算", text(followed.getAdapter().getView(0, null, followed), R.id.title));
    }

    @Test
    public void newsItemOpensItsDetail() throws Exception {
        store().setFirstUse();
        MainActivity main = start(MainActivity.class, new Intent());
        ListView feed = loaded(page(main, 0), 2);
        // Clicking position 1 reaches BoardFragment's listener, which sends the second item's id,
        // 2.
        feed.performItemClick(feed.getAdapter().getView(1, null, feed), 1, 1);
        NewsDetailActivity detail = next(main, NewsDetailActivity.class);
        assertEquals(2, detail.getIntent().getIntExtra("com.nortalio.lawboardandroid.NEW_ID", 0));
        TextView title = (TextView) detail.findViewById(R.id.tv_new_title);
        // The detail arrives by its own request, so the title is polled until it is filled.
        waitUntil(() -> title.getText().length() > 0);
        assertEquals("电子合同的效力", title.getText().toString());
        assertEquals("律师说", ((TextView) detail.findViewById(R.id.tv_media_name)).getText().toString());
        assertEquals("2026-12-02 10:30", ((TextView) detail.findViewById(R.id.tv_create_time)).getText().toString());
        // The body is loaded into the WebView as data with a base URL; only one phrase in it is
        // checked.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_new_content)).getLastLoadDataWithBaseURL().data.contains("书面合同"));
    }

    @Test
    public void logoutClearsTheStoredDataAndReturnsToLogin() throws Exception {
        loginByPhone("13800138000");
        // Fills the second set of tokens too, so logout has both to clear.
        store().setWechatData("wx-token", "wx-refresh", "openid");
        store().setFirstUse();
        MainActivity main = start(MainActivity.class, new Intent());
        main.onLogout(null);
        Intent login = nextIntent(main, LoginActivity.class);
        // The default of true makes this fail unless the extra is present and false.
        assertFalse(login.getBooleanExtra("isBind", true));
        assertTrue(main.isFinishing());
        assertEquals("", store().getApiData(store().KEY_API_ACCESS_TOKEN));
        assertEquals("", store().getWechatData(store().KEY_WECHAT_ACCESS_TOKEN));
    }

    @Test
    public void firstUsePicksInterestsThenNewUserGetsTheGift() throws Exception {
        loginByPhone("13800138000");
        MainActivity first = start(MainActivity.class, new Intent());
        // Without setFirstUse, MainActivity finishes at once and starts InterestActivity.
        assertTrue(first.isFinishing());
        InterestActivity interests = next(first, InterestActivity.class);
        assertEquals("请选择至少2个兴趣", ((TextView) interests.findViewById(R.id.tv_selectinfo)).getText().toString());
        ListView list = (ListView) interests.findViewById(R.id.lv_interests);
        // The server offers four interests, and the first row's name is checked.
        loaded(list, 4);
        assertEquals("民法", text(list.getAdapter().getView(0, null, list), R.id.tv_interest_name));

        click(interests, R.id.btn_select_interest_done);
        MainActivity main = next(interests, MainActivity.class);
        // This time MainActivity stays open. For a user who has not yet had the gift, it then
        // starts NewUserGoldRadishActivity.
        assertFalse(main.isFinishing());
        nextIntent(main, NewUserGoldRadishActivity.class);
    }

    @Test
    public void userWhoHadTheGiftIsNotShownIt() throws Exception {
        loginByPhone("13800138000");
        store().setFirstUse();
        // Drawing on the newuser wheel gives this user the gift before MainActivity asks about it.
        draw("newuser");
        final boolean[] answered = new boolean[1];
        NortalioHttpApi.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> answered[0] |= request.getUrl().contains("isAlreadyGetNewUserGoldRadish"));
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil(() -> answered[0]);
        // After that answer arrived, no activity was started, so no gift screen appears.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
