/*
 * Lets the user pick one paired Bluetooth device and stores the chosen item's text as the
 * preference value, which is also shown as the summary. A click opens a dialog listing the paired
 * devices plus a last option that stores an empty string. With no adapter or no paired devices,
 * the dialog shows only a message.
 */
package cz.calnora.preference;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.util.Set;

public class ListBtDevicesPreference extends Preference {

	public ListBtDevicesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onClick() {
		super.onClick();
		showDialog();
	}

	@Override
    protected void onBindView(View view) {
		setSummary(getPersistedString(""));
        super.onBindView(view);
	}

	void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Instead of a list, the dialog shows one of three messages: no Bluetooth support, no
		// paired device while Bluetooth is on, or Bluetooth switched off.
		if (adapter == null) {
			builder.setMessage("Nebyla nalezena podpora bluetooth.");
			builder.setPositiveButton("OK", null);
		} else {
			final Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
			if(pairedDevices.size() > 0) {			
				// One slot for each paired device, plus the last slot for the no-printer option.
				final String[] names = new String[pairedDevices.size() + 1];
				int i = 0; 
			    for (BluetoothDevice device : pairedDevices)
			    	names[i++] = device.getName() + "\n" + device.getAddress();
			    names[i] = "Žádná tiskárna\n(vypnutí tisku přes bluetooth)";
			    builder.setTitle("Vyberte tiskárnu");
			    builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any index before the last stores the item's full name-and-address text.
						// For example, with two devices, index 2 stores an empty string.
						String address = (which < names.length - 1) ? names[which] : "";
						setSummary(address);
						persistString(address);
					}
				});
			    
			} else if (adapter.isEnabled()) {			
				builder.setMessage("Nebylo nalezeno žádné bluetooth zařízení.");
				builder.setPositiveButton("OK", null);
			} else {			
				builder.setMessage("Bluetooth je vypnuté, připojená zařízení proto nelze zobrazit.");
				builder.setPositiveButton("OK", null);
			}
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
