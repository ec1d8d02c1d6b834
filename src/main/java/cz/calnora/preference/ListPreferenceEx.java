/*
 * Keeps the summary equal to the label of the selected entry, refreshing it whenever the view
 * binds and whenever the choice dialog closes; the entry setters only pass their arrays to
 * ListPreference.
 */
package cz.calnora.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class ListPreferenceEx extends ListPreference {

	public ListPreferenceEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		setSummary(getEntry());
	}

	@Override
    protected void onBindView(View view) {
		setSummary(getEntry());
        super.onBindView(view);
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
	}

	@Override
	public void setEntryValues(CharSequence[] entryValues) {
		super.setEntryValues(entryValues);
	}
}
