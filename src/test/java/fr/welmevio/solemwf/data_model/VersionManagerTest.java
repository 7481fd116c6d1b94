/*
 * Checks how VersionManager decides whether a product's firmware can or must be updated. Wifi
 * products are compared with versions bundled in the app, chosen by type and output count.
 * Bluetooth products are compared with a versions file of type;version lines in the app's files
 * directory. Each product is built new through DataManager and given a firmware version before the
 * check, and demo products report no update.
 */
package fr.welmevio.solemwf.data_model;

import static org.junit.Assert.*;

import fr.welmevio.solemwf.data_model.products.Product;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    private static final String VERSIONS = "wf_shared_versions.txt";
    private App app;

    @Before
    public void setUp() {
        Reset.singleton(DataManager.class);
        app = App.getInstance();
    }

    private Product product(int type, int major, int minor, int build) {
        Product product = DataManager.getInstance().createProductWithManufacturerType(type);
        product.manufacturerData.setVSoft(major, minor, build);
        return product;
    }

    /**
     * FileWriter truncates, so each call replaces the whole file rather than adding lines to it.
     */
    private void writeVersions(String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), VERSIONS))) {
            writer.write(text);
        }
    }

    @Test
    public void wifiProductsAgainstTheBundledFirmware() {
        // WF-MB EU is bundled at 4.2.6.
        assertTrue(VersionManager.isUpdateAvailable(app, product(1, 4, 2, 5), VERSIONS));
        assertFalse(VersionManager.isUpdateAvailable(app, product(1, 4, 2, 6), VERSIONS));
        // 1.16.0 is lower than 4.2.6, yet no update is offered, so being older is not enough on
        // its own.
        assertFalse(VersionManager.isUpdateAvailable(app, product(1, 1, 16, 0), VERSIONS));
        assertTrue(VersionManager.isUpdateObligatory(app, product(1, 4, 2, 4)));
        // 4.2.5 is offered 4.2.6 but not forced to take it, while 4.2.4 is.
        assertFalse(VersionManager.isUpdateObligatory(app, product(1, 4, 2, 5)));

        // WF-IS with more than six outputs takes its own image, at 4.2.5.
        Product wfis = product(18, 4, 2, 4);
        // The serial's first characters "12" read as hex give type 18, and "09" gives 9 outputs,
        // which selects the separate image.
        wfis.setSerialNumber("1209AA0000000001");
        assertTrue(VersionManager.isUpdateAvailable(app, wfis, VERSIONS));
        assertArrayEquals(new int[] {4, 2, 5}, VersionManager.getWFVersionAvailableForType(app, 18, 9));
        assertNull(VersionManager.getWFVersionAvailableForType(app, 242, 4));
    }

    @Test
    public void bluetoothProductsAgainstTheVersionsFile() throws IOException {
        // No versions file yet: nothing to offer.
        assertFalse(VersionManager.isUpdateAvailable(app, product(98, 2, 0, 9), VERSIONS));

        // The newest entry for type 98 is 2.1.0; the type 34 line and the malformed line must not
        // disturb that result.
        writeVersions("98;2.0.3\n98;2.1.0\n34;9.9.9\nbroken line\n");
        assertTrue(VersionManager.isUpdateAvailable(app, product(98, 2, 0, 9), VERSIONS));
        assertFalse(VersionManager.isUpdateAvailable(app, product(98, 2, 1, 0), VERSIONS));
        // A special build (a part of 90 or more) differs from the newest: an update.
        assertTrue(VersionManager.isUpdateAvailable(app, product(98, 2, 95, 0), VERSIONS));
        // Types the check leaves out never report one.
        assertFalse(VersionManager.isUpdateAvailable(app, product(162, 0, 0, 1), VERSIONS));
        // Obligation does not follow availability: 2.1.0 has no update to take but is still
        // reported obligatory.
        assertTrue(VersionManager.isUpdateObligatory(app, product(98, 2, 1, 0)));
    }

    @Test
    public void demoProductsNeverReportAnUpdate() throws IOException {
        writeVersions("98;9.0.0\n");
        Product demo = DataManager.getInstance().createDemoProductWithManufacturerType(98, app.getPackageName());
        assertFalse(VersionManager.isUpdateAvailable(app, demo, VERSIONS));
        Product wifiDemo = DataManager.getInstance().createDemoProductWithManufacturerType(1, app.getPackageName());
        assertFalse(VersionManager.isUpdateAvailable(app, wifiDemo, VERSIONS));
    }
}
