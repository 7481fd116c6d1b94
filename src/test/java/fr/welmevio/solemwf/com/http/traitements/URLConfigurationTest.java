/*
 * Tests that URLConfiguration reads and writes a Wi-Fi product's configuration over HTTP against a
 * StandIn device. The device runs wifi_product.py and answers on 127.0.0.1. `reached` stores that
 * device's port in the default shared preferences as "productPort" and builds a matching product.
 * Each request method returns true at once. The outcome then shows up as a product event: type 4
 * on success, type 1 on failure. Changes are made on the DataManager cache copy and sent with
 * demandePOST. After the device accepts them they appear on the product itself, and `device.get`
 * shows what the device holds. The last test feeds answer strings straight to litReponseGET.
 */
package fr.welmevio.solemwf.com.http.traitements;

import static fr.welmevio.solemwf.Events.next;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import fr.welmevio.solemwf.Events;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.GeneralData;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.products.Product;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLConfigurationTest {

    @Before
    public void setUp() {
        // Each test starts with a fresh DataManager so products and caches from earlier tests do
        // not carry over.
        Reset.singleton(DataManager.class);
    }

    /**
     * The port goes into preferences because the requests build their URL from the product's IP
     * address and the stored "productPort". The serial number must match the one given to the
     * device.
     */
    public static Product reached(StandIn device, int type, String sn) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("productPort", String.valueOf(device.port)).commit();
        Product product = DataManager.getInstance().createProductWithManufacturerType(type);
        product.setSerialNumber(sn);
        product.communicationData.setIPAddress("127.0.0.1");
        return product;
    }

    @Test
    public void readAndChangeAWiFiProductsConfiguration() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "1", "--sn", "0104AB0000000001", "--name", "Garden");
             Events events = new Events()) {
            Product product = reached(device, 1, "0104AB0000000001");

            // The call returning true does not mean the read worked; the type 4 event that follows
            // does.
            assertTrue(new URLConfiguration(product).demandeGET());
            assertEquals(4, next(events.product).type);
            assertEquals("Garden", product.generalData.getName());

            // Edits go to the cache copy, so the product keeps its old values until the device
            // confirms the POST.
            Product changed = DataManager.getInstance().getDeviceCache(product);
            changed.generalData.setName("Orchard");
            changed.outputs.get(1).setName("Hedge");
            changed.outputs.get(1).setUseSensor(false);
            // Index 5 is the sixth monthly water budget.
            changed.irrigationData.mMonthWB[5] = 150;
            changed.irrigationData.mCalendarDayOffDay = 5;
            changed.irrigationData.mCalendarDayOffMonth = 3;
            assertTrue(new URLConfiguration(product).demandePOST(changed));
            assertEquals(4, next(events.product).type);
            assertEquals("Orchard", product.generalData.getName());
            assertEquals("Hedge", product.outputs.get(1).getName());
            assertFalse(product.outputs.get(1).getUseSensor());
            assertEquals(150, product.irrigationData.mMonthWB[5]);
            assertEquals(3, product.irrigationData.mCalendarDayOffMonth);
            JSONObject held = device.get("/configuration");
            // Day 5 and month 3 are sent as "05-03", day first.
            assertEquals("05-03", held.getString("calendarDayOff"));
            assertEquals("Hedge", held.getJSONArray("stations").getJSONObject(1).getString("name"));

            assertTrue(new URLConfiguration(product).postName(false, "Lawn"));
            assertEquals(4, next(events.product).type);
            assertEquals("Lawn", product.generalData.getName());

            GeneralData internet = new GeneralData();
            internet.setWebSrv(1);
            internet.setWebURL("http://127.0.0.1/platform");
            assertTrue(new URLConfiguration(product).postInternetParams(false, internet));
            assertEquals(4, next(events.product).type);
            assertEquals(1, product.generalData.getWebSrv());
            assertEquals("http://127.0.0.1/platform", product.generalData.getWebURL());

            // The device refuses a name over 32 characters: an error, and the name stays.
            assertTrue(new URLConfiguration(product).postName(false, "A name far too long for this product"));
            assertEquals(1, next(events.product).type);
            assertEquals("Lawn", product.generalData.getName());
        }
    }

    @Test
    public void sensorInputsAreSentReadAndReset() throws Exception {
        // Type 214 is started with no outputs and one input, so only the sensor input is
        // configured.
        try (StandIn device = new StandIn("wifi_product.py", "--type", "214", "--sn", "D600AB0000000001", "--outputs", "0", "--inputs", "1");
             Events events = new Events()) {
            Product product = reached(device, 214, "D600AB0000000001");
            Product changed = DataManager.getInstance().getDeviceCache(product);
            changed.inputsData.mInputs[0].setName("Well");
            changed.inputsData.mInputs[0].setType(Input.SensorType.flowMeter);
            changed.inputsData.mInputs[0].setInterval(30);

            assertTrue(new URLConfiguration(product).demandePOST(changed));
            assertEquals(4, next(events.product).type);
            assertEquals("Well", product.inputsData.mInputs[0].getName());
            assertEquals(Input.SensorType.flowMeter, product.inputsData.mInputs[0].getType());
            assertEquals(30, product.inputsData.mInputs[0].getInterval());

            // Input 0 is reset. The device marks it with "resetAt" and keeps its name, as the next
            // lines check.
            assertTrue(new URLConfiguration(product).resetSensorData(false, 0));
            assertEquals(4, next(events.product).type);
            JSONObject input = device.get("/configuration").getJSONObject("inputs").getJSONObject("0");
            assertTrue(input.has("resetAt"));
            assertEquals("Well", input.getString("name"));
        }
    }

    @Test
    public void noDeviceIsAFailure() throws Exception {
        try (Events events = new Events()) {
            // No StandIn is started here and the port is set to 9, so nothing answers. demandeGET
            // still returns true, and the failure comes as an event of type 1.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putString("productPort", "9").commit();
            Product product = DataManager.getInstance().createProductWithManufacturerType(67);
            product.communicationData.setIPAddress("127.0.0.1");
            assertTrue(new URLConfiguration(product).demandeGET());
            assertEquals(1, next(events.product).type);
        }
    }

    @Test
    public void answersAreReadUpToTheirFirstFault() {
        Product product = DataManager.getInstance().createProductWithManufacturerType(1);
        product.setSerialNumber("0102AB0000000001");
        URLConfiguration configuration = new URLConfiguration(product);

        // litReponseGET returns the answer's error code, 7 here, without reading the other fields,
        // so the name stays empty.
        assertEquals(7, configuration.litReponseGET("{\"error\":7,\"name\":\"Ignored\"}"));
        assertEquals("", product.generalData.getName());
        // Text that is not JSON gives code 19.
        assertEquals(19, configuration.litReponseGET("not json"));
        // Without stations the reading stops, but the name read before stays.
        assertEquals(19, configuration.litReponseGET("{\"name\":\"Kept\",\"programmingType\":1}"));
        assertEquals("Kept", product.generalData.getName());

        int[] budgets = {100, 400, 100, 100, 100, 100, 100, 100, 100, 100, 100, 90};
        String answer = "{\"stations\":[{\"index\":5,\"name\":\"Past the outputs\"},{\"index\":1,\"name\":\"Back\"}],"
                + "\"monthlyWaterBudget\":" + java.util.Arrays.toString(budgets) + ",\"calendarDayOff\":\"00-00\",\"masterValveDelay\":3}";
        product.irrigationData.mCalendarDayOffDay = 4;
        // A complete answer returns 200. The station with index 5 does not stop reading, and the
        // one with index 1 renames output 1.
        assertEquals(200, configuration.litReponseGET(answer));
        assertEquals("Back", product.outputs.get(1).getName());
        // The second month's 400 is not kept as sent: 100 is expected there, while the twelfth
        // month's 90 is kept.
        assertEquals(100, product.irrigationData.mMonthWB[1]);
        assertEquals(90, product.irrigationData.mMonthWB[11]);
        // "00-00" clears the day off, setting the day to -1 over the 4 set above; masterValveDelay
        // becomes mTempoMasterValve.
        assertEquals(-1, product.irrigationData.mCalendarDayOffDay);
        assertEquals(3, product.irrigationData.mTempoMasterValve);
    }
}
