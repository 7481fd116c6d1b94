/*
 * Checks InfoActivity and SlotActivity on products created through DataManager and placed in
 * BaseActivity.device before each activity is built. Slot edits are made on the data returned by
 * getDeviceCache, which is separate from the product's own data, as the last assertion of the slot
 * test shows. Days form a seven-bit mask with Monday at bit 0. SlotActivity's seven check boxes
 * start from the locale's first day of the week, so the tests set the default Locale and tearDown
 * restores the one captured when the instance was created.
 */
package fr.welmevio.solemwf.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.RelaySlot;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductScreensTest {
    /**
     * Captured at construction, before any test changes the default, so that tearDown can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Reset.singleton(DataManager.class);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void informationOfTheCurrentProduct() {
        Product wifi = DataManager.getInstance().createProductWithManufacturerType(242);
        wifi.setSerialNumber("F204AB0000000001");
        wifi.manufacturerData.setWifiAddress("02:00:00:AA:BB:CC");
        wifi.manufacturerData.setVSoft(4, 2, 6);
        wifi.generalData.setSsidInstall("Home");
        BaseActivity.device = wifi;
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("WF-IP-4-EU", text(info, R.id.typeTextView));
        // The Wi-Fi address is expected with its colons removed.
        assertEquals("020000AABBCC", text(info, R.id.addressTextView));
        assertEquals("Home", text(info, R.id.ssidordefaultnameTextView));
        assertEquals("F204AB0000000001", text(info, R.id.serieTextView));
        assertEquals("4.2.6", text(info, R.id.softTextView));

        Product joro = DataManager.getInstance().createProductWithManufacturerType(178);
        joro.setSerialNumber("B206AB0000001234");
        joro.manufacturerData.setNbOut(6);
        joro.manufacturerData.setBleAddress("AA:BB:CC:DD:EE:FF");
        BaseActivity.device = joro;
        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals("WB-06", text(info, R.id.typeTextView));
        assertEquals("AABBCCDDEEFF", text(info, R.id.addressTextView));
        // For this Bluetooth product the same field shows the product's default name for this
        // package, rather than an SSID.
        assertEquals(joro.getDefaultName("fr.welmevio.solemwf"), text(info, R.id.ssidordefaultnameTextView));
    }

    @Test
    public void slotTimesAndDaysAreEditedInTheCache() {
        Locale.setDefault(Locale.FRANCE);
        Product lighting = DataManager.getInstance().createProductWithManufacturerType(71);
        lighting.setSerialNumber("4700AB0000000001");
        RelaySlot[] slots = DataManager.getInstance().getDeviceCache(lighting).lightingData.mLines[1].mSlots;
        slots[0].setTime(8 * 60, 10 * 60);
        // 0x05 is bits 0 and 2. Slot 1 below gets no days and is expected to inherit them.
        slots[0].setDays(0x05);
        slots[1].setTime(18 * 60 + 30, 20 * 60);
        BaseActivity.device = lighting;

        Intent intent = new Intent().putExtra("fr.welmevio.solemwf.numSlot", 1).putExtra("fr.welmevio.solemwf.numWire", 1);
        SlotActivity slot = Robolectric.buildActivity(SlotActivity.class, intent).setup().get();
        // A slot without days takes the previous slots' days: Monday and Wednesday.
        assertTrue(((CheckBox) slot.findViewById(R.id.CheckBox1)).isChecked());
        assertFalse(((CheckBox) slot.findViewById(R.id.CheckBox2)).isChecked());
        assertTrue(((CheckBox) slot.findViewById(R.id.CheckBox3)).isChecked());
        TimePicker start = slot.findViewById(R.id.debutTimePicker);
        assertEquals(18, (int) start.getCurrentHour());
        assertEquals(30, (int) start.getCurrentMinute());

        // Under the French locale CheckBox7 is Sunday, bit 6, so the days become 0x05 | 0x40 =
        // 0x45.
        slot.findViewById(R.id.CheckBox7).performClick();
        slot.findViewById(R.id.finButton).performClick();
        ((TimePicker) slot.findViewById(R.id.finTimePicker)).setCurrentHour(21);
        // Leaving by back writes the edits to the cached slot. The end time becomes 21 * 60 =
        // 1260, and the start stays at 1110.
        slot.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        int[] from = new int[1], to = new int[1];
        slots[1].getTime(from, to);
        assertEquals(18 * 60 + 30, from[0]);
        assertEquals(21 * 60, to[0]);
        assertEquals(0x45, slots[1].getDays());
        assertTrue(slot.isFinishing());
        // The product's own slot still has no days, because the edit stays in the cache.
        assertEquals(0, lighting.lightingData.mLines[1].mSlots[1].getDays());
    }

    @Test
    public void daysFollowTheLocalesFirstDay() {
        Locale.setDefault(Locale.US);
        Product lighting = DataManager.getInstance().createProductWithManufacturerType(66);
        lighting.setSerialNumber("4200AB0000000001");
        // Monday (bit 0) and Sunday (bit 6).
        DataManager.getInstance().getDeviceCache(lighting).lightingData.mLines[0].mSlots[0].setDays(0x41);
        BaseActivity.device = lighting;
        Intent intent = new Intent().putExtra("fr.welmevio.solemwf.numSlot", 0).putExtra("fr.welmevio.solemwf.numWire", 0);
        SlotActivity slot = Robolectric.buildActivity(SlotActivity.class, intent).setup().get();
        // Under Locale.US the week starts on Sunday, so box 1 is Sunday (bit 6) and box 2 is
        // Monday (bit 0).
        assertEquals(RelaySlot.getWeekdayName(0), text(slot, R.id.TextView1));
        assertEquals("Sun", text(slot, R.id.TextView1));
        assertTrue(((CheckBox) slot.findViewById(R.id.CheckBox1)).isChecked());
        assertTrue(((CheckBox) slot.findViewById(R.id.CheckBox2)).isChecked());
        assertFalse(((CheckBox) slot.findViewById(R.id.CheckBox7)).isChecked());

        // Unchecking Sunday leaves only Monday: 0x41 becomes 0x01 once back is pressed.
        slot.findViewById(R.id.CheckBox1).performClick();
        slot.onBackPressed();
        assertEquals(0x01, DataManager.getInstance().getDeviceCache(lighting).lightingData.mLines[0].mSlots[0].getDays());

        // A week starting on Saturday: Monday is the third box and Tuesday the fourth.
        Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-sat"));
        // The same intent is reused; only the fw-sat locale extension changes the first day.
        slot = Robolectric.buildActivity(SlotActivity.class, intent).setup().get();
        assertEquals("Sat", text(slot, R.id.TextView1));
        assertTrue(((CheckBox) slot.findViewById(R.id.CheckBox3)).isChecked());
        // Checking Tuesday adds bit 1: 0x01 | 0x02 = 0x03.
        slot.findViewById(R.id.CheckBox4).performClick();
        slot.onBackPressed();
        assertEquals(0x03, DataManager.getInstance().getDeviceCache(lighting).lightingData.mLines[0].mSlots[0].getDays());
    }
}
