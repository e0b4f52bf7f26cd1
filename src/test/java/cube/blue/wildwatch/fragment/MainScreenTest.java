/*
 * Tests of MainActivity's three-tab pager: AlertFragment's nearby list and the DetailsActivity a
 * row opens, AnaliticsFragment's totals, and the distance formula shared by AlertFragment and
 * AddFragment. open builds the activity, moves the pager to a tab and waits until a fragment of
 * the wanted type has a view. report posts alerts through ApiCall with the signed-in token so the
 * list and counts have data, and swipe triggers a refresh without a gesture. close tears down only
 * when a test opened the activity, since the distance test never does.
 */
package cube.blue.wildwatch.fragment;

import static cube.blue.wildwatch.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cube.blue.wildwatch.DetailsActivity;
import cube.blue.wildwatch.Helpers;
import cube.blue.wildwatch.MainActivity;
import cube.blue.wildwatch.R;
import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.helper.PrefManager;

import java.lang.reflect.Field;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's tabs, the alerts list with the details screen, and the statistics, against
 * the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<MainActivity> controller;
    private PrefManager prefManager;

    @Before
    public void signIn() throws Exception {
        prefManager = Helpers.signIn("Anu");
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The tab switch is made without smooth scrolling. The fragment may still attach later, so the
     * wait covers both the fragment and its view.
     */
    private <T extends Fragment> T open(Class<T> type, int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(tab, false);
        waitFor(() -> find(type) != null && find(type).getView() != null);
        return find(type);
    }

    /**
     * Returns the first attached fragment of the given type, or null while none is attached.
     */
    private <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Posts an alert at the given latitude and Helpers.LNG with fixed user, address and scenario
     * "On the road", and returns the id the server assigns. Checked exceptions are rethrown as
     * AssertionError so the method can be used inline.
     */
    private String report(String animal, String lat) {
        try {
            return new JSONObject(ApiCall.sendAlert(prefManager.getUserDetails().get("token"), new FormBody.Builder()
                    .add("userphone", "9400000000").add("address", "Meppadi").add("username", "Anu")
                    .add("animal", animal).add("animalId", "a").add("scenario", "On the road")
                    .add("lat", lat).add("lng", String.valueOf(Helpers.LNG)).build())).getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Index of the alert with this id in the fragment's list, or -1 when it is not listed.
     */
    private static int position(AlertFragment fragment, String id) {
        for (int i = 0; i < fragment.alertModels.size(); i++) {
            if (fragment.alertModels.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads SwipeRefreshLayout's private mListener field by reflection and calls onRefresh
     * directly. A support library whose field has another name would make this throw
     * NoSuchFieldException.
     */
    private static void swipe(Fragment fragment) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.refresh))).onRefresh();
    }

    @Test
    public void theThreeTabsShowTheirFragments() {
        open(AnaliticsFragment.class, 2);
        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Alerts", tabs.getTabAt(1).getText().toString());
        Class<?>[] shown = {AddFragment.class, AlertFragment.class, AnaliticsFragment.class};
        for (int i = 0; i < shown.length; i++) {
            tabs.getTabAt(i).select();
            assertEquals(i, ((ViewPager) controller.get().findViewById(R.id.pager)).getCurrentItem());
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this checks which fragment type sits at each tab.
            assertTrue(shown[i].isInstance(controller.get().getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)));
        }
    }

    @Test
    public void alertsAroundAreListedWithDistancesAndARowOpensTheDetails() throws Exception {
        AlertFragment fragment = open(AlertFragment.class, 1);
        String near = report("Elephant", "11.6954");
        // The Tiger report lies far away, and the loop below requires every listed alert to be
        // within 50 km, so this alert must be filtered out.
        report("Tiger", "9.6031");
        swipe(fragment);
        // Waits both for the near alert to be listed and for the spinner to stop, so the list is
        // complete before it is read.
        waitFor(() -> position(fragment, near) >= 0 && !fragment.swipeRefreshLayout.isRefreshing());
        int row = position(fragment, near);
        assertEquals("1.11", fragment.alertModels.get(row).getDistance());
        for (int i = 0; i < fragment.alertModels.size(); i++) {
            assertTrue(Double.parseDouble(fragment.alertModels.get(i).getDistance()) <= 50);
        }

        Helpers.tap((RecyclerView) fragment.getView().findViewById(R.id.recyclerView), row);
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());

        // The intent the row started is fed into a real DetailsActivity to check the text it
        // shows, including the status and distance on the last lines.
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        String shown = ((TextView) activity.findViewById(R.id.details)).getText().toString();
        assertTrue(shown, shown.contains("Animal: Elephant\nScenario: On the road\nSighted by: Anu"));
        assertTrue(shown, shown.endsWith("Status: Pending\nDistance: 1.11 km"));

        // Moving the fragment's latitude far away leaves nothing within range, so after a refresh
        // the list shows zero rows.
        fragment.latitude = "20.0"; // no alerts around there
        swipe(fragment);
        waitFor(() -> !fragment.swipeRefreshLayout.isRefreshing());
        assertEquals(0, ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void aFailedAlertsAnswerSaysSo() {
        // With a token the server rejects, loading the alerts must end in the error toast.
        prefManager.createLoginSession("stale", "9400000000", "user", "Anu");
        open(AlertFragment.class, 1);
        waitFor(() -> "Fetching Alert Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statisticsShowTheTotalsAndPerAnimalCounts() throws Exception {
        // A Leopard alert is reported and set to status "2" before the screen opens, so the solved
        // count is not empty.
        Helpers.setState(report("Leopard", "11.6854"), "2");
        AnaliticsFragment fragment = open(AnaliticsFragment.class, 2);
        waitFor(() -> fragment.textView1.getText().length() > 0);
        // The expected numbers are fetched straight from the API and compared with the labels and
        // the per-animal list.
        JSONObject data = new JSONObject(ApiCall.getAnalitices()).getJSONObject("data");
        assertEquals(data.getString("totalCount"), fragment.textView1.getText().toString());
        assertEquals(data.getJSONObject("alertCount").getString("Solved"), fragment.textView2.getText().toString());
        assertEquals(data.getJSONObject("alertCount").getString("Pending"), fragment.textView3.getText().toString());
        assertEquals(data.getJSONArray("animalCount").length(), fragment.statsModels.size());

        // One more report followed by a refresh must raise the shown total by exactly one.
        report("Leopard", "11.6854");
        swipe(fragment);
        waitFor(() -> !fragment.textView1.getText().toString().equals(data.optString("totalCount")));
        assertEquals(data.getInt("totalCount") + 1, Integer.parseInt(fragment.textView1.getText().toString()));
    }

    @Test
    public void distancesAreHaversineKilometresRoundedToHundredths() {
        // Points 0.01 degrees of latitude apart on the same longitude are about 1.112 km apart on
        // a sphere the size of the Earth, which rounds to 1.11. Both fragments must give the same
        // value, and identical points give 0.
        assertEquals(1.11, new AlertFragment().CalculationByDistance(10.0, 10.01, 76.0, 76.0), 0);
        assertEquals(1.11, new AddFragment().CalculationByDistance(10.0, 10.01, 76.0, 76.0), 0);
        assertEquals(0.0, new AlertFragment().CalculationByDistance(10.0, 10.0, 76.0, 76.0), 0);
    }
}
