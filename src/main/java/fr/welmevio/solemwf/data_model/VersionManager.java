/*
 * Decides from a product's manufacturer data whether a firmware update is mandatory or available.
 * isUpdateAvailable sends demo products to false, Bluetooth products to isBleUpdateAvailable and
 * all others to isWfUpdateAvailable. isBleUpdateAvailable compares the device version with a
 * version string from BLDFU. isWfUpdateAvailable compares it with a fixed triple from
 * getWFVersionAvailableForType. Versions are ordered by major, then minor, then build, and each
 * check that reads manufacturer data catches any exception and answers false.
 */
package fr.welmevio.solemwf.data_model;

import android.content.Context;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.ble.BLDFU;
import fr.welmevio.solemwf.data_model.products.Product;

public class VersionManager {


    // Bluetooth products always require the update; WiFi products only for known old firmware versions
    public static boolean isUpdateObligatory(Context context, Product product) {
        if (product.isBluetooth()) return true;

        // Starts false, so a type code not listed below, or any exception while reading
        // manufacturer data, yields false.
        boolean update = false;
        try {
            // Type 82 is obligatory for any major below 1, or for major 1 with minor up to 1; for
            // example 1.1 gives true and 1.2 gives false.
            if (product.manufacturerData.getType() == 82){
                if (product.manufacturerData.getMajorVSoft() < 1 || (product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() <= 1)) {
                    update = true;
                }
            } else if (product.manufacturerData.getType() == 18){
                // Type 18 splits on output count: with six or fewer outputs, 1.12 and 1.13 are
                // also flagged, while more than six outputs only checks the 4.x rule.
                if (product.manufacturerData.getNbOut() <= 6) {
                    // The shared 4.x rule flags every 4.x below 4.2.5: 4.1.9 and 4.2.4 give true,
                    // while 4.2.5 and 4.3.0 give false.
                    if (((product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() == 12)) ||
                            (product.manufacturerData.getMajorVSoft() == 1) && (product.manufacturerData.getMinorVSoft() == 13) ||
                            (product.manufacturerData.getMajorVSoft() == 4 && (product.manufacturerData.getMinorVSoft() < 2 || (product.manufacturerData.getMinorVSoft() == 2 && product.manufacturerData.getBuildVSoft() < 5)))) {
                        update = true;
                    }
                }
                else {
                    if (((product.manufacturerData.getMajorVSoft() == 4 && (product.manufacturerData.getMinorVSoft() < 2 || (product.manufacturerData.getMinorVSoft() == 2 && product.manufacturerData.getBuildVSoft() < 5))))) {
                        update = true;
                    }
                }
            } else if (product.manufacturerData.getType() == 67){
                // Type 67 flags 1.13, 1.14 and 4.x below 4.2.5; types 1 and 9 below flag 1.17 and
                // the same 4.x range.
                if ((product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() == 13) ||
                        (product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() == 14) ||
                        (product.manufacturerData.getMajorVSoft() == 4 && (product.manufacturerData.getMinorVSoft() < 2 || (product.manufacturerData.getMinorVSoft() == 2 && product.manufacturerData.getBuildVSoft() < 5)))) {
                    update = true;
                }
            } else if (product.manufacturerData.getType() == 1){
                if ((product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() == 17) ||
                        (product.manufacturerData.getMajorVSoft() == 4 && (product.manufacturerData.getMinorVSoft() < 2 || (product.manufacturerData.getMinorVSoft() == 2 && product.manufacturerData.getBuildVSoft() < 5)))) {
                    update = true;
                }
            } else if (product.manufacturerData.getType() == 9) {
                if ((product.manufacturerData.getMajorVSoft() == 1 && product.manufacturerData.getMinorVSoft() == 17) ||
                        (product.manufacturerData.getMajorVSoft() == 4 && (product.manufacturerData.getMinorVSoft() < 2 || (product.manufacturerData.getMinorVSoft() == 2 && product.manufacturerData.getBuildVSoft() < 5)))) {
                    update = true;
                }
            }
        } catch (Exception e) {

        }

        return update;
    }

