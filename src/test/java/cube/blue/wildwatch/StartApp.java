/*
 * Resolves the launcher activity through the package manager and builds it with that same launcher
 * intent. It then walks the window's view tree from the decor view and prints the title followed
 * by every visible text view.
 */
package cube.blue.wildwatch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (./run.sh start), kept out of the test suite by its name: launches the activity that
 * the manifest's launcher intent names and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching activity; if no activity matched the launcher intent,
        // the empty list makes this call throw.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity. setup
        // runs the activity through create, start and resume, so its layout is inflated before
        // printing.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with everything under it, so the
        // output lists only what is on screen.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is tested before ViewGroup, so its subclasses such as Button and EditText print
        // as single lines and are not descended into.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // When the text is empty the hint is printed in square brackets, so an unfilled input
            // still shows what it asks for.
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
