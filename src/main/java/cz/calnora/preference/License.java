package cz.calnora.preference;

/**
 * One licence entry; a new entry is an unverified draft with empty fields.
 */
public class License {
	/**
	 * The defaults make a draft: not valid, and every field empty rather than null.
	 */
	public boolean isValid = false;
	public String company = "";
	public String ico = "";
	public String dkp = "";
	public String code = "";
}
