/*
 * Models a product whose kind is decided, on each query, by matching the label that
 * WFBLUtils.DonneLibelleManufacturerType gives for its manufacturer type. The constructor sets
 * output and input counts from that kind, then buildSections creates only the sections the kind
 * uses; the others stay null. jsonEncode writes the four common sections plus each non-null
 * optional one. jsonDecode reads the manufacturer data first and rebuilds the sections before
 * filling them, so the counts in the JSON decide their sizes. The manual command methods build a
 * command object and post it through URLManual.
 */
package fr.welmevio.solemwf.data_model.products;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.http.traitements.ManualAgriculturalCommand;
import fr.welmevio.solemwf.com.http.traitements.ManualMasterValveCommand;
import fr.welmevio.solemwf.com.http.traitements.URLManual;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.models.AgriculturalData;
import fr.welmevio.solemwf.data_model.models.AgriculturalStatusData;
import fr.welmevio.solemwf.data_model.models.CommunicationData;
import fr.welmevio.solemwf.data_model.models.GeneralData;
import fr.welmevio.solemwf.data_model.models.InputsData;
import fr.welmevio.solemwf.data_model.models.InstallationData;
import fr.welmevio.solemwf.data_model.models.IrrigationData;
import fr.welmevio.solemwf.data_model.models.IrrigationStation;
import fr.welmevio.solemwf.data_model.models.LightingData;
import fr.welmevio.solemwf.data_model.models.LightingStatusData;
import fr.welmevio.solemwf.data_model.models.ManufacturerData;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the maker. Its kind comes from its manufacturer type, read through its label
 * (WFBLUtils.DonneLibelleManufacturerType); a section is null where the kind has none.
 */
public class Product {

    /**
     * Each constant lists the manufacturer type codes it covers. Some codes appear under more than
     * one constant: 116 is in both connectedProbes and lrms, and 117 in both connectedProbes and
     * lrfl. The kind checks below match labels, not these lists.
     */
    public enum ProductCategory {
        agriculturalStation(3854),
        connectedProbes(116, 124, 117, 126),
        joro(178),
        smartis(162),
        blip(226, 4066),
        blag(98),
        blnr(82),
        blis(34),
        blol(66),
        lrmb(5, 13),
        lrmb10(16, 17),
        lrmb30(19, 20),
        bst(8, 36, 37, 39),
        bstReact(35, 12, 40, 41),
        lrip(230, 238),
        lrfl(117, 126),
        lripfl(214, 222),
        lris(38, 46),
        lrms(116, 124),
        wfip(242, 250),
        wfmb(1, 9),
        wfis(18),
        wfol(67),
        lripwan(26),
        lrag(102, 110),
        lrol(71, 79),
        taggy(254),
        lrpr(29, 30),
        lrpm(31, 32);

        private final List<Integer> mTypes;

        /**
         * Arrays.asList gives a fixed-size list backed by the varargs array, so codes cannot be
         * added to or removed from it.
         */
        ProductCategory(Integer... types) {
            mTypes = Arrays.asList(types);
        }

        public List<Integer> getTypes() {
            return mTypes;
        }
    }

    /**
     * The first four sections are created for every product. The rest are null unless the kind
     * needs them, so callers must test them before use.
     */
    public ManufacturerData manufacturerData;
    public GeneralData generalData;
    public CommunicationData communicationData;
    public InstallationData installationData;
    public IrrigationData irrigationData;
    public AgriculturalData agriculturalData;
    public AgriculturalStatusData agriculturalStatusData;
    public LightingData lightingData;
    public LightingStatusData lightingStatusData;
    public InputsData inputsData;
    /**
     * One IrrigationStation per output, created only for watering, agricultural and master-valve
     * kinds.
     */
    public ArrayList<IrrigationStation> outputs;

    protected boolean mIsDemo;

    public Product(int type) {
        manufacturerData = new ManufacturerData(type);
        generalData = new GeneralData();
        communicationData = new CommunicationData();
        installationData = new InstallationData();
        String label = getLabel();
        // Lighting and agricultural kinds default to four outputs, watering and master-valve kinds
        // to one. Any "WF-" label starts at zero, because setSerialNumber derives its count from
        // the serial. A kind matched by neither branch keeps 0.
        if (isLightingProduct() || isAgricultural()) {
            manufacturerData.setNbOut(label.startsWith("WF-") ? 0 : 4);
        } else if (isWateringProduct() || isMasterValve()) {
            manufacturerData.setNbOut(label.startsWith("WF-") ? 0 : 1);
        }
        if (hasSensorInputs()) {
            // Only LR-MS gets two inputs; LR-FL and LR-IP-FL get one.
            manufacturerData.setNbIn(label.equals("LR-MS") ? 2 : 1);
        }
        // Must come after the counts, since the section sizes are read from manufacturerData.
        buildSections();
    }

