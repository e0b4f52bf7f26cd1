/*
 * Tracks the device position while the screen is in the foreground and, on confirm, stores the
 * last known fix with a geocoded address before moving on to MainActivity. onResume subscribes
 * this activity to every enabled provider and onPause unsubscribes it, so live updates only
 * refresh the text while the screen is visible. The saved fix comes from lastLocation rather than
 * from those updates, and it is written through PrefManager for later screens to read.
 */
package cube.blue.wildwatch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cube.blue.wildwatch.helper.PrefManager;

import java.io.IOException;
import java.util.List;

/**
 * Follows the device's location while shown; when the user confirms, saves the last known one with
 * its address, shows it and opens the main screen. With no location yet it says so and stays.
 */
public class LocationActivity extends AppCompatActivity implements LocationListener {
    TextView textView;
    LocationManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        textView = findViewById(R.id.location);
        manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The permission is only requested here. If it is refused, the SecurityException catches
        // in onResume and lastLocation turn the location calls into no-ops.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLocation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registers with each enabled provider at a 10000 ms minimum interval and no minimum
            // distance. Running this again on every resume is balanced by removeUpdates in
            // onPause.
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 10000, 0, this);
            }
        } catch (SecurityException e) {
            // the location permission was refused
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches this listener from every provider at once, so no updates arrive while the
        // screen is paused.
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        textView.setText(location.getLatitude() + ", " + location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void confirmLocation() {
        Location location = lastLocation();
        if (location == null) {
            textView.setText("No location yet");
            Toast.makeText(this, "No location yet, try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays empty when the geocoder throws or finds nothing, and is then saved and shown as an
        // empty line.
        String address = "";
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this place: it is saved empty
        }
        // String.valueOf keeps Java's double text, so 11.6854 is stored as "11.6854" and 76.132 as
        // "76.132".
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        new PrefManager(this).setCurrentLocation(latitude, longitude, address);
        textView.setText(latitude + ", " + longitude + "\n" + address);

        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    private Location lastLocation() {
        try {
            // Returns the first non-null fix in the order getProviders gives, without comparing
            // age or accuracy. Returns null when no provider has a fix or the permission is
            // missing.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // the location permission was refused
        }
        return null;
    }
}
