/*
 * Screen for reporting a wildlife sighting: the user picks an animal and a scenario, sends an
 * alert, and can then attach a photo to it. A socket connection opened in onCreate drives the
 * session. The server's auth event leads to sending the stored token, a logout, or a request for
 * area metadata, and the metadata reply fills the animal and scenario lists and the local
 * database. The same socket pushes new and updated alerts, which are stored through DatabaseHelper
 * and raised as notifications. SendAlert returns the alert id kept in pid, and UploadImage posts
 * the chosen photo against that id, so the two must run in that order.
 */
package cube.blue.wildwatch.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import cube.blue.wildwatch.LocationActivity;
import cube.blue.wildwatch.LoginActivity;
import cube.blue.wildwatch.R;
import cube.blue.wildwatch.adapter.AnimalAdapter;
import cube.blue.wildwatch.adapter.ScenarioAdapter;
import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.database.DatabaseHelper;
import cube.blue.wildwatch.helper.NotificationHelper;
import cube.blue.wildwatch.helper.PrefManager;
import cube.blue.wildwatch.model.AlertModel;
import cube.blue.wildwatch.model.AnimalModel;
import cube.blue.wildwatch.model.ScenarioModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row clicks from both list adapters through the two select-listener callbacks, which
 * record the animal and scenario that sendAlert later puts in the form.
 */
public class AddFragment extends Fragment implements AnimalAdapter.AnimalSelectListener, ScenarioAdapter.ScenarioSelectListener {
    private static final String TAG = "AddFragment";
    /**
     * One socket per fragment instance: the instance initializer creates it, onCreate connects it,
     * and onDestroy disconnects it and removes every listener.
     */
    private Socket mSocket;

    {
        // Runs before the constructor body. If BASE_URL can't be parsed, the exception is dropped
        // and mSocket stays null.
        try {
            mSocket = IO.socket(ApiCall.BASE_URL);
        } catch (URISyntaxException e) {
        }
    }

    /**
     * Shared progress dialog. getmetadata and each upload task's onPreExecute show it; the
     * metadata reply and each onPostExecute dismiss it.
     */
    ProgressDialog dialog;
    PrefManager prefManager;
    NotificationHelper notificationHelper;
    DatabaseHelper databaseHelper;
    /**
     * onViewCreated replaces these with the lists read from the database. The socket handlers
     * append to these same objects and use them as the set of ids already known.
     */
    ArrayList<AnimalModel> animalModels = new ArrayList<>();
    ArrayList<ScenarioModel> scenarioModels = new ArrayList<>();
    ArrayList<AlertModel> alertModels = new ArrayList<>();
    TextView textView, textView1, textView2;
    Button button, btn_sendimage, btn_skip;
    RelativeLayout relativeLayout, relativeLayout1;
    TextView tv_image;
    ImageView imageView;

    /**
     * Read from PrefManager in onCreate; authtoken is sent on the socket and with every ApiCall
     * request.
     */
    String phone, username, privilege, authtoken;
    /**
     * String copies of lat and lng, made in onCreate for the alert form body.
     */
    String latitude, longitude;
    /**
     * Device position taken from the stored current location; every alert distance is measured
     * from it.
     */
    Double lat = null, lng = null;
    String address = "Unknown Address";

    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    private String userChoosenTask = "";

    RecyclerView recyclerView, recyclerView1;
    private AnimalAdapter adapter;
    private ScenarioAdapter adapter1;

    /**
     * True while the animal or scenario list is expanded. The header click handlers toggle them,
     * and the select callbacks reset them to false.
     */
    boolean animalselected = false, scenarioselected = false;
    /**
     * Target file handed to the camera app; onActivityResult reads it back to display the capture.
     */
    File photoFile = null;

    /**
     * Absolute path of the image to upload. createImageFile or saveImage sets it, and a skip or a
     * successful upload resets it to an empty string. The send-image button does nothing while it
     * is null or empty.
     */
    String mCurrentPhotoPath;
    String imageFileName;
    String selectedAnimal, selectedScenario;
    String animalselectedId;

    /**
     * Form built in sendAlert on the main thread and read by SendAlert.doInBackground, so it must
     * be assigned before the task starts.
     */
    RequestBody body;

    //pId for image upload
    String pid;

