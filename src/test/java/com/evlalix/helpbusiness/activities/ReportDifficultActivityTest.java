/*
 * Tests the difficulty report screen. In setUp, the types from /backend/difficultType/list fill
 * the Spinner. A submit posts a form to /backend/businessDifficult/add with phone, type id, title,
 * content, url and token, then finishes with a toast. A refused answer shows the server's message
 * and keeps the screen open. Empty content sends nothing, and the back view closes the screen.
 */
package com.evlalix.helpbusiness.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportDifficultActivityTest {

    @Rule
    public AppHost host = new AppHost();

    ReportDifficultActivity activity;
    Spinner types;

    @Before
    public void setUp() throws Exception {
        // Answered before the activity is built, because the type list is requested during setup;
        // ids "1" and "2" let the test tell an id apart from a position.
        host.answer("/backend/difficultType/list", "{\"code\":200,\"data\":{\"list\":[{\"id\":\"1\",\"name\":\"职工住房\"},{\"id\":\"2\",\"name\":\"企业场地\"}]}}");
        activity = Robolectric.buildActivity(ReportDifficultActivity.class).setup().get();
        types = activity.findViewById(R.id.difficult_type);
        // The adapter is set only once the list answer has been applied, so the tests may read the
        // Spinner right after this wait.
        AppHost.waitFor(() -> types.getAdapter() != null);
    }

    @Test
    public void typesFillTheChooserAndSubmitSendsEachField() throws Exception {
        host.answer("/backend/businessDifficult/add", "{\"code\":200,\"data\":{\"id\":5}}");
        // Written after setup but before the click; the form then carries these values, so the
        // activity reads the phone from the "setting" store's "name" key, and the token from
        // HelpBusiness.token, at submit time.
        new SharedPreferencesUtils(activity, "setting").putValues(new SharedPreferencesUtils.ContentValue("name", "13800000000"));
        HelpBusiness.token = "t1";
        assertEquals(2, types.getCount());
        assertEquals("企业场地", types.getItemAtPosition(1));
        // Position 1 must be sent as typeId "2", the type's id rather than its index.
        types.setSelection(1);
        ((EditText) activity.findViewById(R.id.report_title)).setText("租金上涨");
        ((EditText) activity.findViewById(R.id.report_content)).setText("需要过渡场地");
        activity.findViewById(R.id.report_submit).performClick();
        // Finishing is the success signal; the form and the toast are checked only after it.
        AppHost.waitFor(activity::isFinishing);
        HttpUrl form = host.form("/backend/businessDifficult/add");
        assertEquals("13800000000", form.queryParameter("phone"));
        assertEquals("2", form.queryParameter("typeId"));
        assertEquals("租金上涨", form.queryParameter("title"));
        assertEquals("需要过渡场地", form.queryParameter("content"));
        // The url field is sent even though it is empty.
        assertEquals("", form.queryParameter("url"));
        assertEquals("t1", form.queryParameter("token"));
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedReportShowsTheMessageAndStays() throws Exception {
        // A code other than 200 with a message; the test expects that message as a toast.
        host.answer("/backend/businessDifficult/add", "{\"code\":401,\"message\":\"用户认证已经过期\"}");
        ((EditText) activity.findViewById(R.id.report_title)).setText("租金上涨");
        ((EditText) activity.findViewById(R.id.report_content)).setText("需要过渡场地");
        activity.findViewById(R.id.report_submit).performClick();
        // String.valueOf turns a missing toast (null) into "null", so the wait just keeps polling
        // until a toast appears.
        AppHost.waitFor(() -> "用户认证已经过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyContentSendsNothingAndBackFinishes() throws Exception {
        ((EditText) activity.findViewById(R.id.report_title)).setText("租金上涨");
        activity.findViewById(R.id.report_submit).performClick();
        // There is nothing to wait for, so a short sleep gives a wrongly sent request time to
        // arrive.
        Thread.sleep(200);
        // The one request is the type list from setUp, so the submit added none.
        assertEquals(1, host.requests.size());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.report_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
