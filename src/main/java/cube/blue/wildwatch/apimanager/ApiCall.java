package cube.blue.wildwatch.apimanager;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking calls to the WildWatch server, made from AsyncTask.doInBackground. Each returns the
 * server's JSON answer as text, or {"status":false} when the server can't be reached, never null.
 * The address is the system property wildwatch.server; the same address serves the socket.
 */
public class ApiCall {
    public static final String BASE_URL = System.getProperty("wildwatch.server", "http://api.wildwatch-alerts.example/");

    private static final OkHttpClient client = new OkHttpClient();

    public static String login(String username, String userphone) {
        return call("login", null, new FormBody.Builder()
                .add("username", username)
                .add("userphone", userphone)
                .build());
    }

    public static String logout(String token) {
        return call("logout", token, new FormBody.Builder().build());
    }

    public static String getAlert(String token, RequestBody body) {
        return call("alerts", token, body);
    }

    public static String getAnalitices() {
        return call("analytics", null, null);
    }

    public static String sendAlert(String token, RequestBody body) {
        return call("alert", token, body);
    }

    public static String uploadImage(String path, String pid, String token) {
        File file = new File(path);
        return call("upload", token, new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id", pid)
                .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build());
    }

    /**
     * POSTs the body, or GETs when it is null, sending the token in the Authorization header.
     */
    private static String call(String path, String token, RequestBody body) {
        Request.Builder request = new Request.Builder().url(BASE_URL + path);
        if (body != null) {
            request.post(body);
        }
        if (token != null) {
            request.header("Authorization", token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            return "{\"status\":false}";
        }
    }
}
