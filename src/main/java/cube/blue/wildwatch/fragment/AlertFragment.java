/*
 * Shows wildlife alerts fetched from the server in a RecyclerView. onCreate loads the auth token
 * and the stored current location from PrefManager. onViewCreated sets up the list and calls
 * fetchAlerts, which builds a form body with lat and lng and starts a GetAlerts task. That task
 * calls ApiCall.getAlert off the main thread, parses the JSON into AlertModels, works out each
 * one's distance from the stored location and refreshes the adapter. Tapping an item opens
 * DetailsActivity with that alert.
 */
package cube.blue.wildwatch.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cube.blue.wildwatch.DetailsActivity;
import cube.blue.wildwatch.R;
import cube.blue.wildwatch.adapter.AlertAdapter;
import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.database.DatabaseHelper;
import cube.blue.wildwatch.helper.PrefManager;
import cube.blue.wildwatch.model.AlertModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends Fragment implements AlertAdapter.AlertListAdapterListner {

    ArrayList<AlertModel> alertModels = new ArrayList<>();
    public AlertAdapter adapter;
    DatabaseHelper databaseHelper;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog dialog;
    PrefManager prefManager;
    String authtoken, phone, privilege, username;
    RequestBody body;
    /**
     * The stored device position as numbers for the distance calculation; latitude and longitude
     * hold the same values as strings for the request body.
     */
    Double lat = null, lng = null;
    String latitude, longitude, address;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(getContext());
        HashMap<String, String> userdetails = prefManager.getUserDetails();
        authtoken = userdetails.get("token");
        phone = userdetails.get("userphone");
        privilege = userdetails.get("privilage");
        username = userdetails.get("username");

        HashMap<String, String> currentLoc = prefManager.getCurrentLocation();
        // Double.parseDouble throws if the stored value is missing or not a number, and that
        // exception escapes onCreate.
        lat = Double.parseDouble(currentLoc.get("latitude"));
        lng =  Double.parseDouble(currentLoc.get("longitude"));
        address = currentLoc.get("address");
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        databaseHelper = new DatabaseHelper(getContext());
        dialog = new ProgressDialog(getContext());

        swipeRefreshLayout = view.findViewById(R.id.refresh);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets the same alertModels list that GetAlerts clears and refills in place,
        // and this fragment as its click listener.
        adapter = new AlertAdapter(getContext(), alertModels, AlertFragment.this);
        recyclerView.setAdapter(adapter);
        fetchAlerts();
        // The first load shows the progress dialog rather than the swipe spinner.
        swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               fetchAlerts();
               // GetAlerts is already started at this point; its onPostExecute sets refreshing
               // back to false.
               swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onAlertSelected(AlertModel alertmodel) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        // The whole AlertModel travels in the Intent under the key alertmodel.
        intent.putExtra("alertmodel",alertmodel);
        startActivity(intent);
    }

    public void fetchAlerts() {
        // Even with a zero delay the Runnable runs on a later turn of this thread's message loop,
        // and body is rebuilt each time from the stored latitude and longitude.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                body = new FormBody.Builder()
                        .add("lat", latitude)
                        .add("lng", longitude)
                        .build();
                // A new task per call, since an AsyncTask instance can execute only once.
                new GetAlerts().execute();
            }
        }, 0);
    }


    private class GetAlerts extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Updating...");
            dialog.show();

        }

        @Nullable
        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread and reads body, so fetchAlerts must set body before
            // execute.
            return ApiCall.getAlert(authtoken,body);
        }

        protected void onPostExecute(String response) {
            try {
                dialog.dismiss();
                // Cleared before parsing, so a false status or a failure on the first item leaves
                // an empty list.
                alertModels.clear();
                String id = "", status = "", datetime = "", scenario = "", animal = "", username = "";

                JSONObject jsonObject = new JSONObject(response);
                Boolean responsecode = jsonObject.getBoolean("status");

                if (responsecode) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    for (int d = 0; d < data.length(); d++) {
                        JSONObject obj = data.getJSONObject(d);

                        JSONObject location = obj.getJSONObject("location");
                        JSONArray coordinates = location.getJSONArray("coordinates");

                        // Longitude is read from index 0 and latitude from index 1. These String
                        // locals shadow the fragment's Double fields, which is why the distance
                        // call below names AlertFragment.this.lat.
                        String lng = coordinates.get(0).toString(), lat = coordinates.get(1).toString();
                        // The values are discarded, but getString throws when a key is absent, so
                        // an item without address or area ends parsing at this point.
                        obj.getString("address");
                        obj.getString("area");
                        animal = obj.getString("animal");
                        username = obj.getString("username");
                        scenario = obj.getString("scenario");
                        id = obj.getString("_id");
                        datetime = obj.getString("datetime");
                        status = obj.getString("alertstate");

                        JSONArray imagearray = obj.getJSONArray("images");
                        String images = "";
                        // Each pass overwrites images, so only the last url is kept; with no
                        // images it stays an empty string.
                        for (int i = 0; i < imagearray.length(); i++) {
                            images = imagearray.getJSONObject(i).getString("url");
                        }

                        AlertModel alertModel = new AlertModel();
                        alertModel.setName(animal);
                        alertModel.setSightedBy(username);
                        alertModel.setId(id);
                        alertModel.setLat(lat);
                        alertModel.setLng(lng);
                        alertModel.setImagePath(images);
                        alertModel.setDate(datetime);
                        alertModel.setScenario(scenario);
                        alertModel.setStatus(status);
                        // The distance in km from the stored location, rounded to two decimals and
                        // stored as text, for example 111.19.
                        alertModel.setDistance(String.valueOf(CalculationByDistance(AlertFragment.this.lat, Double.parseDouble(lat), AlertFragment.this.lng, Double.parseDouble(lng))));
                        alertModels.add(alertModel);
                    }
                } else {
                    Toast.makeText(getContext(), "Fetching Alert Error", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A JSONException ends the loop early. Alerts added before it stay in the list and
                // are shown.
                Log.i("Constraints", "" + e.getLocalizedMessage());
            }
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Haversine great-circle distance in km on a sphere of radius 6371; the arguments run both
     * latitudes first, then both longitudes. Example: from (0, 0) to (0, 1) gives dLat 0, dLon
     * 0.0174533, a about 7.615e-5 and c about 0.0174533, so valueResult is about 111.195 km.
     */
    public double CalculationByDistance(Double fromLat, Double toLat, Double fromLng, Double toLng) {

        double earthRadius = 6371;

        double dLat = Math.toRadians(toLat - fromLat);
        double dLon = Math.toRadians(toLng - fromLng);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = earthRadius * c;
        // kmInDec and meterInDec only go to the log; the pattern formats each value as a whole
        // number with no grouping, so 111.195 becomes 111.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(valueResult));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        // Rounds to two decimals: 111.1949 × 100 = 11119.49, Math.round gives 11119, and dividing
        // by 100 gives 111.19.
        return Math.round(valueResult * 100) / 100d;
    }
}
