/*
 * Launches HomeActivity through the package's launcher intent and checks three things: how saved
 * products are spread over the ToroHomeGridAdapter's sections, what clicks on its rows start, and
 * when it asks for Bluetooth. setUp resets the DataManager singleton and enables the shadow
 * Bluetooth adapter, so only bluetoothOffAsksOnce sees Bluetooth off. Products are saved through
 * DataManager before launch. Some tests change a product after saveProduct and expect the home
 * screen to reflect that change.
 */
package fr.welmevio.solemwf.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.adapters.ToroHomeGridAdapter;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.products.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        Reset.singleton(DataManager.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static Product saved(int type, String sn, String name) {
        Product product = DataManager.getInstance().createProductWithManufacturerType(type);
        product.setSerialNumber(sn);
        product.generalData.setName(name);
        DataManager.getInstance().saveProduct(product);
        return product;
    }

    private HomeActivity launch() {
        Intent launcher = App.getInstance().getPackageManager().getLaunchIntentForPackage(App.getInstance().getPackageName());
        // Also checks the manifest: the package's launcher entry must resolve to HomeActivity.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Idling runs work posted during setup before the grid and its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static ToroHomeGridAdapter grid(HomeActivity home) {
        return (ToroHomeGridAdapter) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
    }

    @Test
    public void emptyHomeShowsItsEmptyView() {
        HomeActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.holderView).getVisibility());
        // With no product saved, the empty holder shows and the floating button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void savedProductsStandInTheirSectionsAndOpen() {
        Product connected = saved(1, "0102AA0000000001", "Garden");
        connected.communicationData.setByNet(true);
        saved(67, "4302AA0000000002", "Porch");
        Product unpaired = saved(34, "2200AA0000000003", "Balcony");

        HomeActivity home = launch();
        assertEquals(View.GONE, home.findViewById(R.id.holderView).getVisibility());
        ToroHomeGridAdapter grid = grid(home);
        // Three products, one in each of the sections keyed "1", "2" and "3". The first row is the
        // product marked setByNet(true) and shows available; the last row is Balcony and shows
        // unavailable.
        assertEquals(3, grid.getItemCount());
        assertEquals(1, grid.getSection("1").getContentItemsTotal());
        assertEquals(1, grid.getSection("2").getContentItemsTotal());
        assertEquals(1, grid.getSection("3").getContentItemsTotal());

        RecyclerView recycler = home.findViewById(R.id.recyclerView);
        View first = recycler.getLayoutManager().findViewByPosition(0);
        assertEquals("Garden", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(home.getString(R.string.available), ((TextView) first.findViewById(R.id.connectiviteTextView)).getText().toString());
        View last = recycler.getLayoutManager().findViewByPosition(2);
        assertEquals("Balcony", ((TextView) last.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(home.getString(R.string.unavailable), ((TextView) last.findViewById(R.id.connectiviteTextView)).getText().toString());

        last.performClick();
        assertSame(unpaired, BaseActivity.device);
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The middle row, Porch, opens SlotActivity with numWire 0 rather than InfoActivity.
        recycler.getLayoutManager().findViewByPosition(1).performClick();
        Intent slot = shadowOf(home).getNextStartedActivity();
        assertEquals(SlotActivity.class.getName(), slot.getComponent().getClassName());
        assertEquals(0, slot.getIntExtra("fr.welmevio.solemwf.numWire", -1));
        // A long click on the first row leads to InfoActivity for that product.
        first.performLongClick();
        assertSame(connected, BaseActivity.device);
        assertEquals(InfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void radioProductsFollowTheirRelay() {
        Product relay = saved(230, "E600AA0000000001", "Relay");
        relay.manufacturerData.setBleAddress("AA:BB:CC:DD:EE:00");
        Product child = saved(5, "0500AA0000000002", "Field");
        child.generalData.setParentSN(relay.manufacturerData.getSN());
        Product orphan = saved(5, "0500AA0000000003", "Orphan");
        orphan.generalData.setParentSN("0000000000000000");
        orphan.manufacturerData.setBleAddress("AA:BB:CC:DD:EE:01");
        Product online = saved(116, "7400AA0000000004", "Probe");
        online.communicationData.setByNet(true);

        ToroHomeGridAdapter grid = grid(launch());
        // The child of a saved relay stands under it, not in a section; the online probe not
        // reached by Bluetooth is left out too.
        assertEquals(0, grid.getSection("1").getContentItemsTotal());
        // Section 2 holds two products and section 3 is hidden, so the grid's two items are
        // exactly those two.
        assertEquals(2, grid.getSection("2").getContentItemsTotal());
        assertFalse(grid.getSection("3").isVisible());
        assertEquals(2, grid.getItemCount());
    }

    @Test
    public void bluetoothOffAsksOnce() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        HomeActivity home = launch();
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AskBleActivity.class.getName(), asked.getComponent().getClassName());
        // Pausing and resuming the first fragment repeats the moment that asked for Bluetooth; no
        // second AskBleActivity request is expected.
        home.getSupportFragmentManager().getFragments().get(0).onPause();
        home.getSupportFragmentManager().getFragments().get(0).onResume();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }
}
