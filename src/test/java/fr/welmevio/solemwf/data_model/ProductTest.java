/*
 * Checks, under Robolectric, how DataManager builds a product from a manufacturer type number:
 * which Product subclass comes back, which kind flags (wifi, bluetooth, watering, radio, relay and
 * so on) it reports, and which data blocks are created or left null. Each test starts from a new
 * DataManager singleton, so products made by one test cannot leak into the next. Output lists are
 * checked against the output count kept in manufacturer data. For the wifi type that count is read
 * from the serial number, and for demo products it sizes the program and status arrays. The last
 * test checks the category table that Product.ProductCategory and WFBLUtils expose.
 */
package fr.welmevio.solemwf.data_model;

import static org.junit.Assert.*;

import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.BLIP;
import fr.welmevio.solemwf.data_model.products.Product;
import fr.welmevio.solemwf.data_model.products.WFMB_EU;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {
    private DataManager dataManager;

    @Before
    public void setUp() {
        // Reset has to run before getInstance: it clears the static instance field, so getInstance
        // builds a new manager instead of returning the one an earlier test filled.
        Reset.singleton(DataManager.class);
        dataManager = DataManager.getInstance();
    }

    @Test
    public void wifiWateringProductTakesItsOutputsFromItsSerial() {
        Product product = dataManager.createProductWithManufacturerType(1);
        assertEquals(WFMB_EU.class, product.getClass());
        assertTrue(product.isWifi());
        assertFalse(product.isBluetooth());
        assertTrue(product.isWateringProduct());
        assertNotNull(product.irrigationData);
        assertNull(product.lightingData);

        // Characters 2 and 3 of the serial, here "06", give the output count 6, and setting the
        // serial rebuilds the outputs list to that size.
        product.setSerialNumber("0106AB0000000001");
        assertEquals(6, product.manufacturerData.getNbOut());
        assertEquals(6, product.outputs.size());

        // A serial whose characters 2 and 3 are no number keeps the count.
        product.setSerialNumber("01XXAB0000000001");
        assertEquals(6, product.outputs.size());
    }

    @Test
    public void demoAgriculturalProductHasProgramsAndWindows() {
        Product product = dataManager.createDemoProductWithManufacturerType(98, "fr.welmevio.solemwf");
        assertTrue(product.isDemo());
        assertTrue(product.isAgricultural());
        assertTrue(product.isBluetooth());
        assertTrue(product.communicationData.isOnline());
        assertFalse(product.generalData.getName().isEmpty());
        int nbOut = product.manufacturerData.getNbOut();
        assertTrue(nbOut > 0);
        assertEquals(nbOut, product.agriculturalData.mPrograms.length);
        assertEquals(nbOut, product.outputs.size());
        // A demo product comes filled in: its first program already has a start/end window set.
        assertFalse(product.agriculturalData.mPrograms[0].mStartEnds[0].isReset());
        // Index nbOut - 1 is the last valid program, so the status data is sized by the output
        // count as well.
        assertEquals(0, product.agriculturalStatusData.getOrigin(nbOut - 1));
    }

    @Test
    public void kindsFollowTheLabels() {
        Product probe = dataManager.createDemoProductWithManufacturerType(117, "fr.welmevio.solemwf");
        assertNotNull(probe.inputsData);
        assertTrue(probe.inputsData.mInputs.length > 0);
        assertTrue(probe.isRadioProduct());
        assertTrue(probe.isAsynchronouslyAccessed());
        assertTrue(probe.isHybridProduct());

        Product relay = dataManager.createProductWithManufacturerType(230);
        assertTrue(Product.isRelayProduct(230));
        assertTrue(relay.isWifi());
        assertTrue(relay.isBluetooth());
        assertFalse(relay.isRadioProduct());
        assertFalse(relay.isAsynchronouslyAccessed());
        // Type 26 is asynchronous while relay type 230 is not, so that flag does not follow from
        // being wifi or bluetooth.
        assertTrue(dataManager.createProductWithManufacturerType(26).isAsynchronouslyAccessed());

        assertEquals(BLIP.class, dataManager.createProductWithManufacturerType(4066).getClass());
        Product lighting = dataManager.createProductWithManufacturerType(71);
        assertTrue(lighting.isLightingProduct());
        assertEquals(lighting.manufacturerData.getNbOut(), lighting.lightingData.mLines.length);
        Product masterValve = dataManager.createProductWithManufacturerType(31);
        assertTrue(masterValve.isMasterValve());
        assertNotNull(masterValve.agriculturalData);

        // An unknown type is a plain product of no kind.
        Product unknown = dataManager.createProductWithManufacturerType(200);
        assertEquals(Product.class, unknown.getClass());
        assertFalse(unknown.isWifi() || unknown.isBluetooth() || unknown.isWateringProduct());
        assertNull(unknown.outputs);
    }

    @Test
    public void everyCategoryStartsWithATypeOfItsKind() {
        // The category list holds exactly 29 entries, so adding or removing a category changes
        // this count.
        assertEquals(29, WFBLUtils.getAvailableProductCategories().size());
        // Type 98, the demo agricultural type used above, is the first type listed for the blag
        // category.
        assertEquals(Integer.valueOf(98), Product.ProductCategory.blag.getTypes().get(0));
        assertTrue(Product.ProductCategory.connectedProbes.getTypes().containsAll(Product.ProductCategory.lrms.getTypes()));
        assertTrue(Product.ProductCategory.connectedProbes.getTypes().containsAll(Product.ProductCategory.lrfl.getTypes()));
        assertTrue(Product.ProductCategory.bst.getTypes().contains(37));
        assertTrue(Product.ProductCategory.bstReact.getTypes().contains(40));
    }
}
