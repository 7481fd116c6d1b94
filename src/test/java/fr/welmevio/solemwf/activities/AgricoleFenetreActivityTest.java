/*
 * Drives AgricoleFenetreActivity under Robolectric as a user would, with the product placed in
 * BaseActivity.device. A test taps list rows to open picker dialogs, sets the pickers and presses
 * OK. It then checks the edited windows, the button states, or what a StandIn script recorded.
 * Tests that go over HTTP poll with waitFor, which advances the looper alongside real time.
 * Offline tests idle the looper directly.
 */
package fr.welmevio.solemwf.activities;

import static fr.welmevio.solemwf.com.http.traitements.URLConfigurationTest.reached;
import static fr.welmevio.solemwf.Events.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.StandIn;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.AgriculturalData;
import fr.welmevio.solemwf.data_model.models.BLAGMistingStartEnd;
import fr.welmevio.solemwf.data_model.products.Product;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgricoleFenetreActivityTest {

    @Before
    public void setUp() {
        // The DataManager singleton is reset before each test, so products and caches made by one
        // test do not reach the next.
        Reset.singleton(DataManager.class);
    }

    private static AgricoleFenetreActivity open(Product product, int window, boolean manual) {
        BaseActivity.device = product;
        // "forManualCommand" true shows the send and stop buttons; false hides them, as the first
        // two tests check. setup() takes the activity through create, start and resume before it
        // is returned.
        Intent intent = new Intent().putExtra("indice", 0).putExtra("nbFenetre", window).putExtra("forManualCommand", manual);
        return Robolectric.buildActivity(AgricoleFenetreActivity.class, intent).setup().get();
    }

    private static void row(AgricoleFenetreActivity activity, int list, int position) {
        // Clicking the item runs the row's click handler, which opens that row's dialog.
        shadowOf((ListView) activity.findViewById(list)).performItemClick(position);
    }

    private static ArrayList<NumberPicker> pickers(View view, ArrayList<NumberPicker> found) {
        // The search is depth-first, so pickers come in layout order. pick() relies on this order
        // to match its values to pickers.
        if (view instanceof NumberPicker) found.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pickers(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    /**
     * Sets the pickers of the dialog just opened and presses OK.
     */
    private static void pick(int... values) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<NumberPicker> found = pickers(dialog.getWindow().getDecorView(), new ArrayList<>());
        // Only the first values.length pickers are set; the rest keep their seeded values.
        for (int i = 0; i < values.length; i++) found.get(i).setValue(values[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the dialog's answer reach the activity before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Product misting() {
        Product product = DataManager.getInstance().createProductWithManufacturerType(98);
        product.setSerialNumber("6204AB0000000001");
        // With setByNet the product counts as online. The offline product in
        // sendNeedsAnOnlineProductAndADuration, built without it, has both buttons disabled.
        product.communicationData.setByNet(true);
        return product;
    }

    @Test
    public void windowsAreEditedThroughTheDialogs() {
        Product product = misting();
        // These are the cache's own window objects. The assertions below read them directly after
        // the activity saves.
        BLAGMistingStartEnd[] windows = DataManager.getInstance().getDeviceCache(product).agriculturalData.mPrograms[0].mStartEnds;
        windows[0].setTime(6 * 60, 8 * 60);
        windows[0].setMistingTime(10);
        windows[0].setIntervalTime(30);

        // Window 1 is unset, so the option reads "add". The buttons are hidden because this is not
        // a manual command.
        AgricoleFenetreActivity activity = open(product, 1, false);
        TextView option = activity.findViewById(R.id.optionTextView);
        assertEquals(activity.getString(R.string.add), option.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.buttons).getVisibility());
        // A new window is continuous: misting and soak rows are hidden.
        assertEquals(2, ((ListView) activity.findViewById(R.id.section1)).getAdapter().getCount());

        row(activity, R.id.section1, 0);
        // 9, 0, 10, 0 give 09:00 to 10:00, a gap of 60 minutes.
        pick(9, 0, 10, 0);
        ListView section1 = activity.findViewById(R.id.section1);
        Switch continuous = section1.getAdapter().getView(1, null, section1).findViewById(R.id.internetSwitch);
        // Unchecking continuous shows the misting and soak rows, so the row count goes from 2 to
        // 4.
        continuous.setChecked(false);
        assertEquals(4, section1.getAdapter().getCount());
        row(activity, R.id.section1, 2);
        // 0 minutes and 20 seconds give a misting time of 20.
        pick(0, 20);
        row(activity, R.id.section1, 3);
        pick(0, 40);

        // The option saves the window and finishes the activity.
        option.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(9 * 60, windows[1].getFromTime());
        assertEquals(10 * 60, windows[1].getUptoTime());
        assertEquals(20, windows[1].getMistingTime());
        assertEquals(40, windows[1].getIntervalTime());

        // A window crossing another is refused, naming the crossed one.
        activity = open(product, 2, false);
        row(activity, R.id.section1, 0);
        // 23:00 to 06:30 wraps past midnight over window 0 (06:00–08:00).
        pick(23, 0, 6, 30);
        ((TextView) activity.findViewById(R.id.optionTextView)).performClick();
        assertFalse(activity.isFinishing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) error.findViewById(android.R.id.message)).getText().toString().contains("1 ("));
        // After the refusal, window 2 was not stored.
        assertTrue(windows[2].isReset());

        activity = open(product, 0, false);
        // An existing window shows "valider" instead of "add".
        assertEquals(activity.getString(R.string.valider), ((TextView) activity.findViewById(R.id.optionTextView)).getText().toString());
        row(activity, R.id.section2, 0);
        // The first row of section2 resets the window.
        assertTrue(windows[0].isReset());
    }

    @Test
    public void demoManualCommandIsEmulated() {
        Product demo = DataManager.getInstance().createDemoProductWithManufacturerType(98, "fr.welmevio.solemwf");
        AgricoleFenetreActivity activity = open(demo, 0, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons).getVisibility());
        // Send disables the button until the answer arrives. Two seconds of looper time let the
        // demo answer come in.
        activity.findViewById(R.id.sendButton).performClick();
        assertFalse(activity.findViewById(R.id.sendButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, demo.agriculturalStatusData.getOrigin(0));
        // 120 * 60 = 7200 seconds of remaining duration on window 0.
        assertEquals(120 * 60, demo.agriculturalStatusData.getDureeRestante(0));
        assertTrue(activity.findViewById(R.id.sendButton).isEnabled());

        activity.findViewById(R.id.stopButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, demo.agriculturalStatusData.getDureeRestante(0));

        Product valve = DataManager.getInstance().createDemoProductWithManufacturerType(31, "fr.welmevio.solemwf");
        activity = open(valve, 0, true);
        activity.findViewById(R.id.sendButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A demo product of type 31 reports 60.
        assertEquals(60, valve.agriculturalStatusData.getDureeRestante(0));
    }

    @Test
    public void directlyReachedProductAnswersWithItsState() throws Exception {
        try (StandIn device = new StandIn("wifi_product.py", "--type", "98", "--sn", "6204AB0000000001")) {
            // reached() gives a product of type 98 tied to the running script.
            Product product = reached(device, 98, "6204AB0000000001");
            product.communicationData.setByNet(true);
            // 600 to 630 is a 30-minute window with no drying time set.
            product.agriculturalData.mPrograms[0].mStartEnds[0].setTime(600, 630);
            AgricoleFenetreActivity activity = open(product, 0, true);

            activity.findViewById(R.id.sendButton).performClick();
            // The answer comes over HTTP, so the test polls instead of idling once.
            waitFor(() -> product.agriculturalStatusData.getOrigin(0) == 1);
            // 30 * 60 = 1800 seconds remain.
            assertEquals(30 * 60, product.agriculturalStatusData.getDureeRestante(0));
            waitFor(() -> activity.findViewById(R.id.sendButton).isEnabled());
            // No drying time: continuous misting for the whole 30 minutes.
            assertEquals(1800, device.get("/manual").getJSONArray("ag").getJSONObject(0).getInt("on"));

            activity.findViewById(R.id.stopButton).performClick();
            waitFor(() -> product.agriculturalStatusData.getOrigin(0) == 0);
        }
    }

    @Test
    public void asynchronouslyReachedProductsGoThroughThePlatform() throws Exception {
        try (StandIn platform = new StandIn("web_platform.py", "--data", "stubs/platform_data.json")) {
            // commit() writes synchronously, so the platform address and token are in place before
            // the activity opens.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                    .putString("platformDomain", "http://127.0.0.1:" + platform.port)
                    .putString("userToken", "token-of-the-test-user").commit();
            Product misting = DataManager.getInstance().createProductWithManufacturerType(102);
            // The ids 1001 and 1002 are ones the platform answers for, while 42 is refused, as
            // this test shows.
            misting.manufacturerData.setIdIJC("1001");
            misting.communicationData.setByWebSrv(true);
            AgricoleFenetreActivity activity = open(misting, 0, true);
            activity.findViewById(R.id.sendButton).performClick();
            waitFor(() -> activity.findViewById(R.id.sendButton).isEnabled());
            activity.findViewById(R.id.stopButton).performClick();
            waitFor(() -> activity.findViewById(R.id.sendButton).isEnabled());

            Product valve = DataManager.getInstance().createProductWithManufacturerType(31);
            valve.manufacturerData.setIdIJC("1002");
            valve.communicationData.setByWebSrv(true);
            AgricoleFenetreActivity valveActivity = open(valve, 0, true);
            valveActivity.findViewById(R.id.sendButton).performClick();
            waitFor(() -> valveActivity.findViewById(R.id.sendButton).isEnabled());

            JSONObject kept = listCommands(platform, "1001");
            // Each send and stop is kept, in order: the run first, then the stop.
            assertEquals(2, kept.getJSONArray("commands").length());
            JSONObject run = kept.getJSONArray("commands").getJSONObject(0).getJSONObject("ag");
            // The run is recorded with action 2, and the stop with action 0.
            assertEquals(2, run.getInt("action"));
            assertEquals("00:01", run.getString("time"));
            assertEquals(0, kept.getJSONArray("commands").getJSONObject(1).getJSONObject("ag").getInt("action"));
            // The valve's command is kept under "pump", not "ag".
            assertEquals(0, listCommands(platform, "1002").getJSONArray("commands").getJSONObject(0).getJSONObject("pump").getInt("action"));

            // An unknown product is refused: the busy state ends all the same.
            Product unknown = DataManager.getInstance().createProductWithManufacturerType(102);
            unknown.manufacturerData.setIdIJC("42");
            unknown.communicationData.setByWebSrv(true);
            AgricoleFenetreActivity refused = open(unknown, 0, true);
            refused.findViewById(R.id.sendButton).performClick();
            // The button is disabled right after the click and re-enabled once the refusal
            // arrives.
            assertFalse(refused.findViewById(R.id.sendButton).isEnabled());
            waitFor(() -> refused.findViewById(R.id.sendButton).isEnabled());
        }
    }

    private static JSONObject listCommands(StandIn platform, String module) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST. The body names the module and the
        // header carries the test user's token.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + platform.port + "/api/manualCommand").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "token-of-the-test-user");
        connection.getOutputStream().write(("{\"moduleId\":\"" + module + "\"}").getBytes());
        return new JSONObject(new String(connection.getInputStream().readAllBytes()));
    }

    @Test
    public void sendNeedsAnOnlineProductAndADuration() {
        Product offline = DataManager.getInstance().createProductWithManufacturerType(98);
        AgricoleFenetreActivity activity = open(offline, 0, true);
        // Without setByNet the product is offline, and both buttons start disabled.
        assertFalse(activity.findViewById(R.id.sendButton).isEnabled());
        assertFalse(activity.findViewById(R.id.stopButton).isEnabled());

        activity = open(misting(), 0, true);
        assertTrue(activity.findViewById(R.id.sendButton).isEnabled());
        row(activity, R.id.section1, 0);
        // A zero duration disables send only; stop stays enabled.
        pick(0, 0);
        assertFalse(activity.findViewById(R.id.sendButton).isEnabled());
        assertTrue(activity.findViewById(R.id.stopButton).isEnabled());
    }

    @Test
    public void crossingWindowsAndDialogBounds() {
        AgriculturalData.Program program = new AgriculturalData(1).mPrograms[0];
        // Window 0 crosses midnight (22:00–02:00); window 2 is 12:00–13:00.
        program.mStartEnds[0].setTime(22 * 60, 2 * 60);
        program.mStartEnds[2].setTime(12 * 60, 13 * 60);
        BLAGMistingStartEnd candidate = new BLAGMistingStartEnd();
        candidate.setTime(60, 3 * 60);
        // 01:00–03:00 meets window 0 after midnight. With 0 as the first argument, window 0 is not
        // reported, so that argument's window is left out of the check.
        assertEquals(0, program.getCrossingWindow(1, candidate));
        assertEquals(-1, program.getCrossingWindow(0, candidate));
        candidate.setTime(23 * 60, 23 * 60 + 30);
        assertEquals(0, program.getCrossingWindow(1, candidate));
        candidate.setTime(13 * 60, 14 * 60);
        // 13:00–14:00 only touches window 2's end at 13:00, which does not count as crossing.
        assertEquals(-1, program.getCrossingWindow(1, candidate));
        candidate.setTime(12 * 60 + 59, 21 * 60);
        // 12:59–21:00 overlaps window 2 by one minute.
        assertEquals(2, program.getCrossingWindow(1, candidate));

        // Misting at least 10 s on a product of more than two outputs, at most the duration less
        // 30 s; misting and drying together fit in the duration.
        Product product = misting();
        // 600 to 601 is a one-minute (60 s) window, with misting 10 s and drying 30 s.
        product.agriculturalData.mPrograms[0].mStartEnds[0].setTime(600, 601);
        product.agriculturalData.mPrograms[0].mStartEnds[0].setMistingTime(10);
        product.agriculturalData.mPrograms[0].mStartEnds[0].setIntervalTime(30);
        AgricoleFenetreActivity activity = open(product, 0, true);
        row(activity, R.id.section1, 2);
        // A 2 s misting time is raised to the 10 s minimum.
        pick(0, 2);
        assertEquals("10s", misting(activity, 2));
        row(activity, R.id.section1, 2);
        pick(0, 59);
        // 59 s is lowered to 30 s, the 60 s window less the 30 s drying time.
        assertEquals("30s", misting(activity, 2));
        row(activity, R.id.section1, 3);
        // 1 min 30 s of drying is lowered to 30 s, the window less the 30 s misting.
        pick(1, 30);
        assertEquals("30s", misting(activity, 3));
        row(activity, R.id.section1, 3);
        pick(0, 5);
        // 5 s of drying is kept as chosen and shown with two digits, "05s".
        assertEquals("05s", misting(activity, 3));
    }

    private static String misting(AgricoleFenetreActivity activity, int position) {
        ListView section1 = activity.findViewById(R.id.section1);
        return ((TextView) section1.getAdapter().getView(position, null, section1).findViewById(R.id.infoTextView)).getText().toString();
    }
}
