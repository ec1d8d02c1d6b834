/*
 * Robolectric tests of the printing settings screen: each test builds SettingsActivity with
 * start(), opens a preference's dialog with click(), picks an item or fills a field, and checks
 * both the stored default shared preference and the summary. Device state comes from Robolectric
 * shadows, and idle() follows each step so queued main-looper work is done before anything is
 * read.
 */
package cz.calnora.elio.vrpdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cz.calnora.preference.CheckBoxPreferenceInnerPrinter;
import cz.calnora.preference.LicensePreference;
import cz.calnora.preference.ListBtDevicesPreference;
import cz.calnora.preference.ListPreferenceEx;
import cz.calnora.preference.ListUsbDevicesPreference;
import cz.calnora.preference.TextPreference;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by start(); click, assertChoice and enterHeader read it, so start() must run first.
     */
    private SettingsActivity activity;

    @Test
    public void screenOpensWithItsSixPreferences() {
        PreferenceScreen screen = start().getPreferenceScreen();
        Class<?>[] classes = {LicensePreference.class, ListBtDevicesPreference.class, ListUsbDevicesPreference.class,
                CheckBoxPreferenceInnerPrinter.class, ListPreferenceEx.class, TextPreference.class};
        String[] titles = {"Licence", "Bluetooth tiskárna", "USB tiskárna", "Vestavěná tiskárna",
                "Počet znaků na řádek", "Záhlaví dokladu"};
        assertEquals(6, screen.getPreferenceCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(classes[i], screen.getPreference(i).getClass());
            assertEquals(titles[i], screen.getPreference(i).getTitle().toString());
        }
    }

    @Test
    public void bluetoothPrinterIsChosenFromPairedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice first = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice second = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(first).setName("Tiskárna A");
        shadowOf(second).setName("Tiskárna B");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(first, second)));
        start();

        // Expected: one item per paired device as name, newline and address, in any order since
        // the bonded set is a HashSet, and the no-printer entry last, making 3.
        List<CharSequence> items = Arrays.asList(shadowOf(click("btPrinter")).getItems());
        assertEquals(3, items.size());
        assertTrue(items.containsAll(Arrays.asList("Tiskárna A\n00:11:22:33:44:55", "Tiskárna B\n66:77:88:99:AA:BB")));
        assertEquals("Žádná tiskárna\n(vypnutí tisku přes bluetooth)", items.get(2));
        // Choosing a device stores its full item text as both value and summary; after reopening
        // the dialog, choosing the no-printer entry at index 2 stores an empty string.
        assertChoice("btPrinter", 0, items.get(0).toString());
        click("btPrinter");
        assertChoice("btPrinter", 2, "");
    }

    @Test
    public void bluetoothOffWithNothingPairedSaysSo() {
        // Nothing is paired here, and the dialog is expected to carry only the bluetooth-off
        // message instead of a list.
        start();
        assertEquals("Bluetooth je vypnuté, připojená zařízení proto nelze zobrazit.", shadowOf(click("btPrinter")).getMessage());
    }

    @Test
    public void usbPrinterIsChosenFromAttachedDevices() {
        start();
        UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        assertEquals("Nebylo nalezeno žádné připojené USB zařízení.", shadowOf(click("usbPrinter")).getMessage());

        // Devices added after start() still appear in the next dialog, so the test expects the
        // device list to be read each time the dialog opens.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x04b8, 0x0202, "TM-T20 "), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x0fe6, 0x811e, null), true);
        List<CharSequence> items = Arrays.asList(shadowOf(click("usbPrinter")).getItems());
        assertEquals(3, items.size());
        // A product name loses its trailing space; without one the label is built from the IDs as
        // four lowercase hex digits, e.g. 0x0fe6 gives 0fe6, and the second line is
        // vendor:product.
        assertTrue(items.containsAll(Arrays.asList("TM-T20\n04b8:0202", "Zařízení 0fe6:811e\n0fe6:811e")));
        assertChoice("usbPrinter", items.indexOf("Zařízení 0fe6:811e\n0fe6:811e"), "Zařízení 0fe6:811e\n0fe6:811e");
    }

    @Test
    public void innerPrinterFollowsTheHardware() {
        // Set before each start(); getHardware maps this manufacturer to family 3, which the test
        // expects as summary text and an enabled preference.
        ShadowBuild.setManufacturer("SUNMI");
        Preference innerPrinter = start().findPreference("innerPrinter");
        assertEquals("Sunmi", innerPrinter.getSummary());
        assertTrue(innerPrinter.isEnabled());

        ShadowBuild.setManufacturer("Google");
        // start() builds a fresh activity that reads the new manufacturer, which matches neither
        // getHardware manufacturer check.
        assertFalse(start().findPreference("innerPrinter").isEnabled());
    }

    @Test
    public void charsOnLineShowTheChosenEntry() {
        start();
        // Item 1 is expected to store "42", and the summary adds a unit word to the stored value.
        shadowOf(click("lineLength")).clickOnItem(1);
        idle();
        assertEquals("42", PreferenceManager.getDefaultSharedPreferences(activity).getString("lineLength", null));
        assertEquals("42 znaků", activity.findPreference("lineLength").getSummary());
    }

    @Test
    public void headerColoursWhatThePatternDoesNotMatch() {
        start();
        Spanned summary = (Spanned) enterHeader("Obchod čp. 5");
        ForegroundColorSpan[] spans = summary.getSpans(0, summary.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // One span from index 7, the length of "Obchod ", to the end marks the part the header
        // pattern does not match.
        assertEquals("Obchod ".length(), summary.getSpanStart(spans[0]));
        assertEquals(summary.length(), summary.getSpanEnd(spans[0]));
        Preference header = activity.findPreference("header");
        header.getView(null, activity.getListView());
        assertSame("a rebind sets no new summary, which would rebind again", summary, header.getSummary());

        assertFalse(enterHeader("Obchod c. 5") instanceof Spanned);
    }

    private SettingsActivity start() {
        // setupActivity drives create, start, resume and visible; idle() then runs what those
        // steps posted.
        activity = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        return activity;
    }

    /** Clicks the preference in the screen's list and returns the dialog that it opens. */
    private AlertDialog click(String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        // onItemClick needs the root-adapter position, so the matching position is searched; a
        // missing key clicks nothing and the last dialog shown is returned.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++)
            if (screen.getRootAdapter().getItem(i) == screen.findPreference(key))
                screen.onItemClick(null, null, i, 0);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertChoice(String key, int item, String stored) {
        // Acts on the latest dialog, so the matching click() must come first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));
        assertEquals(stored, activity.findPreference(key).getSummary());
    }

    private CharSequence enterHeader(String text) {
        AlertDialog dialog = click("header");
        ((TextPreference) activity.findPreference("header")).getEditText().setText(text);
        // The positive button of the dialog just opened submits the text typed into the
        // preference's edit text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity.findPreference("header").getSummary();
    }

    private static UsbDevice usbDevice(String name, int vendorId, int productId, String productName) {
        // A proxy whose handler returns null for every call fills the constructor's serial-reader
        // parameter.
        IUsbSerialReader reader = (IUsbSerialReader) Proxy.newProxyInstance(IUsbSerialReader.class.getClassLoader(),
                new Class<?>[] {IUsbSerialReader.class}, (proxy, method, args) -> null);
        // Calls the UsbDevice constructor by reflection; these parameter types must match its
        // signature exactly, and only the name, IDs and product name carry test data.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, name), ClassParameter.from(int.class, vendorId),
                ClassParameter.from(int.class, productId), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, null), ClassParameter.from(String.class, productName),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, reader), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
