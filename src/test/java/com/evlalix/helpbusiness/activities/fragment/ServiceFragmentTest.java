/*
 * Checks the service page, reached through MainActivity.goSecond. The page shows four fixed
 * topics, its back view returns the pager to the home tab, and two entries start
 * ReportDifficultActivity and DifficultProgressActivity. No server answers are set, so every
 * request the app makes gets a 404.
 */
package com.evlalix.helpbusiness.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.DifficultProgressActivity;
import com.evlalix.helpbusiness.activities.MainActivity;
import com.evlalix.helpbusiness.activities.ReportDifficultActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

    @Rule
    public AppHost host = new AppHost();

    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs before each test; the views are then found by id in the activity as a whole.
        activity.goSecond();
    }

    @Test
    public void fourTopicsAndBackReturnsToTheHomeTab() {
        RecyclerView topics = activity.findViewById(R.id.service_list);
        // The four topics come from no server answer, so the count holds even with every request
        // refused.
        assertEquals(4, topics.getAdapter().getItemCount());
        assertEquals("解决职工住房问题", ((TextView) AppHost.row(topics, 0).findViewById(R.id.difficult_title)).getText().toString());
        // The id back is looked up across the activity, so the first view with that id in the tree
        // is the one clicked.
        activity.findViewById(R.id.back).performClick();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theReportAndProgressEntriesOpenTheirActivities() {
        activity.findViewById(R.id.difficult_report_layout).performClick();
        // AppHost.started consumes the started-activity queue up to its match, so the second check
        // only sees intents started after this one.
        assertNotNull(AppHost.started(ReportDifficultActivity.class));
        activity.findViewById(R.id.difficult_progress_layout).performClick();
        assertNotNull(AppHost.started(DifficultProgressActivity.class));
    }
}
