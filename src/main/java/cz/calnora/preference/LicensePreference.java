/*
 * Stores a list of licenses as one JSON string in the preference and shows the verified ones as
 * its summary. onCreateView reloads the list from the persisted string, keeping an entry to edit
 * at the end, and builds a custom view with a title, a summary and an add button. The button opens
 * DialogFragmentEditLicense filled from the last entry. Its done callback copies the fields back,
 * persists them and starts LicenseTask. The task posts the last entry to a licensing service off
 * the UI thread. When the reply says it is valid, the task marks the entry, appends a fresh one
 * and persists again before the UI shows the outcome.
 */
package cz.calnora.preference;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TabStopSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import cz.calnora.DialogFragmentOk;
import cz.calnora.DialogFragmentProgress;
import cz.calnora.HttpCommunicator;
import cz.calnora.elio.vrpdriver.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * LicensePreference<br>
 * Example of declaration of this pref.layout:<br>
 * <br>
 * &#60;cz.calnora.preference.LicensePreference
 * android:key="license"/&#62;
 *
 */
public class LicensePreference extends Preference
implements View.OnClickListener, DialogFragmentEditLicense.OnDoneEditLicenseListener {

	/**
	 * Fixed view id for the add button, set by hand because the view is built in code rather than
	 * inflated.
	 */
	private static final int ID_BUTTON_ADD = 123456;
    /**
     * Tag under which the edit dialog is shown, so onAttachedToActivity can find it again after
     * the activity is recreated.
     */
    private static final String TAG_FRAGMENT = "dialogEditLicense";

	/**
	 * Context from the constructor, used to build the views and to convert dp to pixels.
	 */
	private Context context = null;
	private LinearLayout layout = null;
	// The licence check adds to the list on a background thread while the UI thread reads it.
	private List<License> licenses = new CopyOnWriteArrayList<>();
	
	public LicensePreference(Context context, AttributeSet attrs) {
		super(context,attrs);
        this.context = context;
	}

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The view returned by the superclass is discarded; the custom layout takes its place.
        super.onCreateView(parent);
        // Cleared first so each view creation rebuilds the list from storage instead of appending
        // duplicates.
        licenses.clear();
        // Null when nothing has been stored yet; getLicensesByJsonString then yields a list
        // holding one fresh entry.
        String jsonStringLicenses = getPersistedString(null);
        getLicensesByJsonString(licenses, jsonStringLicenses);
        // Built only once, so later calls return the same LinearLayout; its title and summary
        // views carry the android.R ids that Preference fills when it binds.
        createLayout();
        return layout;
    }

    @Override
    protected void onBindView(View view) {
		CharSequence summary = createSummary();
		// A new span never equals the old one, so setting the same text again would rebind the view without end.
		if (!TextUtils.equals(summary, getSummary()))
			setSummary(summary);
        // The summary is set before the superclass binds, so the summary view receives the current
        // text.
        super.onBindView(view);
	}

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();
        // reattach listener, when you close and reopen the preference screen
        try {
            // After the activity is recreated, the restored dialog still points at the old
            // listener, so it is pointed at this instance. A missing dialog or a non-Activity
            // context is ignored.
            DialogFragmentEditLicense dialog = (DialogFragmentEditLicense) ((Activity)getContext()).getFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (dialog != null)
                dialog.setListener(this);
        } catch (Exception ignore) {
        }
    }

    @Override
	public void onClick(View view) {
        // Always edits the last entry, which the loader and LicenseTask keep as the entry
        // currently being entered.
        License license = licenses.get(licenses.size() - 1);
        DialogFragmentEditLicense fragmentDialog = DialogFragmentEditLicense.newInstance(license.company, license.ico, license.dkp, license.code);
        fragmentDialog.setListener(this);
        fragmentDialog.show(((Activity)getContext()).getFragmentManager(), TAG_FRAGMENT);
    }

    @Override
    public void onDoneEditLicense(String company, String ico, String dkp, String code) {
        // Overwrites the last entry in place, so a rejected code can be typed again and rechecked
        // without adding entries.
        License license = licenses.get(licenses.size() - 1);
        license.company = company;
        license.ico = ico;
        license.dkp = dkp;
        license.code = code;
        // Persisted before the check, so the typed data survives even if verification fails or the
        // view is recreated.
        persistString(getJsonStringByLicenses(licenses));
        // Verification runs asynchronously; the list and the summary change only when the task
        // completes.
        new LicenseTask().execute();
    }


    /**
     * Lists only licenses marked valid. Each one gives four label-tab-colon-value lines, and
     * entries are separated by a blank line. With no valid license the text is empty.
     */
    private CharSequence createSummary() {
	    SpannableStringBuilder ssb = new SpannableStringBuilder();
        String text = "";
        Resources r = getContext().getResources();
        for (License license : licenses) {
            if (license.isValid) {
                if (!text.isEmpty())
                    text += "\n\n";
                text += r.getString(R.string.COMPANY) + "\t: " + license.company + "\n"
                    + r.getString(R.string.ICO) + "\t: " + license.ico + "\n"
                    + r.getString(R.string.DKP) + "\t: " + license.dkp+ "\n"
                    + r.getString(R.string.CODE) + "\t: " + license.code;
			}
		}
        // TAB
		int tabStop = (int)(64 * getContext().getResources().getDisplayMetrics().densityDpi / 160f);
		// The tab stop is 64 dp in pixels, for example 128 px at 320 dpi, so every value after a
		// label starts in the same column.
		SpannableString ss = new SpannableString(text);
		// The span covers the whole text, so all lines share that tab stop.
		ss.setSpan(new TabStopSpan.Standard(tabStop), 0, ss.length(), 0);
		ssb.append(ss);

		return ssb;
	}

	/**
	 * Sends the last entry's four fields as a JSON object and returns the raw response body.
	 * Network or JSON errors propagate to doInBackground, which turns them into result 1.
	 */
	private String loadLicense() throws Exception {

        License l = licenses.get(licenses.size() - 1);
		String jsonRequest = new JSONObject()
					.put("company", l.company)
					.put("ico", l.ico)
					.put("dkp", l.dkp)
					.put("code", l.code)
					.toString();
		String rawJsonResponse = new HttpCommunicator().https("https://licensing.example/vrp/check_license_elio.php",
                jsonRequest, 15);
		return rawJsonResponse;
	}

	/**
	 * Shows a progress dialog, verifies the last entry in the background and then reports the
	 * outcome. Result 0 means a reply was parsed; 1 means an exception was thrown.
	 */
	private class LicenseTask extends AsyncTask<String, Integer, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute to choose between the verified and the
		 * not-valid message.
		 */
		boolean isValid;
		private static final String TAG_FRAGMENT_PROGRESS = "dialogProgress";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is shown under its own tag so onPostExecute can find it and
			// remove it.
			FragmentManager fragmentManager = (((Activity)getContext())).getFragmentManager();
			DialogFragmentProgress.newInstance(
					getContext().getResources().getString(R.string.VERIFYING_OF_LICENSE_)
				).show(fragmentManager, TAG_FRAGMENT_PROGRESS);
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				String rawJsonResponse = loadLicense();
				// A reply without a boolean isValid field throws here and counts as a failure.
				isValid = new JSONObject(rawJsonResponse).getBoolean("isValid");
                if (isValid) {
                    // On success the checked entry stays in the list as valid and a fresh entry is
                    // appended for the next license. The whole list is then persisted.
                    licenses.get(licenses.size() - 1).isValid = true;
                    licenses.add(new License());
                    String jsonStringLicenses = getJsonStringByLicenses(licenses);
                    persistString(jsonStringLicenses);
                }
				// Returned for both valid and invalid replies; only an exception gives 1.
				return 0;
			} catch (Exception e) {
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Refreshes the summary so a newly verified license appears at once.
			setSummary(createSummary());
			FragmentManager fragmentManager = (((Activity)getContext())).getFragmentManager();
			DialogFragmentProgress dialog = (DialogFragmentProgress) fragmentManager.findFragmentByTag(TAG_FRAGMENT_PROGRESS);
			// commitAllowingStateLoss lets the removal go ahead even if the activity state has
			// already been saved.
			fragmentManager.beginTransaction().remove(dialog).commitAllowingStateLoss();
			// Errors while showing the result dialog are swallowed, so the task ends quietly.
			try {
				if (result != 0)
					DialogFragmentOk.show(getContext(), R.string.ERROR, R.string.LICENCE_NOT_VERIFIED);
				else if (isValid)
					DialogFragmentOk.show(getContext(), R.string.VERIFIED, R.string.LICENCE_VERIFIED);
				else
					DialogFragmentOk.show(getContext(), R.string.ERROR, R.string.LICENSE_NOT_VALID);
			} catch (Exception e) {
		    }
		}
	}

	/**
	 * Builds the view in code: a vertical layout with 8 dp padding that holds the title, the
	 * summary and a full-width add button wired to onClick.
	 */
	private void createLayout() {
        if (layout == null) {
            // set layout
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            // set padding
            int padding_8 = dp2px(8.0F);
            layout.setPadding(padding_8, padding_8, padding_8, padding_8);

            // add title view
            TextView tvTitle = new TextView(context);
            // These framework ids let Preference's own binding set the title and summary text.
            tvTitle.setId(android.R.id.title);
            tvTitle.setTextAppearance(context, android.R.style.TextAppearance_DialogWindowTitle);
            layout.addView(tvTitle);

            // add summary view
            TextView tvSummary = new TextView(context);
            tvSummary.setId(android.R.id.summary);
            layout.addView(tvSummary);

            // add button
            Button buttonAdd = new Button(context);
            buttonAdd.setText(R.string.ADD_LICENSE);
            buttonAdd.setId(ID_BUTTON_ADD);
            buttonAdd.setOnClickListener(this);
            buttonAdd.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(buttonAdd);
        }
    }

    /**
     * Parses {"licenses":[{isValid,company,ico,dkp,code},...]} into the given list. Null,
     * malformed or incomplete input stops parsing at the first error and keeps the entries already
     * added. A fresh entry is then appended when the list is empty or its last entry is valid. For
     * example, two stored valid licenses give three entries, while a stored unverified last entry
     * is kept as the one to edit.
     */
    public void getLicensesByJsonString(List<License> licenses, String jsonStringLicenses)
    {
        try {
            JSONObject jsonRoot = new JSONObject(jsonStringLicenses);
            JSONArray jsonLicenses = jsonRoot.getJSONArray("licenses");
            for (int i = 0; i < jsonLicenses.length(); i++) {
                JSONObject jsonLicense = jsonLicenses.getJSONObject(i);
                License license = new License();
                license.isValid = jsonLicense.getBoolean("isValid");
                license.company = jsonLicense.getString("company");
                license.ico = jsonLicense.getString("ico");
                license.dkp = jsonLicense.getString("dkp");
                license.code = jsonLicense.getString("code");
                licenses.add(license);
            }
        } catch (Exception ignore) {
        }
        License lastLicense = null;
        if (licenses.size() > 0)
            lastLicense = licenses.get(licenses.size() - 1);
        if (lastLicense == null || lastLicense.isValid)
            licenses.add(new License());
    }

    /**
     * Writes the list, including its last entry, in the same shape the parser reads. If building
     * fails, the result is an empty object, which later loads as a list with one fresh entry.
     */
    private String getJsonStringByLicenses(List<License> licenses)
    {
        JSONObject jsonRoot = new JSONObject();
        try {
            JSONArray jsonLicenses = new JSONArray();
            for (License l : licenses) {
                JSONObject jsonLicense = new JSONObject();
                jsonLicense.put("isValid", l.isValid);
                jsonLicense.put("company", l.company);
                jsonLicense.put("ico", l.ico);
                jsonLicense.put("dkp", l.dkp);
                jsonLicense.put("code", l.code);
                jsonLicenses.put(jsonLicense);
            }
            jsonRoot.put("licenses", jsonLicenses);
        } catch (Exception ignore) {
        }
        return jsonRoot.toString();
    }

    /**
     * Converts dp to pixels as dp times densityDpi/160, truncated; for example, 8 dp at 240 dpi
     * gives 12 px.
     */
    private int dp2px(float dp) {
        final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        return (int) (dp * scale);
    }

}
