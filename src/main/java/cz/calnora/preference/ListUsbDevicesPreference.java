/*
 * Lets the user pick an attached USB device and stores the chosen item's text, a name plus
 * vendor:product ids, as both the preference value and the summary. A click opens a dialog of
 * attached devices plus a last option that stores an empty string.
 */
package cz.calnora.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class ListUsbDevicesPreference extends Preference {
 
	public ListUsbDevicesPreference(Context context, AttributeSet attrs) {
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
	    final UsbManager usbManager = (UsbManager)getContext().getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			builder.setMessage("Nebyla nalezena podpora USB.");
			builder.setPositiveButton("OK", null);
		} else {
			final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
			// The list also opens when nothing is attached but a device is stored, so the lone
			// last option can clear it; for example, zero devices give a one-item list.
			if(deviceList.size() > 0 || (deviceList.size() == 0 && !getPersistedString("").isEmpty())) {
				final String[] names = new String[deviceList.size() + 1];
				int i = 0; 
			    for (UsbDevice device : deviceList.values()) {
			    	// Vendor and product ids as four-digit lowercase hex; for example, 0x12 and
			    	// 0xab give 0012:00ab.
			    	String suid = String.format("%04x:%04x", device.getVendorId(), device.getProductId());
			    	String productName = null;
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						productName = API21.getUsbProductName(device);
			    	// Product names are read only on API 21 and later and may be null, so the
			    	// label then falls back to a fixed prefix plus the id pair.
			    	String name = (productName != null) ? productName.trim() : "Zařízení " + suid;
					names[i++] = name + "\n" + suid;
			    }
			    names[i] = "Žádná tiskárna\n(vypnutí tisku přes USB)";
			    builder.setTitle("Vyberte tiskárnu");
			    builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The last index is the no-printer option and stores an empty string.
						String address = (which < names.length - 1) ? names[which] : "";
						setSummary(address);
						persistString(address);
					}
				});
			    
			} else {			
				builder.setMessage("Nebylo nalezeno žádné připojené USB zařízení.");
				builder.setPositiveButton("OK", null);
			}
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
}
