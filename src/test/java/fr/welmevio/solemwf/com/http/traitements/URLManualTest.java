/*
 * Tests that URLManual sends manual commands to a StandIn device running wifi_product.py. The
 * commands are watering a station, switching a lighting relay and running or stopping agricultural
 * and master valves. Products are reached through URLConfigurationTest.reached. Success is an
 * event of type 4 and failure an event of type 1. The tests check both the product's updated
 * status and what the device recorded under "/manual". The last test builds request bodies with
 * `post` and reads state answers with handleState, with no device involved.
 */
package fr.welmevio.solemwf.com.http.traitements;

import static fr.welmevio.solemwf.Events.next;
import static fr.welmevio.solemwf.com.http.traitements.URLConfigurationTest.reached;
import static org.junit.Assert.*;

import fr.welmevio.solemwf.Events;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.LightingStatusData;
import fr.welmevio.solemwf.data_model.products.Product;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URLManualTest {

    @Before
    public void setUp() {
        Reset.singleton(DataManager.class);
    }

    @Test
    public void wateringAStation() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "1", "--sn", "0104AB0000000001");
             Events events = new Events()) {
            Product product = reached(device, 1, "0104AB0000000001");
            CommandeManuelleIrrigation command = new CommandeManuelleIrrigation();
            // Action 2 starts watering station 1 for 95, which the device records as "station" and
            // "time"; action 0 below sets its "state" to 0.
            command.mAction = 2;
            command.mStation = 1;
            command.mDuree = 95;
            assertTrue(new URLManual(product).demandePOST(command));
            assertEquals(4, next(events.product).type);
            JSONObject watering = device.get("/manual").getJSONObject("watering");
            assertEquals(1, watering.getInt("station"));
            assertEquals(95, watering.getInt("time"));

            command.mAction = 0;
            assertTrue(new URLManual(product).demandePOST(command));
            assertEquals(4, next(events.product).type);
            assertEquals(0, device.get("/manual").getJSONObject("watering").getInt("state"));
        }
    }

    @Test
    public void lightingARelay() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "67", "--sn", "4304AB0000000001");
             Events events = new Events()) {
            Product product = reached(device, 67, "4304AB0000000001");
            LightingStatusData target = new LightingStatusData(4);
            // Sets relay 1 on for 90. After the POST, relay 1 of the product reads state 1 with 90
            // on-time, and relay 0 stays off.
            target.setState(1, 1, 1, 90);
            assertTrue(new URLManual(product).demandePOST(target));
            assertEquals(4, next(events.product).type);
            assertEquals(1, product.lightingStatusData.getState(1));
            assertEquals(90, product.lightingStatusData.getONTime(1));
            assertEquals(0, product.lightingStatusData.getState(0));
            assertEquals(90, device.get("/manual").getJSONArray("relay").getJSONObject(1).getInt("time"));
        }
    }

    @Test
    public void mistingAndMasterValveRunAndStop() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "98", "--sn", "6204AB0000000001");
             Events events = new Events()) {
            Product product = reached(device, 98, "6204AB0000000001");
            // Valve argument 2 lands at index 1 of the status. A duration of 90 gives 5400
            // remaining, 90 times 60. The 10 and 30 reach the device as "on" and "offTime".
            product.agriManualRunValveRequest(2, 90, 10, 30);
            assertEquals(4, next(events.product).type);
            assertEquals(1, product.agriculturalStatusData.getOrigin(1));
            assertEquals(5400, product.agriculturalStatusData.getDureeRestante(1));
            JSONObject valve = device.get("/manual").getJSONArray("ag").getJSONObject(1);
            assertEquals(10, valve.getInt("on"));
            assertEquals(30, valve.getInt("offTime"));

            // Stopping clears the valve's origin and remaining time.
            product.agriManualStopRequest(2);
            assertEquals(4, next(events.product).type);
            assertEquals(0, product.agriculturalStatusData.getOrigin(1));
            assertEquals(0, product.agriculturalStatusData.getDureeRestante(1));
        }
        // Type 31 is started with a single output for the master valve.
        try (StandIn device = new StandIn("wifi_product.py", "--type", "31", "--sn", "1F01AB0000000001", "--outputs", "1");
             Events events = new Events()) {
            Product product = reached(device, 31, "1F01AB0000000001");
            // Here valve argument 0 lands at index 0, and a duration of 5 gives 300 remaining, 5
            // times 60.
            product.masterValveManualRunValveRequest(0, 5, 10, 30);
            assertEquals(4, next(events.product).type);
            assertEquals(1, product.agriculturalStatusData.getOrigin(0));
            assertEquals(300, product.agriculturalStatusData.getDureeRestante(0));

            product.masterValveManualStopRequest(0);
            assertEquals(4, next(events.product).type);
            assertEquals(0, product.agriculturalStatusData.getOrigin(0));
        }
    }

    @Test
    public void aRefusedCommandIsAFailure() throws Exception {
        // The device has two relays, the product four: the third one is refused.
        try (StandIn device = new StandIn("wifi_product.py", "--type", "67", "--sn", "4304AB0000000001", "--outputs", "2");
             Events events = new Events()) {
            Product product = reached(device, 67, "4304AB0000000001");
            LightingStatusData target = new LightingStatusData(4);
            target.setState(3, 1, 1, 10);
            assertTrue(new URLManual(product).demandePOST(target));
            // The device refuses the relay at index 3, so an event of type 1 follows and the
            // product's relay keeps state 0.
            assertEquals(1, next(events.product).type);
            assertEquals(0, product.lightingStatusData.getState(3));
        }
    }

    @Test
    public void commandBodies() throws Exception {
        Product misting = DataManager.getInstance().createProductWithManufacturerType(98);
        URLManual manual = new URLManual(misting);
        // A command with only a valve number set is sent with action 0.
        ManualAgriculturalCommand stop = new ManualAgriculturalCommand();
        stop.mNumValve = 1;
        assertTrue(manual.post(stop));
        assertEquals(0, new JSONObject(manual.mPostRequest).getJSONObject("ag").getInt("action"));

        Product watering = DataManager.getInstance().createProductWithManufacturerType(34);
        CommandeManuelleIrrigation unknown = new CommandeManuelleIrrigation();
        unknown.mAction = 3;
        // mAction 3 is not a known irrigation action, so no body is built and post returns false.
        assertFalse(new URLManual(watering).post(unknown));

        // Only relays that change are sent.
        Product lighting = DataManager.getInstance().createProductWithManufacturerType(66);
        URLManual lightingManual = new URLManual(lighting);
        LightingStatusData target = new LightingStatusData(4);
        target.setState(2, 1, 1, 75);
        assertTrue(lightingManual.post(target));
        // Only relay 2 differs from the product's state, so it is the only relay sent, as action
        // 3. Its 75 is written as "01:15", 1 times 60 plus 15.
        assertEquals("{\"relay\":[{\"action\":3,\"index\":2,\"time\":\"01:15\"}]}", lightingManual.mPostRequest);

        // A state answer's error code, and an answer that cannot be read.
        assertEquals(5, lightingManual.handleState("{\"error\":5}"));
        assertEquals(19, lightingManual.handleState("<html>"));
        // A relay index past the product's four relays does not fail the answer, which still gives
        // 200.
        assertEquals(200, lightingManual.handleState("{\"relay\":[{\"index\":9,\"state\":1}]}"));
    }
}