    /**
     * Recomputed on each call, so every kind check follows the current type, which jsonDecode can
     * change.
     */
    private String getLabel() {
        return WFBLUtils.DonneLibelleManufacturerType(manufacturerData.getType());
    }

    /**
     * Makes the sections of the product's kind, sized by its output and input counts.
     */
    private void buildSections() {
        // Creates each section of the current kind afresh, so any values it held are lost.
        // jsonDecode relies on this by calling it before filling the sections.
        int nbOut = manufacturerData.getNbOut();
        if (isWateringProduct()) {
            irrigationData = new IrrigationData();
        }
        // A master valve (LR-PM) with one output gets one IrrigationStation plus agricultural data
        // and status sized 1, but no IrrigationData, since it is not a watering kind.
        if (isWateringProduct() || isAgricultural() || isMasterValve()) {
            outputs = new ArrayList<>();
            for (int i = 0; i < nbOut; i++) {
                outputs.add(new IrrigationStation());
            }
        }
        if (isAgricultural() || isMasterValve()) {
            agriculturalData = new AgriculturalData(nbOut);
            agriculturalStatusData = new AgriculturalStatusData(nbOut);
        }
        if (isLightingProduct()) {
            lightingData = new LightingData(nbOut);
            lightingStatusData = new LightingStatusData(nbOut);
        }
        if (hasSensorInputs()) {
            inputsData = new InputsData(manufacturerData.getNbIn());
        }
    }

    //region Kinds
    public boolean isWifi() {
        String label = getLabel();
        // LR-IP and LR-IP-FL count as WiFi and also as Bluetooth, because isBluetooth accepts
        // every "LR-" label. LR-IP-WAN is Bluetooth only here.
        return label.startsWith("WF-") || label.equals("LR-IP") || label.equals("LR-IP-FL");
    }

    public boolean isBluetooth() {
        String label = getLabel();
        return label.startsWith("BL-") || label.startsWith("LR-") || label.equals("SMART-IS") || label.equals("JORO") || label.equals("TAGGY");
    }

    /**
     * Bluetooth and radio, and WiFi too for the relays.
     */
    public boolean isHybridProduct() {
        return getLabel().startsWith("LR-");
    }

    /**
     * Static, so a bare type code can be classed before a Product exists.
     */
    public static boolean isRelayProduct(int type) {
        String label = WFBLUtils.DonneLibelleManufacturerType(type);
        return label.equals("LR-IP") || label.equals("LR-IP-FL") || label.equals("LR-IP-WAN");
    }

    /**
     * A radio product is reached through its parent relay (generalData.getParentSN()).
     */
    public boolean isRadioProduct() {
        // Every "LR-" label except the three relay labels, for example LR-MB or LR-OL.
        return getLabel().startsWith("LR-") && !isRelayProduct(manufacturerData.getType());
    }

    public boolean isLoRaWANProduct() {
        return getLabel().equals("LR-IP-WAN");
    }

    /**
     * Commands to these products go through the web platform.
     */
    public boolean isAsynchronouslyAccessed() {
        // LR-IP-WAN is a relay and so not a radio product, which is why it is added here on its
        // own.
        return isRadioProduct() || isLoRaWANProduct();
    }

    public boolean isDemo() {
        return mIsDemo;
    }

    public void setDemo(boolean demo) {
        mIsDemo = demo;
    }

    public boolean isWateringProduct() {
        String label = getLabel();
        // The startsWith tests take in variants: any label beginning "BL-IP", "LR-MB" or "LR-BST"
        // counts as watering.
        return label.equals("WF-MB") || label.equals("WF-IS") || label.equals("WF-IP") || label.equals("BL-IS")
                || label.startsWith("BL-IP") || label.equals("BL-NR") || label.equals("SMART-IS") || label.equals("JORO")
                || label.startsWith("LR-MB") || label.startsWith("LR-BST") || label.equals("LR-IS");
    }