    /**
     * Reply to the server's auth event. The checks run in this order, so a payload with logout
     * true logs out even if authentication is also true. Neither flag set means the server still
     * needs the token, which attemptSend supplies, and a later auth event then takes the
     * authenticated branch.
     */
    private Emitter.Listener onAuth = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {

            // Socket callbacks arrive off the main thread, so UI and database work is posted to
            // the UI thread. If the fragment is detached, the event is dropped.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The first argument is cast to JSONObject. A missing key throws
                        // JSONException, which shows the error toast and takes no action.
                        JSONObject data = (JSONObject) args[0];
                        boolean authentication;
                        boolean logout;
                        try {
                            authentication = data.getBoolean("authentication");
                            logout = data.getBoolean("logout");
                            if ((!authentication) && (!logout)) {
                                attemptSend();
                            } else if (logout) {

                                logOut();

                            } else if (authentication) {
                                getmetadata();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        }
    };

    /**
     * Handles an alert pushed by the server. It stores and notifies only if the alert id is not
     * already in alertModels, which starts as the alerts saved in the database. The same alert
     * received twice therefore raises one notification. It uses databaseHelper and
     * notificationHelper, which onViewCreated assigns.
     */
    private Emitter.Listener onNewAlert = new Emitter.Listener() {
         @Override
         public void call(final Object... args) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject obj = (JSONObject) args[0];

                        try {

                            // Alert fields sit under data, while the id is read from the top-level
                            // object.
                            JSONObject jsonObject = obj.getJSONObject("data");

                            JSONArray jsonArray = jsonObject.getJSONObject("location").getJSONArray("coordinates");

                            // The coordinates array is read longitude first and latitude second,
                            // so index 1 is latitude and index 0 longitude.
                            String lat = jsonArray.get(1).toString();
                            String lng = jsonArray.get(0).toString();
                            String address = jsonObject.getString("address");
                            String area = jsonObject.getString("area");
                            String animal = jsonObject.getString("animal");
                            String username = jsonObject.getString("username");
                            String scenario = jsonObject.getString("scenario");
                            String id = obj.getString("id");
                            String datetime = jsonObject.getString("datetime");
                            String alertstate = jsonObject.getString("alertstate");

                            JSONArray jsonArray1 = jsonObject.getJSONArray("images");

                            String image = "";
                            // Only the last url survives the loop; with an empty images array the
                            // path stays an empty string.
                            for(int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject object = jsonArray1.getJSONObject(i);
                                image = object.getString("url");
                            }

                            AlertModel model = new AlertModel();
                            model.setName(animal);
                            model.setSightedBy(username);
                            model.setId(id);
                            model.setLat(lat);
                            model.setLng(lng);
                            model.setImagePath(image);
                            model.setDate(datetime);
                            model.setScenario(scenario);
                            model.setStatus(alertstate);
                            // Distance in kilometres between the device position from onCreate and
                            // the alert, rounded to two decimals by CalculationByDistance and
                            // stored as text.
                            model.setDistance(String.valueOf(CalculationByDistance(AddFragment.this.lat, Double.parseDouble(lat), AddFragment.this.lng, Double.parseDouble(lng))));

                            // An empty list means no alert is known yet, so the alert is stored
                            // straight away; otherwise the loop below looks for its id first.
                            if(alertModels.size() == 0) {
                                //insert and show notification
                                databaseHelper.insert(model);
                                alertModels.add(model);
                                notificationHelper.createNotification(model);
                            } else {

                                boolean check = false;

                                //check
                                for (int i = 0; i < alertModels.size(); i++) {
                                    AlertModel model1 = alertModels.get(i);
                                    // Matches on id alone, so an alert whose other fields changed
                                    // is still treated as already known here; changes arrive
                                    // through onUpdateAlert.
                                    if (model1.getId().equals(id)) {
                                        check = true;
                                    }
                                }

                                if (!check) {
                                    //insert and show notification
                                    databaseHelper.insert(model);
                                    alertModels.add(model);
                                    notificationHelper.createNotification(model);
                                }
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "on New Alert Error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
         }
    };

    /**
     * Handles a change to an existing alert. Unlike onNewAlert, it does no id check and leaves
     * alertModels untouched. The database row is always removed first and then, unless the state
     * says otherwise, rebuilt from the payload.
     */
    private Emitter.Listener onUpdateAlert = new Emitter.Listener() {
         @Override
         public void call(final Object... args) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JSONObject obj = (JSONObject) args[0];

                        try {

                            JSONObject jsonObject = obj.getJSONObject("data");

                            JSONArray jsonArray = jsonObject.getJSONObject("location").getJSONArray("coordinates");

                            String lat = jsonArray.get(1).toString();
                            String lng = jsonArray.get(0).toString();
                            String address = jsonObject.getString("address");
                            String area = jsonObject.getString("area");
                            String animal = jsonObject.getString("animal");
                            String username = jsonObject.getString("username");
                            String scenario = jsonObject.getString("scenario");
                            String id = obj.getString("id");
                            String datetime = jsonObject.getString("datetime");
                            String alertstate = jsonObject.getString("alertstate");

                            JSONArray jsonArray1 = jsonObject.getJSONArray("images");

                            String image = "";
                            for(int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject object = jsonArray1.getJSONObject(i);
                                image = object.getString("url");
                            }

                            AlertModel model = new AlertModel();
                            model.setName(animal);
                            model.setSightedBy(username);
                            model.setId(id);
                            model.setLat(lat);
                            model.setLng(lng);
                            model.setImagePath(image);
                            model.setDate(datetime);
                            model.setScenario(scenario);
                            model.setStatus(alertstate);
                            model.setDistance(String.valueOf(CalculationByDistance(AddFragment.this.lat, Double.parseDouble(lat), AddFragment.this.lng, Double.parseDouble(lng))));

                            // State "2" only deletes the stored alert and raises no notification.
                            // Any other value replaces the row with the new model and notifies
                            // again, even if the alert was not stored before.
                            if(alertstate.equals("2")) {
                                databaseHelper.deleteonerecord(id);
                            } else {
                                databaseHelper.deleteonerecord(id);
                                //insert and show notification
                                databaseHelper.insert(model);
                                notificationHelper.createNotification(model);
                            }

                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "on Update AlertError", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
         }
    };

    /**
     * Answers an auth event that reported neither authenticated nor logged out by emitting the
     * stored token; the server's reply comes back through onAuth.
     */
    private void attemptSend() {
        JSONObject dataForJSON = new JSONObject();
        try {
            dataForJSON.put("token", authtoken);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "can't put request");
            return;
        }
        mSocket.emit("auth", dataForJSON);
    }

    /**
     * Asks the server for area metadata at the stored position. The loading dialog shown here
     * stays up until the metadata listener dismisses it, including across retries.
     */
    private void getmetadata() {
        JSONObject dataForJSON = new JSONObject();
        dialog.setMessage("Loading");
        dialog.show();
        try {
            dataForJSON.put("lat", lat);
            dataForJSON.put("lng", lng);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "can't put request");
            return;
        }
        mSocket.emit("mob-meta-data", dataForJSON);
    }

