/*
 * Tests that BLE_Scanner turns raw advertisements into products and keeps them current, and that
 * it follows the adapter going off and on. Raw advertising bytes are built here, wrapped in a
 * ScanResult and handed straight to the scan callbacks that the Robolectric scanner shadow
 * recorded. Products and events are then checked through DataManager and the `events.bluetooth`
 * queue. Each test first resets the DataManager and BLE_Scanner singletons and turns the shadow
 * adapter on. A scan must be started before any advertisement is delivered, because there are no
 * callbacks to deliver to until then. The last test calls the BLEUtilitaires parsers directly on
 * hand-built byte arrays.
 */
package fr.welmevio.solemwf.com.ble;

import static fr.welmevio.solemwf.Events.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import fr.welmevio.solemwf.Events;
import fr.welmevio.solemwf.com.events.BluetoothEvent;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.Reset;
import fr.welmevio.solemwf.data_model.models.CommunicationData;
import fr.welmevio.solemwf.data_model.products.Product;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BLE_ScannerTest {
    /**
     * Manufacturer payload shared by the advertisements; only its first seven bytes show up in the
     * serial number checked below.
     */
    private static final byte[] SERIAL = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, 0x00};
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // Singletons are reset so each test starts with no known or nearby products and a scanner
        // with no scan running; the adapter must be on for a scan to start.
        Reset.singleton(DataManager.class);
        Reset.singleton(BLE_Scanner.class);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Builds advertising data as a series of blocks, each a length byte, a type byte and a
     * payload. The length counts the type byte plus the payload. The flags block always comes
     * first, and the name, 128-bit service UUID and manufacturer blocks are added only when their
     * argument is non-null.
     */
    static byte[] advertisement(String name, UUID service, byte[] manufacturer) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        if (name != null) {
            byte[] text = name.getBytes(StandardCharsets.UTF_8);
            // For "BLAG12N" the seven name bytes give a length of 8.
            record.write(text.length + 1);
            record.write(0x09);
            record.write(text, 0, text.length);
        }
        if (service != null) {
            // The UUID is written least significant half first, both halves little-endian, so its
            // sixteen bytes come out fully reversed as the 128-bit UUID block expects.
            ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
            // 17 is the type byte plus the sixteen UUID bytes.
            record.write(17);
            record.write(0x07);
            record.write(uuid.array(), 0, 16);
        }
        if (manufacturer != null) {
            // The added 3 covers the type byte and a two-byte company identifier written low byte
            // first; the parser returns those two bytes with the payload, as the length check in
            // advertisementParsing shows.
            record.write(manufacturer.length + 3);
            record.write(0xFF);
            record.write(0x59);
            record.write(0x00);
            record.write(manufacturer, 0, manufacturer.length);
        }
        return record.toByteArray();
    }

    /**
     * Starts a scan and waits until the app's callback reaches the scanner shadow. The start runs
     * off the test thread, so the loop polls every 50 ms, up to 100 times, before failing. It then
     * waits a further 100 ms before returning.
     */
    private ShadowBluetoothLeScanner startedScanner() throws InterruptedException {
        BLE_Scanner.getInstance().startBLEScanDevices();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (int i = 0; (i < 100) && scanner.getScanCallbacks().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(scanner.getScanCallbacks().isEmpty());
        Thread.sleep(100);
        return scanner;
    }

    /**
     * Delivers an advertisement to the callbacks the app gave the scanner.
     */
    private static void advertise(ShadowBluetoothLeScanner scanner, String address, int rssi, byte[] record) {
        // The scan record is parsed from the raw bytes and paired with the given RSSI and a zero
        // timestamp.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            // Every registered callback receives the same result as an all-matches hit.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    @Test
    public void advertisementsMakeAndUpdateProducts() throws Exception {
        // The expected service UUID comes from the app's client ID and product type 98; an
        // advertisement matching it marks one of the app's products.
        UUID blag = new BleUUID(App.getInstance().getClientID()).getServiceUUID(98);
        try (Events events = new Events()) {
            ShadowBluetoothLeScanner scanner = startedScanner();

            advertise(scanner, "AA:BB:CC:DD:EE:01", -65, advertisement("BLAG12N", blag, SERIAL));
            BluetoothEvent found = next(events.bluetooth);
            // Event type 1 is sent for a product seen for the first time.
            assertEquals(1, found.type);
            Product product = found.product;
            // The serial number is type 98 (0x62) followed by the first seven SERIAL bytes in hex;
            // the last three bytes, 88 99 00, are not part of it.
            assertEquals("6211223344556677", product.manufacturerData.getSN());
            // The name's final letter N is taken as the communication mode and stripped, so
            // "BLAG12N" gives the name "BLAG12".
            assertTrue(product.isAgricultural());
            assertEquals("BLAG12", product.generalData.getName());
            assertEquals(CommunicationData.CommunicationMode.N, product.communicationData.communicationMode);
            // An RSSI of -65 is reported as level 3; the -85 below gives level 1.
            assertEquals(3, product.generalData.getRssi());
            assertTrue(product.communicationData.isByBluetooth());
            // The event carries the very instance held in the nearby list, not a copy.
            assertSame(product, DataManager.getInstance().getNearbyBluetoothDevice(product));

            // The same product in installation mode: updated, not made again.
            advertise(scanner, "AA:BB:CC:DD:EE:01", -85, advertisement("Renamed I", blag, SERIAL));
            BluetoothEvent installing = next(events.bluetooth);
            assertSame(product, installing.product);
            assertEquals(CommunicationData.CommunicationMode.I, product.communicationData.communicationMode);
            // A known product keeps the name from its first sighting; only the mode letter at the
            // end of the later name is used.
            assertEquals("BLAG12", product.generalData.getName());
            assertEquals(1, product.generalData.getRssi());

            // A product in DFU is known by its address and type from its name; its first sighting
            // only lists it.
            advertise(scanner, "AA:BB:CC:DD:EE:02", -50, advertisement("DFU-LRAG", BleUUID.UUID_SECURED_DFU, null));
            // The DFU product is looked up by address because no event is sent for it.
            Product dfu = DataManager.getInstance().getDeviceWithAddress("AA:BB:CC:DD:EE:02");
            assertEquals(102, dfu.manufacturerData.getType());
            assertEquals(CommunicationData.CommunicationMode.DFU, dfu.communicationData.communicationMode);

            // Foreign and nameless advertisements are dropped.
            advertise(scanner, "AA:BB:CC:DD:EE:03", -50, advertisement("OTHER1N", UUID.randomUUID(), SERIAL));
            advertise(scanner, "AA:BB:CC:DD:EE:04", -50, advertisement(null, blag, SERIAL));
            advertise(scanner, "AA:BB:CC:DD:EE:05", -50, advertisement("DFU-UNKNOWN", BleUUID.UUID_WELMEVIO_DFU, null));
            // Two products are listed, the BLAG12 product and the DFU one; none of the three
            // dropped advertisements adds an entry.
            assertEquals(2, DataManager.getInstance().getNearbyBluetoothDevicesList().size());
            // No event within 200 ms shows that neither the DFU sighting nor the dropped
            // advertisements produced one.
            assertNull(events.bluetooth.poll(200, TimeUnit.MILLISECONDS));
        }
    }

    @Test
    public void adapterOffAndOn() throws Exception {
        UUID blis = new BleUUID(App.getInstance().getClientID()).getServiceUUID(34);
        // The adapter turns off while the scan's start waits its turn: no scan then, and one when
        // it is back on.
        Field field = BLE_Scanner.class.getDeclaredField("handler");
        field.setAccessible(true);
        CountDownLatch hold = new CountDownLatch(1);
        ((Handler) field.get(BLE_Scanner.getInstance())).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        BLE_Scanner.getInstance().startBLEScanDevices();
        // BLE scanning is also made unavailable while the adapter is off, so only the adapter
        // being on would let the held start go ahead.
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        shadowOf(adapter).setEnabled(false);
        hold.countDown();
        // Gives the released start time to run and find the adapter off before it is turned back
        // on.
        Thread.sleep(100);
        shadowOf(adapter).setEnabled(true);
        try (Events events = new Events()) {
            ShadowBluetoothLeScanner scanner = startedScanner();
            advertise(scanner, "AA:BB:CC:DD:EE:01", -65, advertisement("BLIS1N", blis, SERIAL));
            Product product = next(events.bluetooth).product;
            // The product is saved so that it is also among the known products when the adapter
            // goes off.
            DataManager.getInstance().saveProduct(product);

            App.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
            // Idling the main looper delivers the broadcast to the app's receiver before the event
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // Adapter off yields event type 3, takes the Bluetooth link off the saved product and
            // empties the nearby list.
            assertEquals(3, next(events.bluetooth).type);
            assertFalse(product.communicationData.isByBluetooth());
            assertTrue(DataManager.getInstance().getNearbyBluetoothDevicesList().isEmpty());

            App.getInstance().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(Looper.getMainLooper()).idle();
            // Adapter on yields event type 2.
            assertEquals(2, next(events.bluetooth).type);
        }
    }

    @Test
    public void advertisementParsing() {
        UUID service = UUID.fromString("01020304-0506-0708-090a-0b0c0d0e0f10");
        byte[] record = advertisement("Name", service, SERIAL);
        assertEquals("Name", BLEUtilitaires.getWholeName(record));
        assertEquals(service, BLEUtilitaires.extractUuid(record));
        assertEquals(1, BLEUtilitaires.extractManufacturerDataBytes(record).size());
        // The manufacturer bytes come back with the two company identifier bytes in front, so
        // there are twelve of them.
        assertEquals(SERIAL.length + 2, BLEUtilitaires.extractManufacturerDataBytes(record).get(0).length);

        // A 16-bit service UUID is on the Bluetooth base UUID.
        byte[] short16 = {3, 0x03, 0x59, (byte) 0xFE};
        assertEquals(BleUUID.UUID_SECURED_DFU, BLEUtilitaires.extractUuid(short16));
        // There is no name block, so the name is null.
        assertNull(BLEUtilitaires.getWholeName(short16));

        // A block that runs past the end is not read; neither is anything after a zero length.
        byte[] truncated = {2, 0x01, 0x06, 9, 0x09, 'A', 'B'};
        assertNull(BLEUtilitaires.getWholeName(truncated));
        // A zero length ends parsing at once, so the UUID block after it is ignored and the
        // all-zero UUID comes back; an empty array yields no manufacturer data.
        assertEquals(new UUID(0, 0), BLEUtilitaires.extractUuid(new byte[] {0, 3, 0x03, 0x59, (byte) 0xFE}));
        assertTrue(BLEUtilitaires.extractManufacturerDataBytes(new byte[0]).isEmpty());
    }
}
