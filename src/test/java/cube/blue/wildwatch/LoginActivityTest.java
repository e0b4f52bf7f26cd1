package cube.blue.wildwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void launcherShowsTheSignInForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        assertNotNull(activity.findViewById(R.id.name));
        assertNotNull(activity.findViewById(R.id.phone));
        assertEquals("Sign In", ((Button) activity.findViewById(R.id.login)).getText().toString());
    }
}