    public static boolean isUpdateAvailable(Context context, Product product, String wf_shared_versions_file) {
        // Demo is checked before the transport, so a demo Bluetooth product also reports no
        // update.
        if (product.isDemo()) {
            return false;
        }else if (product.isBluetooth()) {
            return isBleUpdateAvailable(context, product, wf_shared_versions_file);
        }
        else {
            return isWfUpdateAvailable(context, product);
        }
    }

    public static boolean isBleUpdateAvailable(Context context, Product product, String wf_shared_versions_file) {

        // Type codes in this list always fall through to false; only other Bluetooth types are
        // compared with the BLDFU version.
        if (product.manufacturerData.getType() != 5 &&
            product.manufacturerData.getType() != 13 &&
            product.manufacturerData.getType() != 8 &&
            product.manufacturerData.getType() != 36 &&
            product.manufacturerData.getType() != 15 &&
            product.manufacturerData.getType() != 14 &&
            product.manufacturerData.getType() != 162 &&
            product.manufacturerData.getType() != 254 &&
            product.manufacturerData.getType() != 16 &&
            product.manufacturerData.getType() != 17 &&
            product.manufacturerData.getType() != 19 &&
            product.manufacturerData.getType() != 20 &&
            product.manufacturerData.getType() != 37 &&
            product.manufacturerData.getType() != 39 &&
            product.manufacturerData.getType() != 40 &&
            product.manufacturerData.getType() != 41 &&
            product.manufacturerData.getType() != 35 &&
            product.manufacturerData.getType() != 12) {

                try {
                    // Expects a dotted major.minor.build string; a null result, fewer than three
                    // parts or a non-numeric part throws, which is caught and gives false.
                    String maxVersions = BLDFU.donneVersions(context,product.manufacturerData.getType(), wf_shared_versions_file);
                    String[] parts = maxVersions.split("\\.");
                    int maxMajor = Integer.valueOf(parts[0]);
                    int maxMinor = Integer.valueOf(parts[1]);
                    int maxBuild = Integer.valueOf(parts[2]);

                    // Versions with a part >= 90 are special builds: any difference means an update is available
                    if (product.manufacturerData.getMajorVSoft() >= 90 || product.manufacturerData.getMinorVSoft() >= 90 || product.manufacturerData.getBuildVSoft() >= 90) {
                        // For special builds the test is equality only, so device 1.90.0 against
                        // 1.2.3 reports an update even though it is numerically higher.
                        if ((product.manufacturerData.getMajorVSoft() != maxMajor) || (product.manufacturerData.getMinorVSoft() != maxMinor) || (product.manufacturerData.getBuildVSoft() != maxBuild)) {
                            return true;
                        }
                    } else if ((product.manufacturerData.getMajorVSoft() < maxMajor) || ((product.manufacturerData.getMajorVSoft() == maxMajor) && (product.manufacturerData.getMinorVSoft() < maxMinor)) || ((product.manufacturerData.getMajorVSoft() == maxMajor) && (product.manufacturerData.getMinorVSoft() == maxMinor) && (product.manufacturerData.getBuildVSoft() < maxBuild))) {
                        // The ordinary case is a strict major, minor, build comparison: device
                        // 2.1.9 against 2.2.0 is older on minor and returns true, while equal or
                        // newer versions fall through to false.
                        return true;
                    }
                } catch (Exception e) {

                }

        }
        return false;
    }

