/*
 * Signs the user in and hands over to LocationActivity. onCreate first checks the stored token
 * and, if one exists, skips the form entirely. Otherwise the button validates the fields and runs
 * Login off the main thread. Login's answer is parsed on the main thread, and a true status stores
 * the session through PrefManager before openLocation runs.
 */
package cube.blue.wildwatch;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cube.blue.wildwatch.apimanager.ApiCall;
import cube.blue.wildwatch.helper.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: signs in with name and phone and saves the session, then opens LocationActivity.
 * A saved session skips it.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    PrefManager prefManager;
    EditText et_name, et_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new PrefManager(this);
        // Only the token decides this. The layout is never inflated on this path, so the field
        // views stay null.
        if (prefManager.getUserDetails().get("token") != null) {
            openLocation();
            return;
        }
        setContentView(R.layout.activity_login);
        et_name = findViewById(R.id.name);
        et_phone = findViewById(R.id.phone);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = et_name.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                // Both fields were trimmed, so whitespace-only input counts as empty and no
                // request is sent.
                if (name.isEmpty() || phone.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter name and phone", Toast.LENGTH_SHORT).show();
                } else {
                    new Login().execute(name, phone);
                }
            }
        });
    }

    private void openLocation() {
        startActivity(new Intent(this, LocationActivity.class));
        finish();
    }

    private class Login extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread because ApiCall blocks on the network. The params are
            // the name, then the phone.
            return ApiCall.login(params[0], params[1]);
        }

        protected void onPostExecute(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // An unreachable server yields a false status and the failure toast. A missing or
                // malformed field throws and is only logged, which leaves the user on the form.
                if (jsonObject.getBoolean("status")) {
                    prefManager.createLoginSession(jsonObject.getString("token"), jsonObject.getString("userphone"),
                            jsonObject.getString("privilage"), jsonObject.getString("username"));
                    openLocation();
                } else {
                    Toast.makeText(LoginActivity.this, "Login Failed", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Log.i(TAG, "" + e.getLocalizedMessage());
            }
        }
    }
}