    public boolean isLightingProduct() {
        String label = getLabel();
        return label.equals("WF-OL") || label.equals("BL-OL") || label.equals("LR-OL");
    }

    public boolean isAgricultural() {
        String label = getLabel();
        return label.equals("BL-AG") || label.equals("LR-AG");
    }

    public boolean isMasterValve() {
        return getLabel().equals("LR-PM");
    }

    /**
     * Consulted by both the constructor and buildSections, so the input count and the InputsData
     * array agree.
     */
    private boolean hasSensorInputs() {
        String label = getLabel();
        return label.equals("LR-FL") || label.equals("LR-MS") || label.equals("LR-IP-FL");
    }
    //endregion Kinds

    /**
     * Records the serial number; a WiFi product takes its output count from it, and a serial
     * that gives none leaves the count as it was.
     */
    public void setSerialNumber(String sn) {
        // For a WiFi label, the whole product is encoded, NbOut is replaced and the result decoded
        // back. buildSections then resizes the outputs and sections to the new count, and the
        // saved values refill them. If getWFNbOutFromMSN throws a runtime exception, nothing after
        // it runs and the old count stays. For other labels only the serial changes.
        manufacturerData.setSN(sn);
        if (getLabel().startsWith("WF-")) {
            try {
                int nbOut = WFBLUtils.getWFNbOutFromMSN(sn);
                JSONObject saved = jsonEncode();
                saved.getJSONObject("ManufacturerData").put("NbOut", nbOut);
                jsonDecode(saved);
            } catch (RuntimeException | JSONException e) {
            }
        }
    }

    /**
     * The name the product advertises until the user gives it one: its label and the end of its
     * serial number, or of its Bluetooth address.
     */
    public String getDefaultName(String packageName) {
        // The serial number is preferred. With an empty serial, the Bluetooth address without its
        // colons is used instead.
        String id = !manufacturerData.getSN().isEmpty() ? manufacturerData.getSN() : manufacturerData.getBleAddress().replace(":", "");
        // Keeps the last four characters at most: a serial ending in "3456" yields label-3456. If
        // both the serial and the address are empty, the label is returned alone.
        String end = id.length() > 4 ? id.substring(id.length() - 4) : id;
        return end.isEmpty() ? getLabel() : getLabel() + "-" + end;
    }

    /**
     * The product's photo: one picture per kind.
     */
    public Drawable getPhoto(boolean large) {
        int photo;
        // Checks run in this order and the first match wins. LR-IP-FL has sensor inputs and is
        // also a relay, but the sensor check comes first, so it gets the sensor photo.
        if (isLightingProduct()) photo = R.drawable.photo_lighting;
        else if (isAgricultural()) photo = R.drawable.photo_agricultural;
        else if (isMasterValve()) photo = R.drawable.photo_master_valve;
        else if (isWateringProduct()) photo = R.drawable.photo_watering;
        else if (hasSensorInputs()) photo = R.drawable.photo_sensor;
        else if (isRelayProduct(manufacturerData.getType())) photo = R.drawable.photo_relay;
        else photo = R.drawable.photo_product;
        // Loaded through the application context that App.getInstance returns.
        return ContextCompat.getDrawable(App.getInstance(), photo);
    }

    //region Manual commands
    /**
     * Runs a misting valve (numbered from 1) for minutes, on and off in seconds, through the
     * product's manual endpoint; the answer ends in a ProductEvent.
     */
    public void agriManualRunValveRequest(int valve, int minutes, int on, int off) {
        ManualAgriculturalCommand command = new ManualAgriculturalCommand();
        // Action 2 runs and action 0 stops an agricultural valve. The master-valve commands below
        // use 0 to run and 1 to stop, so the codes depend on the command class. The on time goes
        // in mMisting and the off time in mInterval.
        command.mAction = 2;
        command.mNumValve = valve;
        command.mDuration = minutes;
        command.mMisting = on;
        command.mInterval = off;
        new URLManual(this).demandePOST(command);
    }

    public void agriManualStopRequest(int valve) {
        ManualAgriculturalCommand command = new ManualAgriculturalCommand();
        command.mAction = 0;
        command.mNumValve = valve;
        new URLManual(this).demandePOST(command);
    }