    private static boolean isWfUpdateAvailable(Context context, Product product) {
        boolean ret = false;
        try {
            // Stays null when the type is not listed or the device is below the per-type minimum,
            // which makes the method return false.
            int[] wfVersion = null;

            // Type 18 with more than six outputs always looks up a target; with six or fewer, only
            // from 1.12 upward, so older firmware gets no target here.
            if (product.manufacturerData.getType() == 18) {
                if (product.manufacturerData.getNbOut() > 6) {
                    wfVersion = getWFVersionAvailableForType(context, product.manufacturerData.getType(), product.manufacturerData.getNbOut());
                }
                else {
                    if (((product.manufacturerData.getMajorVSoft() == 1) && (product.manufacturerData.getMinorVSoft() >= 12)) ||
                            (product.manufacturerData.getMajorVSoft() > 1)) {
                        wfVersion = getWFVersionAvailableForType(context, product.manufacturerData.getType(), product.manufacturerData.getNbOut());
                    }
                }
            }
            else if (product.manufacturerData.getType() == 67) {
                // Types 67, 1 and 9 likewise need at least 1.13, 1.17 and 1.17 respectively before
                // a target is looked up.
                if (((product.manufacturerData.getMajorVSoft() == 1) && (product.manufacturerData.getMinorVSoft() >= 13)) ||
                        (product.manufacturerData.getMajorVSoft() > 1)) {
                    wfVersion = getWFVersionAvailableForType(context, product.manufacturerData.getType(), product.manufacturerData.getNbOut());
                }
            }
            else if (product.manufacturerData.getType() == 1) {
                if (((product.manufacturerData.getMajorVSoft() == 1) && (product.manufacturerData.getMinorVSoft() >= 17)) ||
                        (product.manufacturerData.getMajorVSoft() > 1)) {
                    wfVersion = getWFVersionAvailableForType(context, product.manufacturerData.getType(), product.manufacturerData.getNbOut());
                }
            }
            else if (product.manufacturerData.getType() == 9) {
                if (((product.manufacturerData.getMajorVSoft() == 1) && (product.manufacturerData.getMinorVSoft() >= 17)) ||
                        (product.manufacturerData.getMajorVSoft() > 1)) {
                    wfVersion = getWFVersionAvailableForType(context, product.manufacturerData.getType(), product.manufacturerData.getNbOut());
                }
            }

            // Uses the same major, minor, build ordering as the Bluetooth check: device 4.2.4
            // against target 4.2.5 differs only on build and gives true.
            if (wfVersion != null && (
                    ((product.manufacturerData.getMajorVSoft() < wfVersion[0])) ||
                    ((product.manufacturerData.getMajorVSoft() == wfVersion[0]) && (product.manufacturerData.getMinorVSoft() < wfVersion[1])) ||
                    ((product.manufacturerData.getMajorVSoft() == wfVersion[0]) && (product.manufacturerData.getMinorVSoft() == wfVersion[1]) && (product.manufacturerData.getBuildVSoft() < wfVersion[2]))
                    )) {
                ret = true;
            }
        } catch (Exception e) {

        }

        return ret;
    }

    public static boolean mustAskForUpdate(Context context, Product product, String wf_shared_versions_file) {
        // Answers true for every product; none of the arguments are read.
        return true;
    }

    /**
     * Returns the version bundled with the app for the given type as major, minor, build, or null
     * for any type not listed.
     */
    public static int[] getWFVersionAvailableForType(Context context, int prodType, int nbOut) {
        if (prodType == 18) {
            if (nbOut <= 6) {
                // A triple is returned only when the raw resource's entry name is non-empty; nbOut
                // matters only for type 18, where it picks between two resources at the six-output
                // boundary.
                if (!context.getResources().getResourceEntryName(R.raw.wf_is_4_2_5_app1).isEmpty()) {
                    return new int[] {4, 2, 5};
                }
            } else {
                if (!context.getResources().getResourceEntryName(R.raw.wf_is_912_4_2_5_app1).isEmpty()) {
                    return new int[] {4, 2, 5};
                }
            }
        }
        else if (prodType == 67) {
            if (!context.getResources().getResourceEntryName(R.raw.wf_ol_4_2_5_app1).isEmpty()) {
                return new int[] {4, 2, 5};
            }
        }
        else if (prodType == 1) {
            if (!context.getResources().getResourceEntryName(R.raw.wf_mb_4_2_6_eu_app1).isEmpty()) {
                return new int[] {4, 2, 6};
            }
        }
        else if (prodType == 9) {
            if (!context.getResources().getResourceEntryName(R.raw.wf_mb_4_2_6_us_app1).isEmpty()) {
                return new int[] {4, 2, 6};
            }
        }
        return null;
    }
}
