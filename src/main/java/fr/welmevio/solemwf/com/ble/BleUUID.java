package fr.welmevio.solemwf.com.ble;

import java.util.UUID;

/**
 * Bluetooth service UUIDs: one per client and product type, and the two firmware update services.
 */
public class BleUUID {
    /** The legacy DFU service. */
    public static final UUID UUID_WELMEVIO_DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    /** The secure DFU service (16-bit 0xFE59). */
    public static final UUID UUID_SECURED_DFU = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");

    private final long mClient;

    public BleUUID(String clientID) {
        long client;
        try {
            client = Long.parseLong(clientID, 16);
        } catch (NumberFormatException e) {
            client = clientID.hashCode();
        }
        mClient = client & 0xFFFFFFFFL;
    }

    /**
     * The client's number in the first 32 bits, the product type in the next 16.
     */
    public UUID getServiceUUID(int type) {
        return new UUID((mClient << 32) | ((type & 0xFFFFL) << 16) | 0x4000L, 0x8000574D45564F00L);
    }
}