    public void masterValveManualRunValveRequest(int valve, int minutes, int on, int off) {
        ManualMasterValveCommand command = new ManualMasterValveCommand();
        // Same parameters as the agricultural run, but sent as a ManualMasterValveCommand, whose
        // run action is 0.
        command.mAction = 0;
        command.mNumValve = valve;
        command.mDuration = minutes;
        command.mMisting = on;
        command.mInterval = off;
        new URLManual(this).demandePOST(command);
    }

    public void masterValveManualStopRequest(int valve) {
        ManualMasterValveCommand command = new ManualMasterValveCommand();
        // Stop is action 1 for the master valve, where the agricultural stop uses 0.
        command.mAction = 1;
        command.mNumValve = valve;
        new URLManual(this).demandePOST(command);
    }
    //endregion Manual commands

    /**
     * Every section, for a copy or for storage.
     */
    public JSONObject jsonEncode() {
        // A key for an optional section appears only when that section exists, and "Outputs" holds
        // one object per station in list order. If a put throws a JSONException, the keys already
        // written are returned as a partial object.
        JSONObject obj = new JSONObject();
        try {
            obj.put("Demo", mIsDemo);
            obj.put("ManufacturerData", manufacturerData.jsonEncode());
            obj.put("GeneralData", generalData.jsonEncode());
            obj.put("CommunicationData", communicationData.jsonEncode());
            obj.put("InstallationData", installationData.jsonEncode());
            if (irrigationData != null) obj.put("IrrigationData", irrigationData.jsonEncode());
            if (outputs != null) {
                JSONArray stations = new JSONArray();
                for (IrrigationStation station : outputs) {
                    stations.put(station.jsonEncode());
                }
                obj.put("Outputs", stations);
            }
            if (agriculturalData != null) obj.put("AgriculturalData", agriculturalData.jsonEncode());
            if (agriculturalStatusData != null) obj.put("AgriculturalStatusData", agriculturalStatusData.jsonEncode());
            if (lightingData != null) obj.put("LightingData", lightingData.jsonEncode());
            if (lightingStatusData != null) obj.put("LightingStatusData", lightingStatusData.jsonEncode());
            if (inputsData != null) obj.put("InputsData", inputsData.jsonEncode());
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * Reads what jsonEncode wrote: the counts first, so the sections are made to their size, then
     * each section; a missing section keeps its defaults.
     */
    public void jsonDecode(JSONObject obj) {
        // The demo flag and manufacturer data are read before buildSections, so a changed type or
        // count reshapes the optional sections. Each of those sections then starts from fresh
        // defaults and takes only the keys the JSON holds.
        mIsDemo = obj.optBoolean("Demo", mIsDemo);
        JSONObject section = obj.optJSONObject("ManufacturerData");
        if (section != null) manufacturerData.jsonDecode(section);
        buildSections();
        if ((section = obj.optJSONObject("GeneralData")) != null) generalData.jsonDecode(section);
        if ((section = obj.optJSONObject("CommunicationData")) != null) communicationData.jsonDecode(section);
        if ((section = obj.optJSONObject("InstallationData")) != null) installationData.jsonDecode(section);
        if ((irrigationData != null) && (section = obj.optJSONObject("IrrigationData")) != null) irrigationData.jsonDecode(section);
        JSONArray stations = obj.optJSONArray("Outputs");
        // Stations beyond either length keep their defaults: three JSON outputs into an NbOut of 2
        // decode two, and one JSON output into 2 leaves the second station new.
        for (int i = 0; (outputs != null) && (stations != null) && (i < stations.length()) && (i < outputs.size()); i++) {
            JSONObject station = stations.optJSONObject(i);
            if (station != null) outputs.get(i).jsonDecode(station);
        }
        if ((agriculturalData != null) && (section = obj.optJSONObject("AgriculturalData")) != null) agriculturalData.jsonDecode(section);
        if ((agriculturalStatusData != null) && (section = obj.optJSONObject("AgriculturalStatusData")) != null) agriculturalStatusData.jsonDecode(section);
        if ((lightingData != null) && (section = obj.optJSONObject("LightingData")) != null) lightingData.jsonDecode(section);
        if ((lightingStatusData != null) && (section = obj.optJSONObject("LightingStatusData")) != null) lightingStatusData.jsonDecode(section);
        if ((inputsData != null) && (section = obj.optJSONObject("InputsData")) != null) inputsData.jsonDecode(section);
    }
}
