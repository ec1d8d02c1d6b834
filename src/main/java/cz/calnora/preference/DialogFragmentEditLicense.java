/*
 * Edits one licence's four text fields in a dialog fragment: newInstance stores the starting
 * values as a four-string array in the arguments, onCreateView copies them into the layout's edit
 * texts, and the done button closes the dialog and passes the edited texts to the listener in the
 * same order company, ico, dkp, code. The listener is kept in a field, not in the arguments, so
 * setListener must be called on the instance before the done button is pressed, since onClick
 * calls it unconditionally.
 */
package cz.calnora.preference;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cz.calnora.elio.vrpdriver.R;

public class DialogFragmentEditLicense extends DialogFragment {

	public interface OnDoneEditLicenseListener {
		void onDoneEditLicense(String company, String ico, String dkp, String code);
	}

	private static final String ARG_LICENSE = "license";
	private OnDoneEditLicenseListener listener = null;

	public static DialogFragmentEditLicense newInstance(String company, String ico, String dkp, String code) {
		DialogFragmentEditLicense fragment = new DialogFragmentEditLicense();
		Bundle args = new Bundle();
		args.putStringArray(ARG_LICENSE, new String[] {company, ico, dkp, code});
		fragment.setArguments(args);
		return fragment;
	}

	public void setListener(OnDoneEditLicenseListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_edit_license, container, false);
		final EditText editTextCompany = (EditText) view.findViewById(R.id.editText_company);
		final EditText editTextIco = (EditText) view.findViewById(R.id.editText_ico);
		final EditText editTextDkp = (EditText) view.findViewById(R.id.editText_dkp);
		final EditText editTextCode = (EditText) view.findViewById(R.id.editText_code);
		// Indexes match newInstance's array: 0 company, 1 ico, 2 dkp, 3 code.
		String[] license = getArguments().getStringArray(ARG_LICENSE);
		editTextCompany.setText(license[0]);
		editTextIco.setText(license[1]);
		editTextDkp.setText(license[2]);
		editTextCode.setText(license[3]);
		view.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onDoneEditLicense(editTextCompany.getText().toString(), editTextIco.getText().toString(),
						editTextDkp.getText().toString(), editTextCode.getText().toString());
			}
		});
		return view;
	}
}
