/*
 * Checks the user page, tab 4 of MainActivity. Before the activity is built, the "setting" store
 * holds the account and a token, and HelpBusiness.user_name holds the company. The list rows show
 * the account and the company, and a version line is shown. Confirming the third row's dialog
 * empties the stored token and name, starts LoginActivity and finishes MainActivity.
 */
package com.evlalix.helpbusiness.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.HelpBusiness;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.activities.login.LoginActivity;
import com.evlalix.helpbusiness.utils.SharedPreferencesUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest {

    @Rule
    public AppHost host = new AppHost();

    SharedPreferencesUtils setting;
    MainActivity activity;
    RecyclerView settings;

    @Before
    public void setUp() throws Exception {
        // Filled before the activity is built; the rows show these values when the page is first
        // shown.
        setting = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "setting");
        setting.putValues(new SharedPreferencesUtils.ContentValue("name", "13800000000"),
                new SharedPreferencesUtils.ContentValue("token", "t1"));
        HelpBusiness.user_name = "示例公司";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(4).select();
        settings = activity.findViewById(R.id.user_settings_list);
    }

    /**
     * Reads one row's settings_name text after AppHost.row has laid out the list.
     */
    String setting(int row) {
        return ((TextView) AppHost.row(settings, row).findViewById(R.id.settings_name)).getText().toString();
    }

    @Test
    public void showsTheAccountTheCompanyAndTheVersion() {
        assertEquals("用户账号：13800000000", setting(0));
        assertEquals("企业名称：示例公司", setting(1));
        assertEquals("版本：V 1.7", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void logOutConfirmedClearsTheStoreAndOpensLogin() {
        // Row 2 opens an AlertDialog, and only its positive button logs out.
        AppHost.row(settings, 2).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirm posted to the main looper before the store and the started
        // intents are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getString gives "" for a key that was cleared, so this also covers a removed entry.
        assertEquals("", setting.getString("token"));
        assertEquals("", setting.getString("name"));
        assertNotNull(AppHost.started(LoginActivity.class));
        assertTrue(activity.isFinishing());
    }
}
