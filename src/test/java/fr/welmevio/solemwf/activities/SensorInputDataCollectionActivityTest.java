/*
 * Exercises SensorInputDataCollectionActivity, which charts one input of BaseActivity.device in a
 * CombinedChart with five time-range tabs, and SensorInputSettingsActivity, which edits that
 * input. setUp resets DataManager, sets Locale.US and writes the platformDomain and userToken
 * preferences; tests overwrite them before opening the activity. The data come from one of three
 * places: a demo product, a StandIn started with web_platform.py and fed through its /api/
 * services, or a local HttpServer with a fixed answer. waitFor polls until the chart has data.
 * Values are shown in US units, so the expected temperatures and volumes are converted.
 */
package fr.welmevio.solemwf.activities;

import static fr.welmevio.solemwf.Events.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.sun.net.httpserver.HttpServer;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.Product;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SensorInputDataCollectionActivityTest {
    private static final String TOKEN = "token-of-the-test-user";
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Reset.singleton(DataManager.class);
        Locale.setDefault(Locale.US);
        settings("http://127.0.0.1:9", TOKEN);
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void settings(String platform, String token) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putString("platformDomain", platform).putString("userToken", token).commit();
    }

    private static ActivityController<SensorInputDataCollectionActivity> open(Product product, int input) {
        BaseActivity.device = product;
        // The product is both set as BaseActivity.device and saved before the activity is built.
        DataManager.getInstance().saveProduct(product);
        Intent intent = new Intent().putExtra("fr.welmevio.solemwf.input", input);
        return Robolectric.buildActivity(SensorInputDataCollectionActivity.class, intent).setup();
    }

    private static CombinedData chart(SensorInputDataCollectionActivity activity) {
        return ((CombinedChart) activity.findViewById(R.id.chart)).getData();
    }

    private static void tab(SensorInputDataCollectionActivity activity, int tab) {
        ((LinearLayout) ((android.view.ViewGroup) activity.findViewById(R.id.main_sliding_tabs)).getChildAt(0)).getChildAt(tab).performClick();
    }

    private static JSONObject platform(StandIn platform, String service, String body) throws Exception {
        // Calls the StandIn's API directly, with the same token header the app is set up with, to
        // seed data or read them back.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + platform.port + "/api/" + service).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", TOKEN);
        connection.getOutputStream().write(body.getBytes());
        // The whole response body is read and parsed as one JSON object.
        return new JSONObject(new String(connection.getInputStream().readAllBytes()));
    }

    @Test
    public void demoChartOnEachTab() {
        Product demo = DataManager.getInstance().createDemoProductWithManufacturerType(117, "fr.welmevio.solemwf");
        SensorInputDataCollectionActivity activity = open(demo, 0).get();
        CombinedChart chart = activity.findViewById(R.id.chart);
        String[] titles = {"Hours", "Days", "Weeks", "Months", "Years"};
        for (int tab = 0; tab < 5; tab++) {
            tab(activity, tab);
            LinearLayout strip = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(R.id.main_sliding_tabs)).getChildAt(0);
            assertEquals(titles[tab], ((TextView) strip.getChildAt(tab)).getText().toString());
            assertEquals(1.0f, strip.getChildAt(tab).getAlpha(), 0f);
            // Each tab's bar count must equal Input.getBarNumberForTab for that tab and input 0.
            assertEquals(Input.getBarNumberForTab(tab, 0), chart.getData().getBarData().getDataSets().get(0).asBars().getValues().size());
            // The flow's threshold is a day's total: drawn on the days tab only.
            assertEquals(tab == 1 ? 1 : 0, chart.getAxisLeft().getLimitLines().size());
            assertEquals(0f, chart.getAxisLeft().getAxisMinimum(), 0f);
            // On the days tab the axis maximum must reach the threshold line, so that the line
            // stays in view.
            assertTrue((tab != 1) || (chart.getAxisLeft().getAxisMaximum() >= chart.getAxisLeft().getLimitLines().get(0).getLimit()));
        }
        // A day of the demo's flow is at most 24 measures of 99 L, shown in gallons like its threshold.
        tab(activity, 1);
        for (BarEntry bar : chart.getData().getBarData().getDataSets().get(0).asBars().getValues()) {
            // 24 × 99 L × 0.264172 gal/L ≈ 627.7 gallons.
            assertTrue(bar.getY() <= 24 * 99 * 0.264172f);
        }
    }

    @Test
    public void signedInChartFromThePlatform() throws Exception {
        try (StandIn stand = new StandIn("web_platform.py", "--data", "stubs/platform_data.json")) {
            settings("http://127.0.0.1:" + stand.port, TOKEN);
            long hour = 3600 * 1000L, now = System.currentTimeMillis();
            // Two measures, 20 and 22, both stamped two hours ago. The platform data go to input
            // 2, while the activity is opened on index 1.
            platform(stand, "sensorMeasures", "{\"moduleId\":\"1003\",\"input\":2,\"measures\":[[\"" + WFBLUtils.getTimeRepresentation(now - 2 * hour)
                    + "\",20],[\"" + WFBLUtils.getTimeRepresentation(now - 2 * hour) + "\",22]]}");
            Product probe = DataManager.getInstance().createProductWithManufacturerType(116);
            probe.setSerialNumber("7400AB0000000001");
            probe.manufacturerData.setIdIJC("1003");
            probe.inputsData.mInputs[1].setType(Input.SensorType.temperature);
            probe.inputsData.mInputs[1].setHighThreshold(45);

            SensorInputDataCollectionActivity activity = open(probe, 1).get();
            waitFor(() -> chart(activity) != null);
            // 21 °C on average two hours ago, shown in Fahrenheit; the threshold line (45 °C) in view.
            assertEquals(24, chart(activity).getLineData().getDataSets().get(0).asLine().getValues().size());
            // Index 21 of the 24 hourly points holds their mean, 21 °C, and 21 × 9 / 5 + 32 = 69.8
            // °F.
            assertEquals(69.8f, chart(activity).getLineData().getDataSets().get(0).asLine().getValues().get(21).getY(), 0.01f);
            CombinedChart view = activity.findViewById(R.id.chart);
            // 45 °C is 45 × 9 / 5 + 32 = 113 °F, the expected axis maximum.
            assertEquals(113f, view.getAxisLeft().getAxisMaximum(), 0.01f);

            // A product the platform does not know: no data.
            Product unknown = DataManager.getInstance().createProductWithManufacturerType(116);
            unknown.setSerialNumber("7400AB0000000002");
            unknown.manufacturerData.setIdIJC("77");
            SensorInputDataCollectionActivity refused = open(unknown, 0).get();
            // No data will arrive to wait for, so a fixed sleep gives the request time to end and
            // idling runs what it posted.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(chart(refused));
            // On failure the chart keeps no data and shows the failedToLoadData text.
            assertEquals(refused.getString(R.string.failedToLoadData), ((CombinedChart) refused.findViewById(R.id.chart)).getNoDataText());
        }
    }

    @Test
    public void aLineStartingWithAMissingValueBeginsAtZero() throws Exception {
        // The platform's first hour has no value: the line starts flat at 0 up to the first measure.
        StringBuilder values = new StringBuilder("{\"value\":null}");
        for (int hour = 1; hour < 24; hour++) {
            values.append(",{\"value\":20}");
        }
        // The answer holds one values entry with 24 hourly computed values, and the first of them
        // is null.
        byte[] answer = ("{\"values\":[{\"index\":1,\"computedSensorData\":[" + values + "]}]}").getBytes();
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every request, on any path, gets the same bytes, with their exact length sent as the
            // content length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            settings("http://127.0.0.1:" + server.getAddress().getPort(), TOKEN);
            Product probe = DataManager.getInstance().createProductWithManufacturerType(116);
            probe.setSerialNumber("7400AB0000000003");
            probe.inputsData.mInputs[0].setType(Input.SensorType.temperature);
            SensorInputDataCollectionActivity activity = open(probe, 0).get();
            waitFor(() -> chart(activity) != null);
            List<Entry> line = chart(activity).getLineData().getDataSets().get(0).asLine().getValues();
            assertEquals(24, line.size());
            assertEquals(0f, line.get(0).getY(), 0f);
            // 20 °C becomes 68 °F, while the null hour is drawn at 0 rather than at the 32 °F a
            // converted zero would give.
            assertEquals(68f, line.get(1).getY(), 0.01f);
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void signInAndInternetAccessAreAskedOnce() {
        // With an empty userToken, switching tabs shows one dialog and no chart, and the input
        // list is disabled.
        settings("http://127.0.0.1:9", "");
        Product probe = DataManager.getInstance().createProductWithManufacturerType(117);
        probe.setSerialNumber("7500AB0000000001");
        SensorInputDataCollectionActivity activity = open(probe, 0).get();
        tab(activity, 2);
        assertNull(chart(activity));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(activity.findViewById(R.id.section1).isEnabled());

        settings("http://127.0.0.1:9", TOKEN);
        Product relay = DataManager.getInstance().createProductWithManufacturerType(214);
        relay.setSerialNumber("D600AB0000000001");
        // With a token set, this product is expected to bring up a second dialog, the one titled
        // accesinternet.
        SensorInputDataCollectionActivity offline = open(relay, 0).get();
        tab(offline, 1);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(offline.getString(R.string.accesinternet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void changedThresholdsGoToThePlatform() throws Exception {
        try (StandIn stand = new StandIn("web_platform.py", "--data", "stubs/platform_data.json")) {
            settings("http://127.0.0.1:" + stand.port, TOKEN);
            Product flow = DataManager.getInstance().createProductWithManufacturerType(117);
            flow.setSerialNumber("7500AB0000000002");
            flow.manufacturerData.setIdIJC("1004");
            flow.inputsData.mInputs[0].setType(Input.SensorType.flowMeter);
            ActivityController<SensorInputDataCollectionActivity> controller = open(flow, 0);
            SensorInputDataCollectionActivity activity = controller.get();

            // Clicking the first item of section1 opens the input's settings screen; that screen
            // is then built by hand from the recorded intent.
            shadowOf((ListView) activity.findViewById(R.id.section1)).performItemClick(0);
            Intent settings = shadowOf(activity).getNextStartedActivity();
            assertEquals(SensorInputSettingsActivity.class.getName(), settings.getComponent().getClassName());
            SensorInputSettingsActivity edit = Robolectric.buildActivity(SensorInputSettingsActivity.class, settings).setup().get();
            ((EditText) edit.findViewById(R.id.nameEditText)).setText("Well");
            ((EditText) edit.findViewById(R.id.highThresholdEditText)).setText("300");
            // Back saves the edits into the cache: the name, the high threshold of 300, and a low
            // threshold left at Integer.MAX_VALUE.
            edit.onBackPressed();
            Input cached = DataManager.getInstance().getDeviceCache(flow).inputsData.mInputs[0];
            assertEquals("Well", cached.getName());
            assertEquals(300, cached.getHighThreshold());
            assertEquals(Integer.MAX_VALUE, cached.getLowThreshold());

            // Pausing and resuming is how the test gets the cached change sent; getLastDevice is
            // then polled until it shows 300.
            controller.pause().resume();
            waitFor(() -> DataManager.getInstance().getLastDevice(flow).inputsData.mInputs[0].getHighThreshold() == 300);
            // Reads the stored threshold back from the StandIn for the same module id.
            JSONObject data = platform(stand, "sensorData", "{\"moduleId\":\"1004\",\"startDate\":\"2026-01-01T00:00:00Z\",\"endDate\":\"2026-01-02T00:00:00Z\",\"numberOfBar\":1}");
            assertEquals(300, data.getJSONArray("values").getJSONObject(0).getInt("highThreshold"));
            // The product object itself ends up with the new threshold as well.
            assertEquals(300, flow.inputsData.mInputs[0].getHighThreshold());
            waitFor(() -> chart(activity) != null);
        }
    }
}