    /**
     * Handles the metadata reply. It saves the area name and helpline to preferences and shows the
     * message. It then merges animals and scenarios by _id into both the database and the
     * in-memory lists, so entries cached from an earlier run are not inserted again.
     */
    private Emitter.Listener metadata = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Dismissed before parsing, so the dialog goes away even when the reply is
                        // malformed; a retry below shows it again.
                        dialog.dismiss();

                        JSONObject obj = (JSONObject) args[0];

                        try {
                            String areaname = obj.getString("areaname");
                            String helpline = obj.getString("helpline");
                            String message = obj.getString("message");

                            //save in shared prefs
                            prefManager.adduserDetails(areaname, helpline);

                            textView.setText(message);

                            JSONArray jsonArray = obj.getJSONArray("animals");

                            // Example: cached ids {a, b} and a reply with {b, c} insert only c,
                            // leaving the list as a, b, c. Ids the server no longer sends stay in
                            // the list and the database.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String name = jsonObject.getString("animal_name");
                                String id = jsonObject.getString("_id");
                                AnimalModel model = new AnimalModel();
                                model.setId(id);
                                model.setName(name);
                                //check for existance
                                if (animalModels.size() == 0) {
                                    //no data
                                    databaseHelper.insertAnimal(model);
                                    animalModels.add(model);
                                } else {
                                    boolean check = false;
                                    for (int j = 0; j < animalModels.size(); j++) {
                                        AnimalModel model1 = animalModels.get(j);
                                        if (model1.getId().equals(id)) {
                                            check = true;
                                        }
                                    }
                                    if (!check) {
                                        databaseHelper.insertAnimal(model);
                                        animalModels.add(model);
                                    }
                                }
                            }

