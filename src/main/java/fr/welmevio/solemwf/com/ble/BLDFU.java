package fr.welmevio.solemwf.com.ble;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Firmware updates over Bluetooth. The versions file, in the app's files, lists the firmware
 * available for each product type, one "type;major.minor.build" per line.
 */
public class BLDFU {
    /**
     * The newest version listed for that type, or null when the file lists none or is missing.
     */
    public static String donneVersions(Context context, int type, String versionsFile) {
        String newest = null;
        int[] newestParts = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(context.getFilesDir(), versionsFile)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(";");
                if ((fields.length != 2) || !fields[0].trim().equals(String.valueOf(type))) continue;
                String[] numbers = fields[1].trim().split("\\.");
                if (numbers.length != 3) continue;
                try {
                    int[] parts = {Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2])};
                    if ((newestParts == null) || (parts[0] > newestParts[0])
                            || ((parts[0] == newestParts[0]) && (parts[1] > newestParts[1]))
                            || ((parts[0] == newestParts[0]) && (parts[1] == newestParts[1]) && (parts[2] > newestParts[2]))) {
                        newestParts = parts;
                        newest = fields[1].trim();
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (IOException e) {
        }
        return newest;
    }
}
