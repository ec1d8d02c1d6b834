/*
 * Robolectric tests of the licence preference: enterLicense starts the settings screen, opens the
 * edit dialog with the add-licence button and submits four values, and resultMessage waits for the
 * check to end in the dialogOk fragment. One test runs a local HTTPS licence server as a child
 * process and reads its output to see the request; another runs with no server; the third feeds
 * JSON strings to getLicensesByJsonString directly.
 */
package cz.calnora.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import cz.calnora.elio.vrpdriver.R;
import cz.calnora.elio.vrpdriver.SettingsActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensePreferenceTest {

    private Process server;

    @After
    public void stopServer() {
        if (server != null)
            server.destroy();
    }

    @Test
    public void enteredLicenseIsSavedSentAndRefused() throws Exception {
        // Starts the server source file with the same Java installation as the tests; stderr is
        // merged into stdout so one reader sees all its lines.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicenseServer.java")
                .redirectErrorStream(true).start();
        BufferedReader serverOutput = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // Blocks until the server reports it is listening, so the app cannot try to connect before
        // it is ready.
        assertEquals("listening on 127.0.0.1:443", serverOutput.readLine());

        SettingsActivity activity = enterLicense("Obchod s.r.o.", "12345678", "DKP1", "ABC-123");

        JSONObject saved = new JSONObject(PreferenceManager.getDefaultSharedPreferences(activity).getString("license", null))
                .getJSONArray("licenses").getJSONObject(0);
        // Blocks until the server prints the posted body after the prefix "request ", which is cut
        // off to leave the JSON.
        JSONObject received = new JSONObject(serverOutput.readLine().substring("request ".length()));
        for (JSONObject license : new JSONObject[] {saved, received}) {
            assertEquals("Obchod s.r.o.", license.getString("company"));
            assertEquals("12345678", license.getString("ico"));
            assertEquals("DKP1", license.getString("dkp"));
            assertEquals("ABC-123", license.getString("code"));
        }
        // The refusal is kept: the saved entry stays unverified, and the summary is expected
        // empty.
        assertFalse(saved.getBoolean("isValid"));
        assertEquals(activity.getString(R.string.LICENSE_NOT_VALID), resultMessage(activity));
        LicensePreference preference = (LicensePreference) activity.findPreference("license");
        CharSequence summary = preference.getSummary();
        assertEquals("", summary.toString());
        // Binds the preference as the list would when drawing its row.
        preference.getView(null, activity.getListView());
        assertSame("a rebind sets no new summary, which would rebind again", summary, preference.getSummary());
    }

    @Test
    public void withNoServerTheLicenseIsNotVerified() throws Exception {
        // With no server started, the check is expected to end in the not-verified message instead
        // of the refusal one.
        SettingsActivity activity = enterLicense("Obchod s.r.o.", "12345678", "DKP1", "ABC-123");
        assertEquals(activity.getString(R.string.LICENCE_NOT_VERIFIED), resultMessage(activity));
    }

    @Test
    public void theListAlwaysEndsWithOneDraft() {
        LicensePreference preference = (LicensePreference) Robolectric.setupActivity(SettingsActivity.class).findPreference("license");
        // No string and truncated JSON must each give one empty, unverified draft.
        for (String json : new String[] {null, "{\"licenses\": ["}) {
            List<License> licenses = new ArrayList<>();
            preference.getLicensesByJsonString(licenses, json);
            assertEquals(1, licenses.size());
            assertFalse(licenses.get(0).isValid);
            assertEquals("", licenses.get(0).company);
        }
        String verified = "{\"isValid\":true,\"company\":\"A\",\"ico\":\"1\",\"dkp\":\"D\",\"code\":\"C\"}";
        String draft = "{\"isValid\":false,\"company\":\"B\",\"ico\":\"2\",\"dkp\":\"E\",\"code\":\"F\"}";
        List<License> licenses = new ArrayList<>();
        // One verified entry gains a draft after it, making 2.
        preference.getLicensesByJsonString(licenses, "{\"licenses\": [" + verified + "]}");
        assertEquals(2, licenses.size());
        assertEquals("A", licenses.get(0).company);
        assertEquals("", licenses.get(1).company);
        licenses.clear();
        // A stored draft at the end is kept as the draft, so the count stays 2 and entry 1 is B.
        preference.getLicensesByJsonString(licenses, "{\"licenses\": [" + verified + "," + draft + "]}");
        assertEquals(2, licenses.size());
        assertEquals("B", licenses.get(1).company);
    }

    /** Presses "add licence", checks that the dialog shows the empty draft, fills it in and presses its button. */
    private SettingsActivity enterLicense(String company, String ico, String dkp, String code) {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        ArrayList<View> buttons = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.ADD_LICENSE),
                View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches case-insensitive substrings, so the first view showing that
        // text is pressed.
        buttons.get(0).performClick();
        idle();
        Dialog dialog = ((DialogFragmentEditLicense) activity.getFragmentManager().findFragmentByTag("dialogEditLicense")).getDialog();
        int[] ids = {R.id.editText_company, R.id.editText_ico, R.id.editText_dkp, R.id.editText_code};
        String[] values = {company, ico, dkp, code};
        for (int i = 0; i < ids.length; i++) {
            EditText editText = (EditText) dialog.findViewById(ids[i]);
            // Every field must start empty, showing the dialog opened on the new draft.
            assertEquals("", editText.getText().toString());
            editText.setText(values[i]);
        }
        dialog.findViewById(R.id.button_done).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return activity;
    }

    /** Waits, bounded, for the licence check to end in the result dialog and returns its message. */
    private String resultMessage(SettingsActivity activity) throws InterruptedException {
        // At most 300 rounds of 50 ms, about 15 s; each round runs the main looper so results
        // posted to it get shown.
        for (int i = 0; i < 300 && activity.getFragmentManager().findFragmentByTag("dialogOk") == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // The progress fragment must already be gone when the result shows.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogProgress"));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogOk")).getDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
