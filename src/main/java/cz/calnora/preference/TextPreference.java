/*
 * Shows the preference's current value as its summary, checked against an optional regex read from
 * the layout attributes. Dialog dismissal and view binding both render the value through
 * checkValue, with bullets in place of characters for password input.
 */
package cz.calnora.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextPreference extends EditTextPreference {
	private String regex;
	private static final String MOBILECITYNS = "http://calnora.cz";
	
	
	public TextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);		
		// Null when the attribute is absent, which turns checking off in checkValue.
		regex  = attrs.getAttributeValue(MOBILECITYNS, "regex");

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		try {
			if ((getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0){
				setSummary(checkValue(getText()));
			} else {
				// Each character except line breaks becomes a bullet, so the length and span
				// offsets still fit the value.
				setSummary(checkValue(getText().replaceAll(".", "\u2022")));
			}
		} catch (Exception e) {}
		
	}
	
	@Override
	protected void onBindView(View view) {
		try {
			CharSequence summary;
			if ((getEditText().getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0){
				summary = checkValue(getText());
			} else {
				summary = checkValue(getText().replaceAll(".", "\u2022"));
			}
			// A new span never equals the old one, so setting the same text again would rebind the view without end.
			if (!TextUtils.equals(summary, getSummary()))
				setSummary(summary);
		} catch (Exception e) {}
		
		super.onBindView(view);
		
	}
		
	// Colours the part of the value that does not match the regex; an empty value is shown as a coloured bullet.
	private CharSequence checkValue(CharSequence str) {
		if (regex != null) {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			if (!m.matches()) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				SpannableString ss = new SpannableString(str);
				int matchStart = 0;
				int matchEnd = str.length();
				// After the failed matches(), find() searches from the start, and colouring begins
				// at the end of the first match: for regex \d+ and value 12ab, find matches 12, so
				// offsets 2 to 4, ab, are coloured.
				if (m.find())
					matchStart = m.end();				
				// An empty value has no character to colour, so a single bullet takes its place.
				if (str.length() == 0) {
					ss = new SpannableString("\u2022");
					matchEnd = 1;
				}
				ss.setSpan(new ForegroundColorSpan(0xFFF44336), matchStart, matchEnd, 0);
				ssb.append(ss);
				str = ssb;
			}
		}
		return str;
	}
}