                            // The scenario list comes under the singular key scenario, while
                            // animals use the plural key.
                            JSONArray jsonArray1 = obj.getJSONArray("scenario");

                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                String name = jsonObject.getString("scenario_name");
                                String id = jsonObject.getString("_id");
                                ScenarioModel model1 = new ScenarioModel();
                                model1.setId(id);
                                model1.setName(name);
                                //check for existance
                                if (scenarioModels.size() == 0) {
                                    //no data
                                    databaseHelper.insertScenario(model1);
                                    scenarioModels.add(model1);
                                } else {
                                    boolean check = false;
                                    for (int j = 0; j < scenarioModels.size(); j++) {
                                        ScenarioModel model = scenarioModels.get(j);
                                        if (model.getId().equals(id)) {
                                            check = true;
                                        }
                                    }
                                    if (!check) {
                                        databaseHelper.insertScenario(model1);
                                        scenarioModels.add(model1);
                                    }
                                }
                            }

                            // Refreshes both adapters so the newly merged entries appear in the
                            // dropdowns.
                            if(animalModels.size() >= 0) {
                                adapter.notifyDataSetChanged();
                            }

                            if(scenarioModels.size() >= 0) {
                                adapter1.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            // On a malformed reply the request is sent again, which shows the
                            // loading dialog again. This repeats for as long as replies fail to
                            // parse.
                            Toast.makeText(getContext(), "Meta Data Error", Toast.LENGTH_SHORT).show();
                            //failed, so we will call again
                            getmetadata();
                        }
                    }
                });
            }
        }
    };

    public AddFragment() {
        // Required empty public constructor
    }

    /**
     * Registers all socket listeners before connecting, so no early event is missed, then loads
     * the user session and the last stored location.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSocket.on("auth", onAuth);
        mSocket.on("mob-meta-data", metadata);
        mSocket.on("new_alert", onNewAlert);
        mSocket.on("update_alert", onUpdateAlert);

        mSocket.connect();

        //fetch the details of user
        prefManager = new PrefManager(getContext());
        HashMap<String, String> user = prefManager.getUserDetails();
        authtoken = user.get("token");
        phone = user.get("userphone");
        privilege = user.get("privilage");
        username = user.get("username");


        //current latlng
        HashMap<String, String> hashMap = prefManager.getCurrentLocation();
        // The stored latitude and longitude must be numeric strings: parseDouble throws
        // NullPointerException on null and NumberFormatException on other text.
        lat = Double.parseDouble(hashMap.get("latitude"));
        lng = Double.parseDouble(hashMap.get("longitude"));
        address = hashMap.get("address");

        // Only an empty address is replaced; a null address stays null.
        if(address != null && address.equals("")) {
            address = "Unknown address";
        }

        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //the next screen asks again from a new connection
        mSocket.disconnect();
        // off() with no arguments drops every listener registered in onCreate, so a destroyed
        // fragment receives no more socket callbacks.
        mSocket.off();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add, container, false);
    }

    /**
     * Creates the helpers the socket handlers depend on. It loads the cached alerts, animals and
     * scenarios from the database before the adapters are built, so the dropdowns show cached
     * entries while metadata is still pending.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(R.id.area);
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        button = view.findViewById(R.id.sendalert);

        databaseHelper = new DatabaseHelper(getContext());
        notificationHelper = new NotificationHelper(getContext());

        dialog = new ProgressDialog(getContext());

        alertModels = databaseHelper.getAlerts();
        animalModels = databaseHelper.getAnimals();
        scenarioModels = databaseHelper.getScenario();

        relativeLayout = view.findViewById(R.id.relLayout2);
        relativeLayout1 = view.findViewById(R.id.relLayout3);
        btn_skip = view.findViewById(R.id.skip);
        btn_sendimage = view.findViewById(R.id.sendimage);
        tv_image = view.findViewById(R.id.cover1);
        imageView = view.findViewById(R.id.cover);



        recyclerView = view.findViewById(R.id.recyclerView);
        // Tells RecyclerView that changes to the adapter's content don't change the view's own
        // size, so it can skip a layout pass on updates.
        recyclerView.setHasFixedSize(true);

        //linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AnimalAdapter(getContext(), animalModels, this);
        recyclerView.setAdapter(adapter);


        recyclerView1 = view.findViewById(R.id.recyclerView1);
        recyclerView1.setHasFixedSize(true);

        //linear layout manager
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getContext());

        recyclerView1.setLayoutManager(linearLayoutManager1);
        adapter1 = new ScenarioAdapter(getContext(), scenarioModels, this);
        recyclerView1.setAdapter(adapter1);

        // A header tap toggles the animal list. The arrow icon follows the state only on API 17
        // and up, where the relative-drawable method exists.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(animalselected) { //visible
                    recyclerView.setVisibility(View.GONE);
                    animalselected = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    animalselected = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    }
                }
            }
        });

        // Same toggle for the scenario list and its header arrow.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(scenarioselected) { //visible
                    recyclerView1.setVisibility(View.GONE);
                    scenarioselected = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    }
                } else {
                    recyclerView1.setVisibility(View.VISIBLE);
                    scenarioselected = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                    }
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the names are checked. animalselectedId is set in the same callback as
                // selectedAnimal, so it is filled whenever the name is.
                if(selectedAnimal == null || selectedAnimal.isEmpty()) {
                    Toast.makeText(getContext(), "Select one animal", Toast.LENGTH_SHORT).show();
                } else if(selectedScenario == null || selectedScenario.isEmpty()) {
                    Toast.makeText(getContext(), "Select one scenario", Toast.LENGTH_SHORT).show();
                } else { //data filled
                    //send to the server
                    sendAlert();
                }
            }
        });

        // Tapping the caption asks for location, camera, internet and storage permissions
        // together. The picker opens only when all are granted, and a partial grant does nothing.
        // onSameThread delivers the result on the calling thread, here the main thread.
        tv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CAMERA,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            //permission is granted - provide image
                            selectImage();
                        }

                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        // Continues straight to the system prompt without showing a rationale to
                        // the user.
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                }).onSameThread().check();
            }
        });

        // Tapping the preview image runs the same permission flow as the caption.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Dexter.withActivity(getActivity())
                        .withPermissions(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.CAMERA,
                                Manifest.permission.INTERNET,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            //permission is granted - provide image
                            selectImage();
                        }

                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        Toast.makeText(getContext(), "Error occurred! ", Toast.LENGTH_SHORT).show();
                    }
                }).onSameThread().check();
            }
        });

        // Uploads only once a photo path exists. UploadImage sends it against pid, which only a
        // successful SendAlert sets, so an alert must be sent first.
        btn_sendimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
                    new UploadImage().execute();
                }
            }
        });

        // Skipping the photo resets the image area and moves to LocationActivity, finishing the
        // host activity.
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relativeLayout.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(R.drawable.ic_camera).into(imageView);
                mCurrentPhotoPath = "";
                startActivity(new Intent(getContext(), LocationActivity.class));
                getActivity().finish();
            }
        });
    }

    /**
     * Builds the alert form and starts SendAlert only when a network is present. Posting with zero
     * delay runs the work on the next turn of the current thread's message loop, after the click
     * handler returns.
     */
    public void sendAlert() {

        if(isNetworkConnected()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // latitude and longitude are the string forms from onCreate; the names and
                    // animal id come from the select callbacks.
                    body = new FormBody.Builder()
                            .add("userphone", phone)
                            .add("address", address)
                            .add("username", username)
                            .add("animal", selectedAnimal)
                            .add("animalId", animalselectedId)
                            .add("scenario", selectedScenario)
                            .add("lat", latitude)
                            .add("lng", longitude)
                            .build();

                    new SendAlert().execute();
                }
            }, 0);

        } else {
            Toast.makeText(getContext(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports only whether a default network exists, not whether it reaches the server;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Shows a bottom sheet offering camera or gallery. The click listeners read mBottomSheetDialog
     * only when tapped, which happens after it is assigned below, so each tap dismisses the sheet
     * that was shown.
     */
    private void selectImage() {
        View view = getLayoutInflater().inflate(R.layout.imageselectlayout, null);
        view.findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraIntent();
                mBottomSheetDialog.dismiss();
            }
        });
        view.findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryIntent();
                mBottomSheetDialog.dismiss();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(getContext());
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }

    /**
     * Holds the most recent sheet created by selectImage.
     */
    BottomSheetDialog mBottomSheetDialog;

    /**
     * Lets the user choose any image content; the result comes back under SELECT_FILE.
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Ignores any result other than RESULT_OK. A gallery result is copied to a local file. The
     * camera has already written its capture to photoFile, whose path createImageFile stored in
     * mCurrentPhotoPath before the camera started, so only the preview needs updating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            else if (requestCode == REQUEST_CAMERA) {
                try {
                    // The authority must match the FileProvider the app declares; it is the same
                    // string that cameraIntent uses.
                    Uri photoURI = FileProvider.getUriForFile(getContext(), "cube.blue.wildwatch.provider", photoFile);
                    //display image from uri
                    Glide.with(this).load(photoURI).into(imageView);
                    // Clearing the caption leaves the preview image in place of the prompt text.
                    tv_image.setText("");
                } catch (ActivityNotFoundException anfe) {
                }

            }
        }
    }

    /**
     * Creates an empty jpg under Pictures/wildwatch for the camera to fill and records its
     * absolute path for upload. createTempFile adds a generated number between prefix and suffix,
     * so two captures in the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = "wildwatch_" + timeStamp + "_";
        String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/wildwatch";
        File dir = new File(storageDir);
        // If the folder is still missing after this call, createTempFile throws IOException and
        // cameraIntent shows a toast.
        dir.mkdirs();
        File image = File.createTempFile(imageFileName, ".jpg", dir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing at a new file behind a content URI. It then
     * grants the camera app access to that URI in the way each Android level needs.
     */
    private void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
            Toast.makeText(getContext(), "Can't save a photo", Toast.LENGTH_LONG).show();
            return;
        }
        Uri photoURI = FileProvider.getUriForFile(getContext(), "cube.blue.wildwatch.provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

        //grant the camera app read/write access to the output uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the system copies EXTRA_OUTPUT into the ClipData of capture
            // intents, so the grant flags alone cover the URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On Jelly Bean the ClipData is set by hand so the grant flags apply to this URI.
            intent.setClipData(ClipData.newUri(getContext().getContentResolver(), "A photo", photoURI));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Older releases get an explicit grant for each package that can handle the capture
            // intent.
            List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }
        try {
            // Throws ActivityNotFoundException when no app handles the capture intent; the toast
            // is shown instead.
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "no camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Decodes the picked image to a Bitmap and re-saves it as a local JPEG, because the upload
     * takes a file path and the gallery returns a content URI. A null intent does nothing.
     */
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            Uri uri = data.getData();
            Bitmap bm = null;
            try {
                bm = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Can't read the photo", Toast.LENGTH_LONG).show();
                return;
            }

            // saveImage returns an empty string on failure, which the send-image button treats as
            // no photo, though the preview below still shows the picked image.
            mCurrentPhotoPath = saveImage(bm);
            //display image from uri
            Glide.with(this).load(uri).into(imageView);
            tv_image.setText("");
        }
    }

    /**
     * Encodes the whole bitmap as JPEG at quality 100 in memory and writes it to a new file in
     * Pictures/wildwatch. It asks the media scanner to index the file so galleries see it, and
     * returns its absolute path, or an empty string if the file can't be created or written.
     */
    public String saveImage(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        //create a directory
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/wildwatch";
        File newFolder = new File(dir);
        if (!newFolder.exists()) {
            newFolder.mkdirs();
        }
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            imageFileName = "wildwatch_" + timeStamp + "_";
            File f = File.createTempFile(imageFileName, ".jpg", newFolder);
            // try-with-resources closes the stream even when the write throws.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
            MediaScannerConnection.scanFile(getContext(),
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            Log.d("TAG", "File Saved::--->" + f.getAbsolutePath());
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }



    /**
     * Posts the image at mCurrentPhotoPath for alert pid. If status is true, it resets the image
     * area and shows a success dialog whose button moves to LocationActivity. Otherwise it shows
     * an error dialog and keeps the photo path, so the button can send it again.
     */
    private class UploadImage extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Uploading");
            dialog.show();
        }

        @Override
        protected @Nullable
        String doInBackground(String... voids) {
            // Runs on a worker thread and reads the fields directly, so mCurrentPhotoPath, pid and
            // authtoken must not change while the upload runs.
            return ApiCall.uploadImage(mCurrentPhotoPath, pid, authtoken);
        }

        /**
         * A reply without a boolean status throws JSONException, which is only logged, after the
         * dialog has already been dismissed.
         */
        protected void onPostExecute(String response) {
            try {
                dialog.dismiss();

                JSONObject jsonObject1 = new JSONObject(response);

                boolean status = jsonObject1.getBoolean("status");

                if (status) {

                    relativeLayout.setVisibility(View.VISIBLE);
                    Glide.with(getContext()).load(R.drawable.ic_camera).into(imageView);
                    mCurrentPhotoPath = "";


                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view = getActivity().getLayoutInflater().inflate(R.layout.success_layout, null);
                    builder.setView(view);
                    Button button = view.findViewById(R.id.button);

                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();

                            //redirect to the location screen
                            startActivity(new Intent(getContext(), LocationActivity.class));
                            getActivity().finish();

                        }
                    });

                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View view = getActivity().getLayoutInflater().inflate(R.layout.error_layout,null);
                    builder.setView(view);
                    Button button = view.findViewById(R.id.button);

                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                }


            } catch (JSONException e) {
                Log.i(TAG, "" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Posts the form in body with the token. On success the returned id becomes pid for a later
     * image upload, relLayout2 is hidden and both labels go back to Select One. On failure only a
     * toast shows.
     */
    private class SendAlert extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Uploading");
            dialog.show();
        }

        @Override
        protected @Nullable
        String doInBackground(String... voids) {
            return ApiCall.sendAlert(authtoken, body);
        }

        protected void onPostExecute(String response) {
            try {
                dialog.dismiss();

                JSONObject jsonObject1 = new JSONObject(response);
                boolean status = jsonObject1.getBoolean("status");

                if (status) {
                    pid = jsonObject1.getString("id");

                    // The label reset is only visual: selectedAnimal, selectedScenario and
                    // animalselectedId keep their values.
                    relativeLayout.setVisibility(View.GONE);
                    textView1.setText("Select One");
                    textView2.setText("Select One");


                } else {
                    Toast.makeText(getContext(), "Sending Alert Failed ", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.i(TAG, "" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Clears the stored session first, then tells the server. The authtoken field still holds the
     * token, so the request can carry it after the preferences are cleared.
     */
    public void logOut() {
        prefManager.clearSession();

        new Logout().execute();

    }

    /**
     * If status is true, opens LoginActivity and finishes the host activity; otherwise shows a
     * toast. The local session is cleared either way, because logOut did that before starting this
     * task.
     */
    private class Logout extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected @Nullable
        String doInBackground(String... voids) {
            return ApiCall.logout(authtoken);
        }

        protected void onPostExecute(String result) {

            try {
                JSONObject jsonObject = new JSONObject(result);
                boolean status = jsonObject.getBoolean("status");

                if(status) {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), " Logout Failed ", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                Log.i(TAG, "" + e.getLocalizedMessage());
            }

        }
    }

    /**
     * Called by AnimalAdapter when a row is picked. It keeps the name for the label and the form,
     * and the id for the animalId field, then collapses the list.
     */
    @Override
    public void onAnimalSelected(AnimalModel model) {

        Toast.makeText(getContext(), model.getName(), Toast.LENGTH_SHORT).show();

        selectedAnimal = model.getName();
        animalselectedId = model.getId();
        textView1.setText(selectedAnimal);

        recyclerView.setVisibility(View.GONE);

        // Reset so the next header tap opens the list rather than trying to close one that is
        // already hidden.
        animalselected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }

    /**
     * Called by ScenarioAdapter. Only the name is kept, since the alert form has no scenario id
     * field.
     */
    @Override
    public void onScenarioSelected(ScenarioModel model) {
        Toast.makeText(getContext(), model.getName(), Toast.LENGTH_SHORT).show();
        selectedScenario = model.getName();
        textView2.setText(selectedScenario);
        recyclerView1.setVisibility(View.GONE);

        scenarioselected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }

    /**
     * Great-circle distance in kilometres by the haversine formula, with an earth radius of 6371
     * km. The Double arguments are unboxed, so a null throws NullPointerException. Example: from
     * 10.0,76.0 to 11.0,76.0, dLat is 0.017453 rad, a is about 7.615e-5 and c about 0.017453,
     * which gives about 111.19 km.
     */
    public double CalculationByDistance(Double initialLatitude, Double finalLatitude, Double initialLongitude, Double finalLongitude) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = initialLatitude;
        double lat2 = finalLatitude;
        double lon1 = initialLongitude;
        double lon2 = finalLongitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        // The return rounds this to two decimals. Example: 12.3456 km becomes Math.round(1234.56)
        // / 100.0 = 12.35.
        double valueResult = Radius * c;
        // The two whole-number values below feed only the log line; the #### pattern prints no
        // decimals and rounds half-even.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(valueResult));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);

        // rounded to two decimals
        return Math.round(valueResult * 100) / 100.0;
    }


}
