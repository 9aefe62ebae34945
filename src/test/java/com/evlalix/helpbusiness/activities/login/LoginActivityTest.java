package com.evlalix.helpbusiness.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Tests LoginActivity end to end. A code request sends the phone as a query parameter to
 * /backend/login/verify. The login posts phone and verify to /backend/login/login, stores token,
 * phone, user_id and user_name in the "setting" store, then opens MainActivity and finishes. A
 * stored token skips the form and loads the session into HelpBusiness's static fields. A refused
 * code shows the server's message and stores nothing. An empty phone or code sends no request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public AppHost host = new AppHost();

    /**
     * The same "setting" preferences the app reads, so the tests can seed and inspect them.
     */
    SharedPreferencesUtils setting;

    @Before
    public void setUp() throws Exception {
        setting = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "setting");
    }

    /**
     * Builds a fresh activity for each call and only fills the fields; clicking is up to the
     * caller.
     */
    LoginActivity fill(String phone, String code) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.verify_code)).setText(code);
        return activity;
    }

    @Test
    public void codeThenLoginStoresSessionAndOpensMain() throws Exception {
        // Only the code of the answer is checked here; its empty data object carries nothing.
        host.answer("/backend/login/verify", "{\"code\":200,\"data\":{}}");
        host.answer("/backend/login/login", "{\"code\":200,\"data\":{\"token\":\"t1\",\"id\":\"9\",\"name\":\"示例公司\"}}");
        LoginActivity activity = fill("13800000000", "123456");
        activity.findViewById(R.id.get_code).performClick();
        AppHost.waitFor(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The phone travels in the URL of the verify request, not in a body.
        assertEquals("13800000000", host.request("/backend/login/verify").getRequestUrl().queryParameter("phone"));

        // Uses the same activity after the code step, so the login reads the fields filled by
        // fill().
        activity.findViewById(R.id.login).performClick();
        AppHost.waitFor(activity::isFinishing);
        RecordedRequest login = host.request("/backend/login/login");
        String body = login.getBody().readUtf8();
        // contains() keeps the check free of field order and of any other fields in the form.
        assertTrue(body, body.contains("phone=13800000000") && body.contains("verify=123456"));
        assertNotNull(AppHost.started(MainActivity.class));
        assertEquals("t1", setting.getString("token"));
        // The phone is stored under "name", the key that ReportDifficultActivityTest and
        // UserInfoFragmentTest seed with a phone.
        assertEquals("13800000000", setting.getString("name"));
        assertEquals("9", setting.getString("user_id"));
        assertEquals("示例公司", setting.getString("user_name"));
        assertEquals("示例公司", HelpBusiness.user_name);
    }

    @Test
    public void storedTokenSkipsTheForm() {
        // With a token already stored, setup must finish at once.
        setting.putValues(new SharedPreferencesUtils.ContentValue("token", "t2"),
                new SharedPreferencesUtils.ContentValue("user_id", "3"),
                new SharedPreferencesUtils.ContentValue("user_name", "旧公司"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        // A null login view shows the form was never inflated, not merely hidden.
        assertNull(activity.findViewById(R.id.login));
        assertNotNull(AppHost.started(MainActivity.class));
        assertEquals("t2", HelpBusiness.token);
        assertEquals("3", HelpBusiness.user_id);
        assertEquals("旧公司", HelpBusiness.user_name);
    }

    @Test
    public void refusedCodeShowsTheMessageAndOpensNothing() throws Exception {
        // Only the login path is answered; this test never asks for a code.
        host.answer("/backend/login/login", "{\"code\":400,\"message\":\"验证码错误\"}");
        LoginActivity activity = fill("13800000000", "000000");
        activity.findViewById(R.id.login).performClick();
        AppHost.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
        assertNull(AppHost.started(MainActivity.class));
        // "" is what getString returns for a token that was never stored.
        assertEquals("", setting.getString("token"));
    }

    @Test
    public void emptyPhoneOrCodeSendsNothing() throws Exception {
        // Two separate activities, so each click runs against its own empty field.
        fill("", "123456").findViewById(R.id.get_code).performClick();
        fill("13800000000", "").findViewById(R.id.login).performClick();
        Thread.sleep(200);
        // Only the later toast is checked by text; the count proves the first click toasted too.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // No request at all, which confirms neither click reached the server.
        assertTrue(host.requests.isEmpty());
    }
}
