/*
 * Tests DataManager's storage of products, its cache and saved copies, its nearby lists and its
 * DFU file removal. Products are made with createProductWithManufacturerType and saved with
 * saveProduct. Resetting the DataManager singleton stands for an app restart, after which saved
 * products are loaded again. getDeviceCache gives an editable copy kept apart from the product.
 * getLastDevice gives the state as last saved, which changes only when the product is saved again.
 */
package fr.welmevio.solemwf.data_model;

import static org.junit.Assert.*;

import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.data_model.products.WFIS;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Before
    public void setUp() {
        // Each test starts with a fresh DataManager, though files written by earlier saves may
        // still be read.
        Reset.singleton(DataManager.class);
    }

    /**
     * Type 18 makes a WFIS with four outputs; output 2's name and the fourth month's budget are
     * set so the tests can check they survive.
     */
    private Product wfis(String name) {
        Product product = DataManager.getInstance().createProductWithManufacturerType(18);
        product.setSerialNumber("1204AA0000000001");
        product.generalData.setName(name);
        product.outputs.get(2).setName("Lawn");
        product.irrigationData.mMonthWB[3] = 80;
        return product;
    }

    @Test
    public void savedProductsComeBackAfterARestart() {
        DataManager.getInstance().saveProduct(wfis("Garden"));

        // A new instance after the reset must load the saved product instead of starting empty.
        Reset.singleton(DataManager.class);
        DataManager restarted = DataManager.getInstance();

        assertEquals(1, restarted.getDevicesList().size());
        Product loaded = restarted.getDevicesList().get(0);
        assertEquals(WFIS.class, loaded.getClass());
        assertEquals("Garden", loaded.generalData.getName());
        assertEquals(4, loaded.outputs.size());
        assertEquals("Lawn", loaded.outputs.get(2).getName());
        assertEquals(80, loaded.irrigationData.mMonthWB[3]);
        // Lookup by serial number returns the same instance held in the loaded list.
        assertSame(loaded, restarted.getDevice("1204AA0000000001"));
        assertEquals("Garden", restarted.getLastDevice(loaded).generalData.getName());
    }

    @Test
    public void cacheIsACopyAndLastDeviceTheSavedState() {
        DataManager dataManager = DataManager.getInstance();
        Product product = wfis("Garden");
        // Before any save there is no saved state, so getLastDevice returns null.
        assertNull(dataManager.getLastDevice(product));
        dataManager.saveProduct(product);

        Product cache = dataManager.getDeviceCache(product);
        assertNotSame(product, cache);
        assertEquals(product.getClass(), cache.getClass());
        // Later calls return the same cache copy, so edits made to it last until they are sent.
        assertSame(cache, dataManager.getDeviceCache(product));
        cache.generalData.setName("Orchard");
        cache.outputs.get(0).setName("Hedge");
        assertEquals("Garden", product.generalData.getName());
        assertEquals("", product.outputs.get(0).getName());

        product.generalData.setName("Renamed");
        // Renaming the product does not change the saved state until saveProduct is called again.
        assertEquals("Garden", dataManager.getLastDevice(product).generalData.getName());
        dataManager.saveProduct(product);
        assertEquals("Renamed", dataManager.getLastDevice(product).generalData.getName());
        // Saving the same serial number again replaces the entry instead of adding a second one.
        assertEquals(1, dataManager.getDevicesList().size());
    }

    @Test
    public void nearbyListsKeepOneProductPerSerialOrAddress() {
        DataManager dataManager = DataManager.getInstance();
        Product first = dataManager.createProductWithManufacturerType(34);
        first.manufacturerData.setBleAddress("AA:BB:CC:DD:EE:01");
        Product again = dataManager.createProductWithManufacturerType(34);
        again.manufacturerData.setBleAddress("AA:BB:CC:DD:EE:01");
        dataManager.addProductToBluetoothNearbyDevicesList(first);
        dataManager.addProductToBluetoothNearbyDevicesList(again);

        assertEquals(1, dataManager.getNearbyBluetoothDevicesList().size());
        // Two products with the same Bluetooth address leave one entry, the one added last.
        assertSame(again, dataManager.getDeviceWithAddress("AA:BB:CC:DD:EE:01"));
        assertSame(again, dataManager.getNearbyBluetoothDevice(first));
        // An unknown serial number gives null.
        assertNull(dataManager.getDevice("unknown"));
    }

    @Test
    public void dropDfuFileDeletesThatProductsFirmware() throws Exception {
        // DFU files are named "dfu_", the product type, "_", the address without colons, then
        // ".zip"; only the file for address 01 is dropped.
        File file = new File(App.getInstance().getFilesDir(), "dfu_34_AABBCCDDEE01.zip");
        assertTrue(file.createNewFile());
        File other = new File(App.getInstance().getFilesDir(), "dfu_34_AABBCCDDEE02.zip");
        assertTrue(other.createNewFile());

        DataManager.getInstance().dropDfuFile(34, "AA:BB:CC:DD:EE:01");

        assertFalse(file.exists());
        assertTrue(other.exists());
    }
}
