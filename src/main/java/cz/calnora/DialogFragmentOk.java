/*
 * Shows a one-button alert whose title and message are string resource IDs: show() stores both IDs
 * in the fragment arguments and adds the fragment under the tag dialogOk, and onCreateDialog reads
 * them back each time the dialog is built.
 */
package cz.calnora;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

public class DialogFragmentOk extends DialogFragment {

	private static final String TAG_FRAGMENT = "dialogOk";

	/**
	 * Shows a dialog with the title, the message and an OK button; the context is the activity.
	 */
	public static void show(Context context, int title, int message) {
		DialogFragmentOk fragment = new DialogFragmentOk();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("message", message);
		fragment.setArguments(args);
		// Throws ClassCastException unless context is an Activity.
		fragment.show(((Activity) context).getFragmentManager(), TAG_FRAGMENT);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton("OK", null)
				.create();
	}
}
