package com.evlalix.helpbusiness.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evlalix.helpbusiness.Backend;
import com.evlalix.helpbusiness.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() throws Exception {
        backend.server.shutdown();
    }

    @Test
    public void fiveTabsTitledFromStringsAndSelectingOneShowsItsPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        int[] titles = {R.string.home_name, R.string.service_name, R.string.medal_name, R.string.activity_name, R.string.user_name};
        assertEquals(5, tabLayout.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            assertEquals(activity.getString(titles[i]), title.getText().toString());
        }
        tabLayout.getTabAt(4).select();
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        assertEquals(4, viewPager.getCurrentItem());
    }
}
