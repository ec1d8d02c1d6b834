/*
 * Sets this checkbox's summary to a printer make chosen from Configuration.getHardware(): codes
 * 1–2, 3–5 and 6 each get one name, and any other code disables the checkbox instead.
 */
package cz.calnora.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import cz.calnora.elio.vrpdriver.Configuration;

public class CheckBoxPreferenceInnerPrinter extends CheckBoxPreference {

	public CheckBoxPreferenceInnerPrinter(Context context, AttributeSet attrs) {
		super(context, attrs);
		switch (Configuration.getHardware())	{
		case 1:
		case 2:
			setSummary("Wintec");
			break;
		case 3:
		case 4:
		case 5:
			setSummary("Sunmi");
			break;
		case 6:
			setSummary("P2000/M500");
			break;
		default:
			setEnabled(false);		
			break;
		}
	}
	
}
