/*
 * Robolectric tests of AddFragment as hosted in MainActivity. They cover loading the area
 * metadata, the animal and scenario pickers, sending an alert, taking or picking a photo and
 * uploading it, incoming alerts with notifications, and the logout on a rejected token. Each test
 * signs in first, open builds MainActivity and takes its AddFragment, and close destroys the
 * activity afterwards, so every test must call open or close meets a null controller. Much of the
 * work finishes asynchronously, so the helpers poll with waitFor rather than assert at once, and
 * sendAlert leaves fragment.pid set for the later lookups of the stored alert.
 */
package cube.blue.wildwatch.fragment;

import static cube.blue.wildwatch.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cube.blue.wildwatch.Helpers;
import cube.blue.wildwatch.LocationActivity;
import cube.blue.wildwatch.LoginActivity;
import cube.blue.wildwatch.MainActivity;
import cube.blue.wildwatch.R;
import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.helper.PrefManager;
import cube.blue.wildwatch.model.AlertModel;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.FormBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private AddFragment fragment;
    private PrefManager prefManager;

    @Before
    public void signIn() throws Exception {
        prefManager = Helpers.signIn("Anu");
    }

    @After
    public void close() {
        // controller is set only in open, which every test here calls before this teardown runs.
        controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Scans every fragment the manager holds and keeps the last AddFragment it meets. If none
        // is found, fragment stays null and later calls fail.
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AddFragment) {
                fragment = (AddFragment) f;
            }
        }
    }

    private void openWithMetadata() {
        open();
        // The area label is filled only once the metadata has loaded, so its text serves as the
        // signal that the lists and the stored animals are ready.
        waitFor(() -> fragment.textView.getText().length() > 0);
    }

    /**
     * The header is clicked first to open its list, so the tap lands on a row that is showing.
     */
    private static void select(TextView header, RecyclerView list, int position) {
        header.performClick();
        Helpers.tap(list, position);
    }

    private void sendAlert() {
        // Picks animal row 1 (Tiger, as the header test shows) and scenario row 0, then sends. pid
        // becomes non-null once the server has answered with the new alert's id.
        select(fragment.textView1, fragment.recyclerView, 1);
        select(fragment.textView2, fragment.recyclerView1, 0);
        fragment.button.performClick();
        waitFor(() -> fragment.pid != null);
    }

    /**
     * Linear search of the stored alerts by id. It returns null when nothing matches, which the
     * live-alert test uses to detect a deletion.
     */
    private AlertModel stored(String id) {
        for (AlertModel model : fragment.databaseHelper.getAlerts()) {
            if (model.getId().equals(id)) {
                return model;
            }
        }
        return null;
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /**
     * Writes an 8 by 8 bitmap as a JPEG at quality 90, giving a small but real, non-empty image
     * file for the gallery and upload paths.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Reads the message as the first child of the button's parent, so the dialog layout must keep
     * the message text as the first view beside the button.
     */
    private String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        View button = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        return ((TextView) ((ViewGroup) button.getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void areaMetadataIsShownSavedAndListedWithoutRepeats() {
        openWithMetadata();
        assertTrue(fragment.textView.getText().toString().contains("Wayanad"));
        // The helpline is expected in the "wildwatch" shared preferences file after the metadata
        // loads.
        assertEquals("1926", app.getSharedPreferences("wildwatch", 0).getString("helpline", null));
        assertEquals(4, fragment.databaseHelper.getAnimals().size());
        assertEquals(3, fragment.recyclerView1.getAdapter().getItemCount());

        // The screen is rebuilt and the metadata loaded a second time. The counts staying at four
        // animals and three scenarios show that a repeat load adds no duplicates.
        controller.pause().stop().destroy();
        openWithMetadata();
        assertEquals(4, fragment.recyclerView.getAdapter().getItemCount());
        assertEquals(3, fragment.databaseHelper.getScenario().size());
    }

    @Test
    public void headersOpenAndCloseTheListsAndATapSelects() {
        openWithMetadata();
        fragment.textView1.performClick();
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        // Index 2 of the relative compound drawables is the end drawable, which switches to the up
        // arrow while the list is open.
        assertEquals(R.drawable.ic_arrow_up, shadowOf(fragment.textView1.getCompoundDrawablesRelative()[2]).getCreatedFromResId());
        fragment.textView2.performClick();
        // Two clicks open and close the scenario list again, leaving it gone.
        fragment.textView2.performClick();
        assertEquals(View.GONE, fragment.recyclerView1.getVisibility());

        select(fragment.textView1, fragment.recyclerView, 1);
        assertEquals("Tiger", fragment.textView1.getText().toString());
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        select(fragment.textView2, fragment.recyclerView1, 2);
        assertEquals("Near houses", fragment.textView2.getText().toString());
    }

    @Test
    public void sendAlertChecksTheFormThenPostsItAndHidesIt() {
        openWithMetadata();
        // Checks run in order: animal, then scenario, then network. Each click shows the toast for
        // the first thing missing.
        fragment.button.performClick();
        assertEquals("Select one animal", ShadowToast.getTextOfLatestToast());
        select(fragment.textView1, fragment.recyclerView, 1);
        fragment.button.performClick();
        assertEquals("Select one scenario", ShadowToast.getTextOfLatestToast());
        select(fragment.textView2, fragment.recyclerView1, 0);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the fragment see no connection. The saved info is put
        // back so that the next click can post.
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.button.performClick();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        fragment.button.performClick();
        waitFor(() -> fragment.pid != null);
        // After a successful post the form layout is hidden.
        assertEquals(View.GONE, fragment.relativeLayout.getVisibility());
        waitFor(() -> stored(fragment.pid) != null);
        assertEquals("Tiger", stored(fragment.pid).getName());
    }

    @Test
    public void photoTakesACameraPictureOrPicksOneFromTheGallery() throws Exception {
        // Points the public pictures directory at external storage and grants the permissions, so
        // the camera path can create its file.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        fragment.tv_image.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output the camera writes to must be a content URI under the app's provider
        // authority.
        assertEquals("cube.blue.wildwatch.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        File photo = new File(fragment.mCurrentPhotoPath);
        assertTrue(photo.exists() && photo.getParent().endsWith("Pictures/wildwatch"));
        // Request code 0 arrives with no data intent, as it does after a capture to a given
        // output. The image label is expected to be empty after it.
        fragment.onActivityResult(0, Activity.RESULT_OK, null);
        assertEquals("", fragment.tv_image.getText().toString());

        fragment.imageView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = jpeg(new File(app.getCacheDir(), "picked.jpg"));
        // Request code 1 carries the picked file's URI. The picked image is expected to end up as
        // a non-empty file under Pictures/wildwatch, pointed to by mCurrentPhotoPath.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File saved = new File(fragment.mCurrentPhotoPath);
        assertTrue(saved.length() > 0 && saved.getParent().endsWith("Pictures/wildwatch"));

        // Moving the pictures directory and placing a plain file where the wildwatch folder goes
        // keeps the photo file from being created. The camera path must then show a toast and
        // start nothing.
        ShadowEnvironment.setExternalStoragePublicDirectory(new File(app.getCacheDir(), "full").toPath());
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wildwatch").createNewFile(); // a file where the folder goes
        fragment.tv_image.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        assertEquals("Can't save a photo", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void uploadSendsThePhotoWithTheAlertIdThenShowsSuccessOrError() throws Exception {
        openWithMetadata();
        sendAlert();
        // The upload reads mCurrentPhotoPath directly, so a fresh JPEG is written and assigned
        // here without going through the picker.
        fragment.mCurrentPhotoPath = jpeg(new File(app.getCacheDir(), "photo.jpg")).getPath();
        fragment.btn_sendimage.performClick();
        assertEquals("Alert sent. Thank you!", dialogMessage());
        // The stored alert is expected to gain a ".jpg" image path once the upload is saved.
        waitFor(() -> stored(fragment.pid).getImagePath().endsWith(".jpg"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        assertEquals(LocationActivity.class.getName(), nextStarted().getComponent().getClassName());

        // An alert id the server does not know makes the upload fail, which leads to the error
        // dialog.
        fragment.pid = "unknown";
        fragment.mCurrentPhotoPath = jpeg(new File(app.getCacheDir(), "photo.jpg")).getPath();
        fragment.btn_sendimage.performClick();
        assertEquals("Uploading the photo failed.", dialogMessage());

        // Skip also goes on to LocationActivity, with no upload.
        fragment.btn_skip.performClick();
        assertEquals(LocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void liveAlertsAreStoredReplacedOrDeletedWithNotifications() throws Exception {
        openWithMetadata();
        // A second user signs in and posts an alert directly through ApiCall, so the fragment
        // receives it as someone else's alert rather than one it sent.
        String token = new JSONObject(ApiCall.login("Ravi", "9400000001")).getString("token");
        String id = new JSONObject(ApiCall.sendAlert(token, new FormBody.Builder().add("userphone", "9400000001")
                .add("address", "Meppadi").add("username", "Ravi").add("animal", "Elephant").add("animalId", "a1")
                .add("scenario", "Crop raid").add("lat", "11.6954").add("lng", "76.1320").build())).getString("id");
        waitFor(() -> stored(id) != null);
        // The incoming alert is expected to be stored with its distance already formatted to two
        // decimals, and to raise exactly one notification.
        assertEquals("1.11", stored(id).getDistance());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // Notifications are cleared first so that the count afterwards shows that the change to
        // status "1" posted a new one.
        notifications.cancelAll();
        Helpers.setState(id, "1");
        waitFor(() -> "1".equals(stored(id).getStatus()));
        assertEquals(1, shadowOf(notifications).size());

        // Status "2" must remove the stored alert, which shows up as stored returning null.
        Helpers.setState(id, "2");
        waitFor(() -> stored(id) == null);
    }

    @Test
    public void anUnknownTokenIsLoggedOutToTheSignInScreen() {
        // Replaces the token with one the server rejects. Opening the screen must then clear the
        // token and start LoginActivity.
        prefManager.createLoginSession("stale", "9400000000", "user", "Anu");
        open();
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(prefManager.getUserDetails().get("token"));
    }
}
