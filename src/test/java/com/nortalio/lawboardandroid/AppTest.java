/*
 * Base for the Robolectric tests. Before each test it starts a StubServer, points the app's server
 * properties at it, resets the two API singletons so they are rebuilt, and copies standard output
 * into a buffer while still printing it. After each test it restores output and stops the request
 * queue and the server. The helpers drive screens the way users do: start activities, type, click,
 * wait on the main looper, and read SMS codes from what the server printed.
 */
package com.nortalio.lawboardandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nortalio.lawboardandroid.utils.NortalioHttpApi;
import com.nortalio.lawboardandroid.utils.NortalioStore;
import com.nortalio.lawboardandroid.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server for each test, points the app at it, and drives the screens the way
 * their users do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void startServer() throws Exception {
        // The port is read back with getPort for every URL built below.
        server = new StubServer(0);
        // LUtils.getServerUrl reads lawboard.server, so app requests go to this server on the
        // loopback address. lawboard.wechat points at the same port.
        System.setProperty("lawboard.server", "http://127.0.0.1:" + server.getPort() + "/api");
        System.setProperty("lawboard.wechat", "http://127.0.0.1:" + server.getPort());
        // Without this reset, the singletons would carry state from an earlier test into the next.
        // Their mInstance fields are cleared by reflection so that getInstance builds fresh ones.
        // Renaming that field in either class makes every test fail with NoSuchFieldException.
        for (Class<?> singleton : new Class<?>[]{NortalioHttpApi.class, NortalioStore.class}) {
            Field instance = singleton.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        stdout = System.out;
        // Autoflush is on, so each println reaches both streams at once and printed() can read
        // server output without an explicit flush.
        System.setOut(new PrintStream(new Tee(stdout, printed), true, "UTF-8"));
    }

    @After
    public void stopServer() {
        System.setOut(stdout);
        // getInstance returns the current instance, or builds one if none was made during the
        // test. Its queue is then stopped so its dispatcher threads end with the test.
        NortalioHttpApi.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        server.stop();
    }

    /** Keeps what the stand-in server prints, and prints it still. */
    private static class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Only the single-byte write is overridden, so bulk writes go through OutputStream's loop
         * over it. Because the method is synchronized, bytes from two threads reach both targets
         * in the same order.
         */
        @Override
        public synchronized void write(int b) throws IOException {
            first.write(b);
            second.write(b);
        }
    }

    protected static NortalioStore store() {
        return NortalioStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is ten seconds. fail throws AssertionError, which also ends the loop.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley delivers responses by posting to the main looper, and Robolectric runs that
            // looper only when told to. Each pass therefore idles it before checking the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // The sleep gives server and network threads time between checks.
            Thread.sleep(10);
        }
    }

    protected String printed() throws Exception {
        // Decodes the whole buffer as UTF-8, matching the encoding the PrintStream writes.
        return printed.toString("UTF-8");
    }

    /** The SMS code that the stand-in server printed last for the phone. */
    protected String smsCode(String phone) throws Exception {
        // Matches printed lines of the form "SMS code for <phone> (<word>): <six digits>". The
        // loop keeps the last match, so a resent code replaces an earlier one, and the result is
        // null if no code was printed.
        Matcher m = Pattern.compile("SMS code for " + phone + " \\(\\w+\\): (\\d{6})").matcher(printed());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the activity to start another, checks which, and gives its intent. */
    protected static Intent nextIntent(final Activity from, Class<? extends Activity> cls) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is saved in the
        // array for the check below.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Compares class names, so an intent to any other activity fails the test here.
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // Starts the target with the exact intent the source sent, so its extras carry over.
        return start(cls, nextIntent(from, cls));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling after the click runs anything the handler posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens RegisterActivity as its callers do and sends a code to the phone. */
    protected RegisterActivity sendCode(boolean isBind, String phone) throws Exception {
        // The title extra follows the mode. LoginTest expects the login-mode title on the screen
        // opened from LoginActivity.
        Intent intent = new Intent().putExtra("isBind", isBind).putExtra("pageTitle", isBind ? "手机绑定" : "手机登录");
        RegisterActivity register = start(RegisterActivity.class, intent);
        type(register, R.id.et_user_phone, phone);
        click(register, R.id.btn_send_smscode);
        // Returns only once the server has printed a code for this phone, which also shows that
        // the send request arrived.
        waitUntil(() -> smsCode(phone) != null);
        return register;
    }

    protected void loginByPhone(String phone) throws Exception {
        RegisterActivity register = sendCode(false, phone);
        // Enters the last printed code, which matches what the server issued most recently.
        type(register, R.id.et_user_code, smsCode(phone));
        click(register, R.id.btn_submit);
        // Only checks that MainActivity was requested; the activity itself is not created.
        nextIntent(register, MainActivity.class);
    }

    protected static void loginByWechat(String code) throws Exception {
        // Simulates a successful auth response carrying the given code and a fixed state, then
        // expects MainActivity to start.
        nextIntent(wechatResponds(BaseResp.ErrCode.ERR_OK, code, "cn.helloboard.android.session"), MainActivity.class);
    }

    /** The logged-in user's draw on the wheel of that type, as WheelActivity asks for it. */
    protected static JSONObject draw(String type) throws Exception {
        final JSONObject[] prize = new JSONObject[1];
        // Calls the API directly, without opening the wheel screen. No fail listener is given, so
        // only a successful draw ends the wait.
        NortalioHttpApi.getInstance(RuntimeEnvironment.getApplication()).getWheelPrize(type,
                data -> prize[0] = data, null);
        waitUntil(() -> prize[0] != null);
        return prize[0];
    }

    /** What the WeChat app does after the user agrees: start WXEntryActivity and hand it the response. */
    protected static WXEntryActivity wechatResponds(int errCode, String code, String state) {
        // The activity starts with an empty intent, and onResp is then called directly with the
        // built response.
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        resp.errStr = "errCode " + errCode;
        entry.onResp(resp);
        return entry;
    }
}
