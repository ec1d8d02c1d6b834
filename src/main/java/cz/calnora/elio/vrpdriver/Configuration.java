package cz.calnora.elio.vrpdriver;

import android.os.Build;

public class Configuration {

	/**
	 * The built-in printer family, from the device's manufacturer and model: 1 Wintec, 3 Sunmi,
	 * 6 P2000/M500, 0 none.
	 */
	public static int getHardware() {
		// String.valueOf turns a null field into "null", so toUpperCase never meets null.
		String manufacturer = String.valueOf(Build.MANUFACTURER).toUpperCase();
		String model = String.valueOf(Build.MODEL).toUpperCase();
		if (manufacturer.contains("WINTEC"))
			return 1;
		if (manufacturer.contains("SUNMI"))
			return 3;
		// Checked after both manufacturers, so a manufacturer match wins.
		if (model.contains("P2000") || model.contains("M500"))
			return 6;
		return 0;
	}
}
