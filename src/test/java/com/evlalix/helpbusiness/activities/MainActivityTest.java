/*
 * Checks MainActivity against an AppHost server. The tests cover the five tabs, their titles and
 * their link to the pager, and the version check the activity makes on start. A server version of
 * "8" makes the app download the file named in the answer to external storage. Because that file
 * is not an APK of this app, the test expects a log line and no ACTION_VIEW intent. A version of
 * "7" must cause no request for the file and leave no file on disk.
 */
package com.evlalix.helpbusiness.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each test gets a fresh MockWebServer, with HttpConstants.HTTP_REQUEST pointed at it; it is
     * shut down afterwards. Paths that are not answered get 404.
     */
    @Rule
    public AppHost host = new AppHost();

    /**
     * The place where the first test expects the download to land, and where the second expects
     * nothing.
     */
    File apk;

    @Before
    public void setUp() throws Exception {
        // Set here rather than in a field initialiser: JUnit runs the rule's before() ahead of
        // @Before, so the external directory AppHost registers already exists when this path is
        // built.
        apk = new File(Environment.getExternalStorageDirectory(), "helpmanager.apk");
    }

    @Test
    public void fiveTabsTitledFromStringsAndSelectingOneShowsItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        // Listed in tab order, index 0 to 4, so titles[i] must match tab i.
        int[] titles = {R.string.home_name, R.string.service_name, R.string.medal_name, R.string.activity_name, R.string.user_name};
        assertEquals(5, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            // Titles live in each tab's custom view under R.id.tab_title, so a tab without a
            // custom view fails here with a NullPointerException.
            TextView title = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
        // Selecting the tab must move the pager at once; no looper idle sits between the select
        // and the check.
        tabLayout.getTabAt(4).select();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        assertEquals(4, viewPager.getCurrentItem());
    }

    @Test
    public void aNewerServerVersionIsDownloadedButAnotherSignatureIsNotInstalled() throws Exception {
        // The download URL points at the same mock server, so the app's download is also recorded
        // and answered by AppHost.
        host.answer("/backend/version/info", "{\"code\":200,\"data\":{\"version\":\"8\",\"url\":\"" + host.server.url("/files/helpmanager.apk") + "\"}}");
        // Any bytes that are not a valid package for this app; the app's package and signature
        // check has to refuse them.
        host.answer("/files/helpmanager.apk", "not an apk of this app");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits up to about five seconds, 500 rounds of 10 ms, for a log line under tag
        // HelpBusiness that starts with that message.
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("HelpBusiness").stream()
                .anyMatch(log -> log.msg.startsWith("安装包与当前应用的包名或签名不一致")));
        // The file exists, so the download finished before the check refused it.
        assertTrue(apk.isFile());
        Intent intent;
        // Drains every started intent; none of them may carry ACTION_VIEW.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(intent.toString(), Intent.ACTION_VIEW.equals(intent.getAction()));
        }
    }

    @Test
    public void theAppsOwnVersionDownloadsNothing() throws Exception {
        host.answer("/backend/version/info", "{\"code\":200,\"data\":{\"version\":\"7\",\"url\":\"" + host.server.url("/files/helpmanager.apk") + "\"}}");
        host.answer("/files/helpmanager.apk", "not an apk of this app");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits only for the version request, because the absence of a download cannot be awaited.
        AppHost.waitFor(() -> host.request("/backend/version/info") != null);
        // Gives a wrongly started download 300 ms to reach the server before the next two checks;
        // this is a bound, not a proof.
        Thread.sleep(300);
        assertNull(host.request("/files/helpmanager.apk"));
        assertFalse(apk.exists());
    }
}
