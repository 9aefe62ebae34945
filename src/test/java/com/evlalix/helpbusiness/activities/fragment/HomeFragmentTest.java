/*
 * Tests the home page inside MainActivity. Stats from /backend/stats/info fill solve_tv and
 * medal_tv, and /backend/recommend/list fills news_list. A refused stats answer shows its message.
 * The first pic_list tile switches the pager to the service tab. A news auto-scroll, run by the
 * fragment's handler through showPosition, wraps to the first item and is stopped when the
 * activity is destroyed.
 */
package com.evlalix.helpbusiness.activities.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evlalix.helpbusiness.AppHost;
import com.evlalix.helpbusiness.R;
import com.evlalix.helpbusiness.activities.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // "solve" is expected in solve_tv and "command" in medal_tv, so the field names do not
        // match the view ids.
        host.answer("/backend/stats/info", "{\"code\":200,\"data\":{\"solve\":\"3\",\"command\":\"5\"}}");
        host.answer("/backend/recommend/list", "{\"code\":200,\"data\":{\"list\":[{\"addTime\":\"2026-12-01\",\"content\":\"减税政策解读\"},"
                + "{\"addTime\":\"2026-12-05\",\"content\":\"用工补贴指南\"}]}}");
    }

    @Test
    public void statsAndRecommendedNewsFillTheirViews() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView solve = activity.findViewById(R.id.solve_tv);
        RecyclerView news = activity.findViewById(R.id.news_list);
        // The two answers arrive independently, so the wait covers both before anything is read.
        AppHost.waitFor(() -> "3".equals(solve.getText().toString()) && news.getAdapter() != null);
        assertEquals("5", ((TextView) activity.findViewById(R.id.medal_tv)).getText().toString());
        assertEquals(2, news.getAdapter().getItemCount());
        // The news scroll has moved on to the second item.
        assertEquals("用工补贴指南", ((TextView) AppHost.row(news, 1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aRefusedStatsAnswerShowsItsMessage() throws Exception {
        // Overrides the setUp answers; the later put for a path replaces the earlier one in
        // AppHost's map.
        host.answer("/backend/stats/info", "{\"code\":500,\"message\":\"服务维护中\"}");
        host.answer("/backend/recommend/list", "{\"code\":200,\"data\":{\"list\":[]}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> "服务维护中".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theFirstTileSwitchesToTheServiceTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AppHost.row lays the list out first, so row 0 has a view holder to click.
        AppHost.row(activity.findViewById(R.id.pic_list), 0).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void fangzhenListHasItsOwnAdapterAndNewsWrapAfterTheLastItem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RecyclerView) activity.findViewById(R.id.fangzhen_list)).getAdapter() instanceof HomeFragment.FangzhenListAdapter);
        // The home fragment is expected first in the activity's fragment list.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Waits for both news items, so the handler's wrap is checked against a size of 2.
        AppHost.waitFor(() -> home.newsInfos.size() == 2);
        // With 2 items, index 1 is the last; one handler message must bring it back to 0 instead
        // of moving on to 2.
        home.showPosition = 1;
        // dispatchMessage runs the handler at once on this thread, without going through the
        // looper.
        home.handler.dispatchMessage(Message.obtain());
        assertEquals(0, home.showPosition);
    }

    @Test
    public void theNewsScrollStopsWithItsView() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HomeFragment home = (HomeFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // A pending what-0 message means the next scroll step is already scheduled.
        AppHost.waitFor(() -> home.handler.hasMessages(0));
        // Tears the activity down through pause, stop and destroy; afterwards no scroll message
        // may be left on the handler.
        controller.pause().stop().destroy();
        assertFalse(home.handler.hasMessages(0));
    }
}
