/*
 * Returns a USB device's product name, a call available only from API 21.
 */
package cz.calnora.preference;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDevice;

public class API21 {

    @SuppressLint("NewApi")
	public static String getUsbProductName(UsbDevice usbDevice) {
    	return usbDevice.getProductName();
    }
}
