/*
 * Finds the launcher activity through the package manager's launch intent for the app package,
 * builds it with that intent, makes it visible and runs the main looper, then walks the preference
 * screen's root adapter and prints each row's title, enabled state and summary.
 */
package cz.calnora.elio.vrpdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (mvn test -Dtest=Start): starts the manifest's launcher activity in Robolectric,
 * the app's host here, and prints the screen as a user sees it. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Null when no launcher activity is declared for the package, which would fail on the next
        // line.
        Intent launch = packageManager.getLaunchIntentForPackage("cz.calnora.elio.vrpdriver");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        PreferenceActivity activity = (PreferenceActivity) Robolectric.buildActivity(launcher, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("=== " + activity.getTitle() + " ===");
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is bound before its summary is read, so a summary set while binding is
            // printed too.
            adapter.getView(i, null, activity.getListView());
            Preference preference = (Preference) adapter.getItem(i);
            CharSequence summary = preference.getSummary();
            System.out.println("* " + preference.getTitle() + (preference.isEnabled() ? " (enabled)" : " (disabled)"));
            // A null summary prints as an empty indented line.
            System.out.println("    " + (summary == null ? "" : summary));
        }
    }
}
