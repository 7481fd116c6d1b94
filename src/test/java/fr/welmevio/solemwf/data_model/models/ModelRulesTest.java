/*
 * Checks the model helpers in WFBLUtils and the IrrigationStation, BLAGMistingStartEnd and
 * AgriculturalStatusData models. The checks cover lookups between type numbers, labels and
 * serials, byte and weekday-mask conversions, GMT date text, setter bounds, and copies through
 * both JSON shapes and an Android Parcel. roundTrip writes a value to a Parcel and reads it back
 * through the class's CREATOR, so a field that writeToParcel and the creator do not both handle
 * shows up as a lost value.
 */
package fr.welmevio.solemwf.data_model.models;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so without this rewind the creator would read
        // past the data.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void typesLabelsAndSerials() {
        assertEquals(230, WFBLUtils.DonneTypeFromLibelle("LR-IP"));
        // Type 238 has the same label as 230, but the label maps back to 230 only, so a label
        // lookup does not undo every type lookup.
        assertEquals("LR-IP", WFBLUtils.DonneLibelleManufacturerType(238));
        assertEquals(0, WFBLUtils.DonneTypeFromLibelle("XX"));
        assertEquals("", WFBLUtils.DonneLibelleManufacturerType(3));
        // The first two characters are read as hex: "1A" gives 26 and "1D" gives 29. "FF" is 255,
        // which yields 0, and so does null.
        assertEquals(26, WFBLUtils.getTypeFromSerialNumber("1A00000000000000"));
        assertEquals(0, WFBLUtils.getTypeFromSerialNumber("FF00000000000000"));
        assertEquals(0, WFBLUtils.getTypeFromSerialNumber(null));
        assertEquals(29, WFBLUtils.getTypeFromSerialNumber("1D00000000000000"));
        assertEquals(4, WFBLUtils.getWFNbOutFromMSN("0104AB"));
        try {
            // The output count sits in characters 2 and 3 ("04" gives 4); a two-character serial
            // throws instead of returning a default.
            WFBLUtils.getWFNbOutFromMSN("01");
            fail("a short serial has no output count");
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void bytesAndWeekMasks() {
        // ByteValue reads the byte as unsigned, so 0xFF is 255 and not -1.
        assertEquals(255, WFBLUtils.ByteValue((byte) 0xFF));
        // High byte first: 0x01 * 256 + 0x2C (44) = 300.
        assertEquals(300, WFBLUtils.Int2byte((byte) 0x01, (byte) 0x2C));
        // The 0xFF mask reads the result as an unsigned byte: 0x03 becomes 0xC0. The loop then
        // checks that week71to07 undoes the change for all 128 seven-bit masks.
        assertEquals(0xC0, WFBLUtils.week07to71(0x03) & 0xFF);
        for (int days = 0; days < 128; days++) {
            assertEquals(days, WFBLUtils.week71to07(WFBLUtils.week07to71(days)));
        }
    }

    @Test
    public void gmtDatesWithAndWithoutMilliseconds() {
        assertEquals(1000L, WFBLUtils.getDateMillis("1970-01-01T00:00:01.000Z"));
        assertEquals(2000L, WFBLUtils.getDateMillis("1970-01-01T00:00:02Z"));
        // Text that parses in neither form gives 0, the same value as the epoch itself.
        assertEquals(0L, WFBLUtils.getDateMillis("yesterday"));
        // Formatting keeps the milliseconds and the leap day, so this text comes back unchanged
        // after a parse and a format.
        assertEquals("2020-02-29T23:59:59.999Z", WFBLUtils.getTimeRepresentation(WFBLUtils.getDateMillis("2020-02-29T23:59:59.999Z")));
    }

    @Test
    public void irrigationStationBoundsAndBothJsonShapes() throws Exception {
        IrrigationStation station = new IrrigationStation();
        station.setDuration(720);
        assertEquals(720, station.getDuration());
        station.setDuration(721);
        // A duration above 720 is neither clamped nor kept at its old value: it becomes 0. An
        // out-of-range program (3) likewise falls to 0.
        assertEquals(0, station.getDuration());
        station.setPgm(3);
        assertEquals(0, station.getPgm());

        station.setName("Kör 2");
        station.setPgm(2);
        station.setDuration(30);
        station.setUseSensor(false);
        // The name read back is "Station 2", not the text that was passed to setName.
        assertEquals("Station 2", station.getName());

        IrrigationStation local = new IrrigationStation();
        local.jsonDecode(station.jsonEncode());
        assertFalse(local.isDifferent(station));
        assertEquals(30, local.getDuration());

        IrrigationStation web = new IrrigationStation();
        web.jsonIJCDecode(station.jsonIJCEncode());
        assertEquals(2, web.getPgm());
        assertFalse(web.getUseSensor());

        // The web shape reads each key alone; the local one stops at the first missing key.
        IrrigationStation partialWeb = new IrrigationStation();
        partialWeb.jsonIJCDecode(new JSONObject("{\"duration\":15}"));
        assertEquals(15, partialWeb.getDuration());
        IrrigationStation partialLocal = new IrrigationStation();
        partialLocal.jsonDecode(new JSONObject("{\"Name\":\"A\",\"Duration\":15}"));
        assertEquals("A", partialLocal.getName());
        // Duration is present but stays 0, so some key read between Name and Duration is missing
        // and ends the decode there.
        assertEquals(0, partialLocal.getDuration());

        IrrigationStation parcelled = roundTrip(station, IrrigationStation.CREATOR);
        assertEquals(30, parcelled.getDuration());
        // useMasterValve was never set on station, so its initial true value is what crosses the
        // parcel.
        assertTrue(parcelled.getUseMasterValve());
        assertFalse(parcelled.getUseSensor());
    }

    @Test
    public void mistingWindowDurationsAcrossMidnight() throws Exception {
        BLAGMistingStartEnd window = new BLAGMistingStartEnd();
        assertEquals(0, window.getDuration());
        window.setTime(1380, 120);
        // From 1380 (23:00) to 120 (02:00) wraps midnight: 1440 - 1380 + 120 = 180 minutes.
        assertEquals(180, window.getDuration());
        assertTrue(window.isOnTwoDays());
        window.setTime(600, 600);
        // Equal start and end count as a whole day, 1440 minutes, not zero.
        assertEquals(1440, window.getDuration());
        window.setTime(600, 1440);
        // An end of 1440 marks the window as reset.
        assertTrue(window.isReset());

        window.setTime(600, 660);
        window.setMistingTime(50);
        window.setIntervalTime(20);
        assertEquals(104, window.getClapNumber());
        // Over the 3600 s window, 50 s of misting and 20 s of pause are expected to give 104 claps
        // and 2580 s of watering.
        assertEquals(2580, window.getTotalWateringTime());
        // Times set, misting and interval still 0: continuous, the whole hour.
        BLAGMistingStartEnd fresh = new BLAGMistingStartEnd();
        fresh.setTime(600, 660);
        assertEquals(3600, fresh.getTotalWateringTime());

        BLAGMistingStartEnd web = new BLAGMistingStartEnd();
        web.jsonIJCDecode(window.jsonIJCEncode());
        assertFalse(web.isDifferent(window));
        BLAGMistingStartEnd local = new BLAGMistingStartEnd();
        local.jsonDecode(window.jsonEncode());
        assertFalse(local.isDifferent(window));
        assertFalse(roundTrip(window, BLAGMistingStartEnd.CREATOR).isDifferent(window));

        BLAGMistingStartEnd partial = new BLAGMistingStartEnd();
        partial.jsonDecode(new JSONObject("{\"FromTime\":10,\"MistingTime\":5}"));
        assertEquals(10, partial.getFromTime());
        // UptoTime was absent, so it keeps -1, and the decode stops before MistingTime, which
        // stays 0.
        assertEquals(-1, partial.getUptoTime());
        assertEquals(0, partial.getMistingTime());
    }

    @Test
    public void agriculturalStatusBoundsCopyAndParcel() {
        AgriculturalStatusData status = new AgriculturalStatusData(3);
        status.setOffState(0, 15);
        status.setOffState(0, 16);
        // 16 is refused and the earlier 15 is kept, unlike IrrigationStation, which falls to 0.
        // 0xFF is accepted outside that range.
        assertEquals(15, status.getOffState(0));
        status.setOffState(1, 0xFF);
        assertEquals(0xFF, status.getOffState(1));
        status.setOrigin(2, 1);
        status.setDureeRestante(2, 90);
        status.setSensorAlert(true);

        AgriculturalStatusData shorter = new AgriculturalStatusData(2);
        status.copyFieldsTo(shorter);
        // Copying into a two-program status fills what fits and drops program 2 without throwing.
        assertEquals(0xFF, shorter.getOffState(1));
        assertTrue(shorter.getSensorAlert());

        AgriculturalStatusData parcelled = roundTrip(status, AgriculturalStatusData.CREATOR);
        assertEquals(90, parcelled.getDureeRestante(2));
        assertEquals(1, parcelled.getOrigin(2));
        assertEquals(15, parcelled.getOffState(0));
        assertTrue(parcelled.getSensorAlert());
        try {
            status.getOrigin(3);
            fail("a program past the outputs does not exist");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
