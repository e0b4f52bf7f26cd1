/*
 * Robolectric tests of the sign-in screen. They check that it shows its fields and button, that a
 * sign-in stores the session in PrefManager and starts LocationActivity, that a blank field is
 * refused with a toast, and that an existing session skips the form entirely. Each test builds its
 * own LoginActivity. fill drives the form the way a user would, so the tests that sign in only
 * need to inspect what the click left behind.
 */
package cube.blue.wildwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import cube.blue.wildwatch.helper.PrefManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Builds a fully set-up LoginActivity, types both fields and clicks Sign In, then returns the
     * activity so the caller can read the started intent, the toast or the stored preferences.
     */
    private static LoginActivity fill(String name, String phone) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        activity.findViewById(R.id.login).performClick();
        return activity;
    }

    @Test
    public void launcherShowsTheSignInForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(activity.findViewById(R.id.name));
        assertNotNull(activity.findViewById(R.id.phone));
        assertEquals("Sign In", ((Button) activity.findViewById(R.id.login)).getText().toString());
    }

    @Test
    public void signInSavesTheSessionAndOpensLocation() {
        LoginActivity activity = fill("Anu", "9400000000");
        // The next activity may be queued only after the sign-in answer comes back, so this polls
        // with peek, which leaves the intent in place for the read on the next line.
        Helpers.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The session is read back through a new PrefManager on the same context, so the
        // assertions check what was persisted rather than any in-memory field.
        HashMap<String, String> user = new PrefManager(activity).getUserDetails();
        assertNotNull(user.get("token"));
        assertEquals("Anu", user.get("username"));
        assertEquals("9400000000", user.get("userphone"));
        assertEquals("user", user.get("privilage"));
    }

    @Test
    public void anEmptyFieldIsRefused() {
        // A phone made of a single space must be refused just like an empty one, and no activity
        // may be started.
        LoginActivity activity = fill("Anu", " ");
        assertEquals("Enter name and phone", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSavedSessionSkipsTheScreen() throws Exception {
        // The session saved by Helpers.signIn is what makes the activity finish during setup and
        // go straight on to LocationActivity without showing the form.
        Helpers.signIn("Anu");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
