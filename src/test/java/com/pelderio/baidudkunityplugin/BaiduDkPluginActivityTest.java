/*
 * Drives the plugin that the stub Platform activity builds, under Robolectric, and checks both the
 * SDK screens it starts and the messages it sends back. Each test gets a fresh host, calls the
 * plugin's Unity-facing methods or fires the callbacks the DkPlatform stub kept, and then reads
 * what the host logged under "Unity". Each message is the code, the callback name and the data, so
 * an assertion fixes the code as well as the status, errorMsg and data envelope.
 */
package com.pelderio.baidudkunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;
import com.pelderio.unityplugin.Platform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BaiduDkPluginActivityTest {
    /**
     * The success envelope, status 0 with empty errorMsg and data, which tests compare whole
     * messages against.
     */
    private static final String OK = "{\"status\":0,\"errorMsg\":\"\",\"data\":\"\"}";
    /**
     * A login-screen answer with state_code 1021; the login test shows it becomes status 0 with
     * uid, uname and session taken from user_id, user_name and user_sessionid.
     */
    private static final String LOGGED_IN =
            "{\"state_code\":1021,\"user_name\":\"li\",\"user_id\":\"42\",\"user_sessionid\":\"s-1\"}";

    private Platform host;
    private String started;

    @Before
    public void startHost() {
        // create() runs Platform.onCreate, which installs the static handler, builds the plugin
        // and calls its pluginOnCreate.
        host = Robolectric.buildActivity(Platform.class).create().get();
        // Draining here keeps the startup message out of each test's first unity() call; start()
        // checks that it was code 1 with the success envelope.
        started = unity();
    }

    /** What the host logged under "Unity" since the last call, once its queue has run. */
    private static String unity() {
        // Running the main looper's queue first lets messages posted to the host's handler be
        // logged before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        // Clearing the log makes each call return only what is new, so an empty result means
        // nothing was sent since the last call.
        ShadowLog.clear();
        // Messages are joined with newlines, so an exact match also proves that exactly one
        // message arrived.
        return String.join("\n", messages);
    }

    /**
     * Takes the next started activity, which consumes it, and fails unless it targets the given
     * screen.
     */
    private Intent opened(Class<?> screen) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void start() {
        assertEquals("1 OnInitCallback " + OK, started);
    }

    @Test
    public void accountSwitch() {
        // The exact match below shows that this Init call sends no message of its own.
        host.plugin.Init("", "", "", "", "OnInit");
        // State code 2005 is reported as code 3 under the fixed name OnChangeUser, not a name
        // passed in.
        DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2005}");
        assertEquals("3 OnChangeUser " + OK, unity());
        // State code 2002 sends nothing.
        DkPlatform.suspendWindowCallBack.onResponse("{\"state_code\":2002}");
        assertEquals("", unity());
    }

    @Test
    public void login() {
        host.plugin.Login("OnLogin");
        assertEquals(1001, opened(DKContainerActivity.class).getIntExtra("function_code", 0));
        // screenCallBack is the callback Login handed to invokeActivity, the only place the stub
        // sets it.
        DkPlatform.screenCallBack.onResponse(LOGGED_IN);
        // The user fields are a JSON string nested inside data, hence the double escaping.
        assertEquals("2 OnLogin {\"status\":0,\"errorMsg\":\"登录成功\",\"data\":"
                + "\"{\\\"uid\\\":\\\"42\\\",\\\"uname\\\":\\\"li\\\",\\\"session\\\":\\\"s-1\\\"}\"}", unity());

        // 1106 maps to status -1 and 1004 to status 1; only the prefix is checked, so their
        // errorMsg text is not fixed.
        DkPlatform.screenCallBack.onResponse("{\"state_code\":1106}");
        assertTrue(unity().startsWith("2 OnLogin {\"status\":-1,"));
        DkPlatform.screenCallBack.onResponse("{\"state_code\":1004}");
        assertTrue(unity().startsWith("2 OnLogin {\"status\":1,"));
    }

    @Test
    public void logout() {
        host.plugin.Logout("OnLogout");
        assertEquals("3 OnLogout " + OK, unity());
    }

    @Test
    public void pay() {
        // Pay uses the logged-in user: uid 42 from LOGGED_IN shows up in cp_pay_desc. The login
        // screen and message are consumed so that the checks below see only the pay results.
        host.plugin.Login("OnLogin");
        DkPlatform.screenCallBack.onResponse(LOGGED_IN);
        opened(DKContainerActivity.class);
        unity();

        host.plugin.Pay("{\"orderId\":\"o-1\",\"productId\":\"p-6\",\"productName\":\"60 gems\","
                + "\"productPrice\":\"6.00\",\"serverName\":\"s1\"}", "OnPay");
        Bundle extras = opened(DKPaycenterActivity.class).getExtras();
        assertEquals(2001, extras.getInt("function_code"));
        // productPrice "6.00" becomes cp_amount "6", and cp_pay_desc is the uid, a comma and the
        // productId, here "42,p-6".
        assertEquals("6", extras.getString("cp_amount"));
        assertEquals("10", extras.getString("cp_exchange_ratio"));
        assertEquals("o-1", extras.getString("cp_order_id"));
        assertEquals("42,p-6", extras.getString("cp_pay_desc"));
        assertEquals("勾玉", extras.getString("cp_gamebi_name"));
        // The stub's pay center answers state_code -1 as soon as it opens, which arrives as status
        // -1 with an empty errorMsg.
        assertEquals("4 OnPay {\"status\":-1,\"errorMsg\":\"\",\"data\":\"\"}", unity());

        // A later state_code 0 through the same callback gives the success message, so one Pay can
        // report twice.
        DkPlatform.screenCallBack.onResponse("{\"state_code\":0,\"message\":\"paid\"}");
        assertEquals("4 OnPay " + OK, unity());
    }

    @Test
    public void payWithWrongParams() {
        // Without productPrice the call is refused before any screen opens, with status -1 and
        // "json pay params wrong".
        host.plugin.Pay("{\"orderId\":\"o-3\",\"productId\":\"p-6\",\"productName\":\"60 gems\","
                + "\"serverName\":\"s1\"}", "OnPayC");
        assertEquals("4 OnPayC {\"status\":-1,\"errorMsg\":\"json pay params wrong\",\"data\":\"\"}",
                unity());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // "6.00" was accepted above but "6.5" is refused the same way.
        host.plugin.Pay("{\"orderId\":\"o-4\",\"productId\":\"p-6\",\"productName\":\"60 gems\","
                + "\"productPrice\":\"6.5\",\"serverName\":\"s1\"}", "OnPayC");
        assertEquals("4 OnPayC {\"status\":-1,\"errorMsg\":\"json pay params wrong\",\"data\":\"\"}",
                unity());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
