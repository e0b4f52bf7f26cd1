/*
 * Robolectric tests of LocationActivity's confirm button, run with fine location granted and the
 * GPS provider enabled: one with a stored last known fix and one without.
 */
package cube.blue.wildwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import cube.blue.wildwatch.helper.PrefManager;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private LocationManager manager;

    @Before
    public void grant() {
        // Grants only fine location, the permission that onCreate checks, so no permission request
        // is raised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling GPS makes getProviders(true) return it, so lastLocation queries it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void confirmSavesAndShowsTheLocationThenOpensTheMainScreen() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(11.6854);
        location.setLongitude(76.132);
        // Stored before the activity starts, so lastLocation finds it at once without any update
        // callback.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        activity.findViewById(R.id.confirm).performClick();

        HashMap<String, String> saved = new PrefManager(app).getCurrentLocation();
        assertEquals("11.6854", saved.get("latitude"));
        assertEquals("76.132", saved.get("longitude"));
        // The test expects the geocoder to give no address here. The saved address is therefore
        // empty, and the shown text ends with a bare newline.
        assertEquals("", saved.get("address"));
        assertEquals("11.6854, 76.132\n", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoLocationItSaysSoAndStays() {
        LocationActivity activity = Robolectric.setupActivity(LocationActivity.class);
        activity.findViewById(R.id.confirm).performClick();
        assertEquals("No location yet", ((TextView) activity.findViewById(R.id.location)).getText().toString());
        // With no next activity and the activity not finishing, confirmLocation must have returned
        // before startActivity and finish.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Also shows that nothing reached PrefManager, since setCurrentLocation runs only after
        // the null check.
        assertNull(new PrefManager(app).getCurrentLocation().get("latitude"));
    }
}
