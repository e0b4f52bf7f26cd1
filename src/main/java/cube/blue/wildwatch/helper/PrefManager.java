/*
 * Wraps one private SharedPreferences file that holds both the signed-in user and the confirmed
 * location. Each writer commits synchronously, so a new PrefManager reads the values at once. Each
 * reader builds a fresh HashMap on every call, with null for any key never written.
 */
package cube.blue.wildwatch.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the signed-in session (token, phone, privilege, name, area and helpline) and the confirmed
 * location in the app's shared preferences.
 */
public class PrefManager {
    private static final String PREF_NAME = "wildwatch";

    SharedPreferences pref;
    /**
     * One editor is made per instance and reused by every writer, and each writer commits only its
     * own keys.
     */
    SharedPreferences.Editor editor;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void createLoginSession(String token, String userphone, String privilage, String username) {
        editor.putString("token", token);
        editor.putString("userphone", userphone);
        editor.putString("privilage", privilage);
        editor.putString("username", username);
        // commit writes to disk before returning, so it blocks the calling thread. In
        // LoginActivity that thread is the main thread, from onPostExecute.
        editor.commit();
    }

    /**
     * The token is null when nobody is signed in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put("token", pref.getString("token", null));
        user.put("userphone", pref.getString("userphone", null));
        user.put("privilage", pref.getString("privilage", null));
        user.put("username", pref.getString("username", null));
        return user;
    }

    public void adduserDetails(String areaname, String helpline) {
        editor.putString("areaname", areaname);
        editor.putString("helpline", helpline);
        editor.commit();
    }

    public void setCurrentLocation(String latitude, String longitude, String address) {
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.putString("address", address);
        editor.commit();
    }

    public HashMap<String, String> getCurrentLocation() {
        HashMap<String, String> location = new HashMap<>();
        location.put("latitude", pref.getString("latitude", null));
        location.put("longitude", pref.getString("longitude", null));
        location.put("address", pref.getString("address", null));
        return location;
    }

    public void clearSession() {
        // Removes every key in the file, not only the session keys; the saved location and area
        // details go too.
        editor.clear();
        editor.commit();
    }
}
