/*
 * Checks OkhttpHelper with a 200 answer that has no data field. post_handler must still deliver a
 * message to the Handler, which the test expects to have what 3 even though 1 is passed as the
 * last argument. post_Event must post EventType.ERROR to EventBus subscribers. Both results go
 * into one list, so their order is checked as well.
 */
package com.evlalix.helpbusiness.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.evlalix.helpbusiness.AppHost;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkhttpHelperTest {

    @Rule
    public AppHost host = new AppHost();

    /**
     * Receives handler message codes and bus events in arrival order; the expected list is [3,
     * ERROR].
     */
    final List<Object> heard = new ArrayList<>();

    /**
     * Called by EventBus for each posted ApiEventMessage.EventType while this test is registered.
     */
    @Subscribe
    public void on(ApiEventMessage.EventType type) {
        heard.add(type);
    }

    @Test
    public void aBodyWithoutDataStillReachesTheHandlerAndTheSubscribers() {
        host.answer("/api", "{\"code\":200}");
        String url = HttpConstants.HTTP_REQUEST + "/api";
        OkhttpHelper.post_handler(url, new FormBody.Builder().build(), new Handler(Looper.getMainLooper(), msg -> heard.add(msg.what)), 1);
        // No wait comes first, so the test relies on post_handler having posted its message before
        // it returns; idle() then delivers it.
        shadowOf(Looper.getMainLooper()).idle();
        // Registered only around post_Event, so the handler call cannot be heard as an event. The
        // check right after unregister also needs the event delivered before post_Event returns.
        EventBus.getDefault().register(this);
        OkhttpHelper.post_Event(url, new FormBody.Builder().build(), ApiEventMessage.EventType.MAIN_GETBANNER);
        EventBus.getDefault().unregister(this);
        assertEquals(List.of(3, ApiEventMessage.EventType.ERROR), heard);
    }
}
