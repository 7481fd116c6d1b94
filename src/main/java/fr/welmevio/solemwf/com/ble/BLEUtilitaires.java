package fr.welmevio.solemwf.com.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth LE helpers: the adapter's state, and the fields of a raw advertisement (a run of
 * blocks: length, AD type, data).
 */
public class BLEUtilitaires {
    private static final int AD_COMPLETE_LOCAL_NAME = 0x09;
    private static final int AD_MANUFACTURER_SPECIFIC = 0xFF;

    public static boolean isBluetoothLEStarted(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
        return (adapter != null) && adapter.isEnabled();
    }

    /**
     * The blocks of the advertisement, each as {AD type, data...}; a block running past the end
     * stops the reading.
     */
    private static ArrayList<byte[]> blocks(byte[] scanRecord) {
        ArrayList<byte[]> blocks = new ArrayList<>();
        int position = 0;
        while ((scanRecord != null) && (position < scanRecord.length)) {
            int length = scanRecord[position] & 0xFF;
            if ((length == 0) || (position + length >= scanRecord.length)) break;
            blocks.add(Arrays.copyOfRange(scanRecord, position + 1, position + 1 + length));
            position += length + 1;
        }
        return blocks;
    }

    /**
     * The complete local name, or null when the advertisement has none.
     */
    public static String getWholeName(byte[] scanRecord) {
        for (byte[] block : blocks(scanRecord)) {
            if ((block[0] & 0xFF) == AD_COMPLETE_LOCAL_NAME) {
                return new String(block, 1, block.length - 1, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * The first service UUID (16, 32 or 128 bits), or new UUID(0, 0) when there is none.
     */
    public static UUID extractUuid(byte[] scanRecord) {
        for (byte[] block : blocks(scanRecord)) {
            int type = block[0] & 0xFF;
            ByteBuffer data = ByteBuffer.wrap(block, 1, block.length - 1).order(ByteOrder.LITTLE_ENDIAN);
            if (((type == 0x02) || (type == 0x03)) && (block.length >= 3)) {
                return new UUID(0x0000000000001000L | ((long) (data.getShort() & 0xFFFF) << 32), 0x800000805F9B34FBL);
            } else if (((type == 0x04) || (type == 0x05)) && (block.length >= 5)) {
                return new UUID(0x0000000000001000L | ((data.getInt() & 0xFFFFFFFFL) << 32), 0x800000805F9B34FBL);
            } else if (((type == 0x06) || (type == 0x07)) && (block.length >= 17)) {
                long least = data.getLong();
                long most = data.getLong();
                return new UUID(most, least);
            }
        }
        return new UUID(0, 0);
    }

    /**
     * The data of each manufacturer specific block, its company id (2 bytes) first.
     */
    public static ArrayList<byte[]> extractManufacturerDataBytes(byte[] scanRecord) {
        ArrayList<byte[]> result = new ArrayList<>();
        for (byte[] block : blocks(scanRecord)) {
            if ((block[0] & 0xFF) == AD_MANUFACTURER_SPECIFIC) {
                result.add(Arrays.copyOfRange(block, 1, block.length));
            }
        }
        return result;
    }
}
