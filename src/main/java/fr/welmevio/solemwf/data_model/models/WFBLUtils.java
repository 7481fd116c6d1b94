/*
 * Static helpers for the device code, with no fields and no shared state, so calls need no order.
 * The type methods convert between product labels, numeric type codes and serial-number prefixes.
 * The Bundle builders package an action result for an intent handler. The rest checks Wi-Fi,
 * parses and formats GMT timestamps, and does byte and bit conversions. Each date method builds
 * its own formatter, so no formatter state is shared between calls.
 */
package fr.welmevio.solemwf.data_model.models;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import fr.welmevio.solemwf.data_model.products.Product;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WFBLUtils {
    //region Types
    public static int DonneTypeFromLibelle(String libelle) { // En fonction de la chaine retourner le type numérique associé à l'appareil
        // Matches the label exactly and case-sensitively, so libelle must not be null because
        // equals is called on it. A pair of codes such as 5 and 13 both give "LR-MB" in
        // DonneLibelleManufacturerType, but this method returns only the first one, 5. Some labels
        // that DonneLibelleManufacturerType can return, such as "LR-PR" or "LR-BST-4G", have no
        // branch here and give 0.
        int type;
        if(libelle.equals("WF-MB")) {type=1;}
        else if(libelle.equals("LR-MB")) {type=5;}
        else if(libelle.equals("LR-BST-25")) {type=8;}
        else if(libelle.equals("LR-BST-Autonome")) {type=15;}
        else if(libelle.equals("LR-FL")) {type=117;}
        else if(libelle.equals("LR-MS")) {type=116;}
        else if(libelle.equals("WF-IS")) {type=18;}
        else if(libelle.equals("WF-OL")) {type=67;}
        else if(libelle.equals("WF-IP")) {type=242;}
        else if(libelle.equals("LR-IP")) {type=230;}
        else if(libelle.equals("BL-NR")) {type=82;}
        else if(libelle.equals("BL-IP")) {type=226;}
        else if(libelle.equals("BL-IP2")) {type=4066;}
        else if(libelle.equals("BL-IS")) {type=34;}
        else if(libelle.equals("BL-OL")) {type=66;}
        else if(libelle.equals("BL-AG")) {type=98;}
        else if(libelle.equals("SMART-IS")) {type=162;}
        else if(libelle.equals("JORO")) {type=178;}
        else if(libelle.equals("LR-IP-FL")) {type=214;}
        else if(libelle.equals("LR-IS")) {type=38;}
        else if(libelle.equals("TAGGY")) {type=254;}
        else if(libelle.equals("LR-MB-10")) {type=16;}
        else if(libelle.equals("LR-MB-30")) {type=19;}
        else if(libelle.equals("LR-IP-WAN")) {type=26;}
        else if(libelle.equals("LR-AG")) {type=102;}
        else if(libelle.equals("LR-OL")) {type=71;}
        else if(libelle.equals("LR-PM")) {type=31;}
        else { type=0; }
        // 0 is the result for any unmatched label.
        return type;
    }// en fonction de la chaine retourner le type numérique associé à l'appareil

    // Type
    public static ArrayList<Product.ProductCategory> getAvailableProductCategories() {
        // A new list is built on every call in a fixed order, so a caller can change its copy
        // without affecting later calls.
        ArrayList<Product.ProductCategory> res = new ArrayList<>();
        res.add(Product.ProductCategory.agriculturalStation);
        res.add(Product.ProductCategory.connectedProbes);
        res.add(Product.ProductCategory.joro);
        res.add(Product.ProductCategory.smartis);
        res.add(Product.ProductCategory.blip);
        res.add(Product.ProductCategory.blag);
        res.add(Product.ProductCategory.blnr);
        res.add(Product.ProductCategory.blis);
        res.add(Product.ProductCategory.blol);
        res.add(Product.ProductCategory.lrmb);
        res.add(Product.ProductCategory.lrmb10);
        res.add(Product.ProductCategory.lrmb30);
        res.add(Product.ProductCategory.bst);
        res.add(Product.ProductCategory.bstReact);
        res.add(Product.ProductCategory.lrip);
        res.add(Product.ProductCategory.lrfl);
        res.add(Product.ProductCategory.lripfl);
        res.add(Product.ProductCategory.lris);
        res.add(Product.ProductCategory.lrms);
        res.add(Product.ProductCategory.wfip);
        res.add(Product.ProductCategory.wfmb);
        res.add(Product.ProductCategory.wfis);
        res.add(Product.ProductCategory.wfol);
        res.add(Product.ProductCategory.lripwan);
        res.add(Product.ProductCategory.lrag);
        res.add(Product.ProductCategory.lrol);
        res.add(Product.ProductCategory.taggy);
        res.add(Product.ProductCategory.lrpr);
        res.add(Product.ProductCategory.lrpm);
        return res;
    }

    /**
     * Most products add two codes with one addAll, so this list is longer than the category list
     * and its positions do not line up with it. Both codes of a pair give the same label in
     * DonneLibelleManufacturerType, for example 230 and 238 both give "LR-IP".
     */
    public static ArrayList<Integer> getAvailableProductTypes() {
        ArrayList<Integer> res = new ArrayList<>();
        res.add(3854); // agriculturalStation
        res.add(178); // joro
        res.add(162); // smartis
        res.add(254); // taggy
        res.add(226); // blip
        res.add(98); // blag
        res.add(82); // blnr
        res.add(34); // blis
        res.add(66); // blol
        res.addAll(Arrays.asList(5, 13)); // lrmb
        res.addAll(Arrays.asList(16, 17)); // lrmb10
        res.addAll(Arrays.asList(19, 20)); // lrmb30
        res.addAll(Arrays.asList(8, 36)); // bst
        res.addAll(Arrays.asList(230, 238)); // lrip
        res.addAll(Arrays.asList(117, 126)); // lrfl
        res.addAll(Arrays.asList(214, 222)); // lripfl
        res.addAll(Arrays.asList(38, 46)); // lris
        res.addAll(Arrays.asList(116, 124)); // lrms
        res.addAll(Arrays.asList(242, 250)); // wfip
        res.addAll(Arrays.asList(1, 9)); // wfmb
        res.add(18); // wfis
        res.add(67); // wfol
        res.add(26); // lripwan
        res.addAll(Arrays.asList(102, 110)); // lrag
        res.addAll(Arrays.asList(71, 79)); // lrol
        res.addAll(Arrays.asList(37, 39)); // bst 4g
        res.addAll(Arrays.asList(40, 41)); // bst-react 4g
        res.addAll(Arrays.asList(35, 12)); // bst-react
        return res;
    }

    /**
     * Takes the first two characters of the serial number as a hex byte and returns it only if it
     * is a known type code, else 0. For example "E2…" gives 0xE2 = 226, which is listed, so 226 is
     * returned. "FF…" gives 255, which is not listed, so the result is 0.
     */
    public static int getTypeFromSerialNumber(String serialNumber) {
        int type = 0;
        if (serialNumber != null && !serialNumber.isEmpty()) {
            // Two hex digits limit the value to 0..255, so codes above that, such as 4066, cannot
            // come from a serial number. A one-character string makes substring throw, and non-hex
            // characters make parseInt throw.
            String hex = serialNumber.substring(0, 2);
            int value = Integer.parseInt(hex, 16);

            // Listed values fall through to one shared assignment. Any value not listed leaves
            // type at its starting 0.
            switch (value) {
                case 1:
                case 9:
                case 5:
                case 13:
                case 8:
                case 36:
                case 12:
                case 35:
                case 34:
                case 66:
                case 32:
                case 31:
                case 37:
                case 38:
                case 40:
                case 39:
                case 41:
                case 71:
                case 79:
                case 117:
                case 126:
                case 18:
                case 67:
                case 116:
                case 124:
                case 242:
                case 250:
                case 230:
                case 238:
                case 26:
                case 82:
                case 226:
                case 17:
                case 16:
                case 98:
                case 15:
                case 14:
                case 102:
                case 110:
                case 162:
                case 214:
                case 222:
                case 254:
                case 178:
                case 46:
                case 19:
                case 20:
                case 29:
                case 30:
                    type = value;
                    break;
            }
        }
        return type;
    }
    //endregion Types

    //region Tools
    public static int getWFNbOutFromMSN(String modelSN) {
        // Reads the characters at index 2 and 3 as a decimal number, so "xx04…" gives 4. modelSN
        // needs at least four characters there, or substring throws.
        return Integer.parseInt(modelSN.substring(2, 4));
    }// donne le nombre de sortie d'un wildfox
    //endregion Tools

    //region Bundle Notifications
    public static Bundle BundleNotification(int urlAction, boolean fonction, int resultat, int parametre, String msn){
        // The keys are shared with the receiver of the notification, which must read the same key
        // strings.
        Bundle bundle = new Bundle(4);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.urlaction",  urlAction);
        bundle.putBoolean("fr.welmevio.wfblbases.cteswfbl.fonction",  fonction);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.resultat",  resultat);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.parametre",  parametre);
        // A null serial number is stored as "", so a reader of this key gets an empty string
        // instead of null.
        if (msn != null) {
            bundle.putString("fr.welmevio.wfblbases.cteswfbl.msn",  msn);
        } else {
            bundle.putString("fr.welmevio.wfblbases.cteswfbl.msn",  "");
        }
        return bundle;
    }// construction d'un bundle pour le gestionnaire d'intent avec retour du Numero de série

    /**
     * Same four entries as the serial-number overload, but it adds the Bluetooth device as a
     * Parcelable under its own key and puts no serial-number key.
     */
    public static Bundle BundleNotification(int urlAction, boolean fonction, int resultat, int parametre, BluetoothDevice device){
        Bundle bundle = new Bundle(4);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.urlaction",  urlAction);
        bundle.putBoolean("fr.welmevio.wfblbases.cteswfbl.fonction",  fonction);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.resultat",  resultat);
        bundle.putInt("fr.welmevio.wfblbases.cteswfbl.parametre",  parametre);
        bundle.putParcelable("fr.welmevio.wfblbases.cteswfbl.bledevice", device);
        return bundle;
    }// construction d'un bundle pour le gestionnaire d'intent avec retour de l'appareil bluetooth
    //endregion Bundle Notifications

    // Bluetooth et Wifi
    public static boolean isWifiConnected(Context context) {
        // The Context is only used to reach the system connectivity service. The result is the
        // connected state of the Wi-Fi network info, whatever other networks are up.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }// retourne vrai si le wifi est connecté

    //Time and date
    public static long getDateMillis(String dateString) {
        // Literal 'Z' is matched as text, and setting GMT makes the fields count as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        try {
            date = simpleDateFormat.parse(dateString);

        } catch (ParseException e) {
            // Format de secours yyyy-MM-dd'T'HH:mm:ss'Z' sans les millièmes
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Used only when the first pattern fails, for strings that have no fractional seconds.
            simpleDateFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
            date = new Date();
            try {
                date = simpleDateFormat2.parse(dateString);
            } catch (ParseException e3) {
                // 0 is returned when neither pattern matches.
                return 0;
            }
        }
        // A Date holds an instant, so getTime gives milliseconds since the epoch whichever pattern
        // succeeded.
        return date.getTime();
    }// donne la date en millisecondes à partir d'un format GMT yyyy-MM-dd'T'HH:mm:ss.SSS'Z'

    public static String getTimeRepresentation() {
        // Output uses the same pattern as the first parser in getDateMillis, so getDateMillis can
        // read it back, to the millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(Calendar.getInstance().getTime());
    }// donne la date du moment au format GMT yyyy-MM-dd'T'HH:mm:ss.SSS'Z'

    public static String getTimeRepresentation(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The Calendar only turns the timestamp into a Date. The zone shown comes from the
        // formatter, which is set to GMT.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        return sdf.format(cal.getTime());
    }// donne la date timestamp au format GMT yyyy-MM-dd'T'HH:mm:ss.SSS'Z'

    public static String getRepresentation(long timestamp) {
        // The GMT zone on the calendar does not change the instant passed to the formatter.
        Calendar cal = Calendar.getInstance();
        // attention toujours en GMT
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(timestamp);
        // Date in medium style and time in short style, in the device's locale.
        DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        // The formatter's default zone decides the shown time, so the text is in the device's
        // local time, not GMT.
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }// donne la date formatée à partir d'un timestamp en millisecondes
    //endregion Time and date

    //region Tools
    public static int ByteValue(byte v) {
        // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives 255.
        return v & 0xFF;
    }

    public static String DonneLibelleManufacturerType(int type){ // donne le libellé en fonction du type numérique
        // "" is returned for any code not listed. Several codes share one label, such as 8 and 36
        // for "LR-BST-25".
        String libelle = "";
        switch (type){
            case 98: libelle="BL-AG"; break;
            case 178: libelle="JORO"; break;
            case 162: libelle="SMART-IS"; break;
            case 226: libelle="BL-IP"; break;
            case 4066: libelle="BL-IP2"; break;
            case 34: libelle="BL-IS"; break;
            case 66: libelle="BL-OL"; break;
            case 254: libelle="TAGGY"; break;
            case 82: libelle="BL-NR"; break;
            case 230: libelle="LR-IP"; break;
            case 238: libelle="LR-IP"; break;
            case 242: libelle="WF-IP"; break;
            case 250: libelle="WF-IP"; break;
            case 18: libelle="WF-IS"; break;
            case 126: libelle="LR-FL"; break;
            case 116: libelle="LR-MS"; break;
            case 124: libelle="LR-MS"; break;
            case 1: libelle="WF-MB"; break;
            case 9: libelle="WF-MB"; break;
            case 5: libelle="LR-MB"; break;
            case 13: libelle="LR-MB"; break;
            case 16: libelle="LR-MB-10"; break;
            case 17: libelle="LR-MB-10"; break;
            case 8: libelle="LR-BST-25"; break;
            case 35: libelle="LR-BST-REACT"; break;
            case 36: libelle="LR-BST-25"; break;
            case 12: libelle="LR-BST-REACT"; break;
            case 37: libelle="LR-BST-4G"; break;
            case 39: libelle="LR-BST-4G"; break;
            case 40: libelle="LR-BST-REACT-4G"; break;
            case 41: libelle="LR-BST-REACT-4G"; break;
            case 14: libelle="LR-BST-Autonome"; break;
            case 15: libelle="LR-BST-Autonome"; break;
            case 19: libelle="LR-MB-30"; break;
            case 20: libelle="LR-MB-30"; break;
            case 102: libelle="LR-AG"; break;
            case 110: libelle="LR-AG"; break;
            case 26: libelle="LR-IP-WAN"; break;
            case 29: libelle="LR-PR"; break;
            case 30: libelle="LR-PR"; break;
            case 31: libelle="LR-PM"; break;
            case 32: libelle="LR-PM"; break;
            case 38: libelle="LR-IS"; break;
            case 46: libelle="LR-IS"; break;
            case 67: libelle="WF-OL"; break;
            case 71: libelle="LR-OL"; break;
            case 79: libelle="LR-OL"; break;
            case 117: libelle="LR-FL"; break;
            case 214: libelle="LR-IP-FL"; break;
            case 222: libelle="LR-IP-FL"; break;
        }
        return libelle;
    }//fin du case type manufacturer vers le libellé

    public static int Int2byte(byte valA, byte valB) {
        // The first byte is the high byte and the second the low byte, both masked so negatives do
        // not sign-extend. For example 0x01 and 0x2C give 256 + 44 = 300. The result is always
        // 0..65535.
        return (((valA & 0xff) << 8) + (valB & 0xff));
    }// donne la valeur en byte sur 16 bits. Byte de poids Fort et byte De poids faible

    /**
     * Reverses the order of the low seven bits into the high seven bits: bit 0 goes to bit 7, and
     * so on up to bit 6 going to bit 1. Bit 7 of the input is ignored, and bit 0 of the result is
     * never set.
     */
    public static byte week07to71(int value) {
        byte dest = 0;
        // Adding distinct powers of two never carries, so each addition acts like setting one bit.
        // Input 0x03 gives 0x80 + 0x40 = 0xC0, which is the byte -64.
        if ((value & 0x01) == 0x01) {
            dest = (byte)( dest + 0x80);
        }
        if ((value & 0x02) == 0x02) {
            dest = (byte)( dest + 0x40);
        }
        if ((value & 0x04) == 0x04) {
            dest = (byte)( dest+ 0x20);
        }
        if ((value & 0x08) == 0x08) {
            dest = (byte)( dest + 0x10);
        }
        if ((value & 0x10) == 0x10) {
            dest = (byte)( dest + 0x08);
        }
        if ((value & 0x20) == 0x20) {
            dest = (byte)( dest + 0x04);
        }
        if ((value & 0x40) == 0x40) {
            dest = (byte)( dest + 0x02);
        }
        // The byte may be negative when bit 7 is set. Passing it back as an int sign-extends it,
        // but week71to07 only tests the low eight bits.
        return dest;
    }

    /**
     * Inverse of week07to71: bit 7 goes to bit 0, down to bit 1 going to bit 6. Input bit 0 is
     * ignored, so the result is always 0..127.
     */
    public static byte week71to07(int value) {
        byte dest = 0;
        // Example: 0xC0 sets bits 7 and 6, giving 0x01 + 0x02 = 0x03, which undoes the week07to71
        // example. In general, week71to07(week07to71(v)) equals v & 0x7F.
        if ((value & 0x80) == 0x80) {
            dest = (byte)(dest + 0x01);
        }
        if ((value & 0x40) == 0x40) {
            dest = (byte)(dest + 0x02);
        }
        if ((value & 0x20) == 0x20) {
            dest = (byte)(dest + 0x04);
        }
        if ((value & 0x10) == 0x10) {
            dest = (byte)(dest + 0x08);
        }
        if ((value & 0x08) == 0x08) {
            dest = (byte)(dest + 0x10);
        }
        if ((value & 0x04) == 0x04) {
            dest = (byte)(dest + 0x20);
        }
        if ((value & 0x02) == 0x02) {
            dest = (byte)(dest + 0x40);
        }
        return dest;
    }
    //endregion Tools
}
