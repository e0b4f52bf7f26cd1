/*
 * Shared test utilities. signIn logs in against the configured server and saves that session plus
 * fixed coordinates, and waitFor pumps the Robolectric main looper until a condition holds. tap
 * lays out a RecyclerView so one of its rows can be clicked, and setState changes an alert's state
 * through the server's operator endpoint.
 */
package cube.blue.wildwatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.helper.PrefManager;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: a session at the server stand-in with a saved location, waiting on the main
 * looper, tapping a list row, and what the server's operators do.
 */
public final class Helpers {
    public static final double LAT = 11.6854, LNG = 76.1320;

    public static PrefManager signIn(String name) throws JSONException {
        // getString throws JSONException when the answer lacks a field, as the {"status":false}
        // answer does.
        JSONObject answer = new JSONObject(ApiCall.login(name, "9400000000"));
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        prefManager.createLoginSession(answer.getString("token"), answer.getString("userphone"),
                answer.getString("privilage"), answer.getString("username"));
        prefManager.setCurrentLocation(String.valueOf(LAT), String.valueOf(LNG), "Kalpetta");
        return prefManager;
    }

    public static void waitFor(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs main-looper tasks due within 10 ms, then sleeps so that background work such as
            // an AsyncTask can post its result.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void tap(RecyclerView list, int position) {
        int width = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        list.measure(width, View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 480 by 1600 creates the holder for the scrolled-to
        // row. Without it, findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static void setState(String id, String alertstate) throws IOException {
        // The call blocks until the server answers, and the response is closed without being read.
        new OkHttpClient().newCall(new Request.Builder().url(ApiCall.BASE_URL + "operator/state")
                .post(new FormBody.Builder().add("id", id).add("alertstate", alertstate).build()).build()).execute().close();
    }
}
