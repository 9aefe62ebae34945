package com.evlalix.helpbusiness;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlalix.helpbusiness.http.HttpConstants;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * A MockWebServer standing for the backend at HttpConstants.HTTP_REQUEST: each path answers with
 * the response given for it (an unknown path with HTTP 404), and every request is kept.
 */
public class Backend extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public Backend() throws Exception {
        // Robolectric's host lists no external storage volume, which MainActivity's
        // Environment.isExternalStorageManager() reads.
        ShadowEnvironment.addExternalDir("storage");
        server.setDispatcher(this);
        server.start();
        HttpConstants.HTTP_REQUEST = server.url("").toString().replaceAll("/$", "");
    }

    public Backend answer(String path, String json) {
        answers.put(path, new MockResponse().setBody(json));
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        MockResponse response = answers.get(request.getRequestUrl().encodedPath());
        return response != null ? response : new MockResponse().setResponseCode(404);
    }

    public RecordedRequest request(String path) {
        for (RecordedRequest request : requests) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds; the app's calls run on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
