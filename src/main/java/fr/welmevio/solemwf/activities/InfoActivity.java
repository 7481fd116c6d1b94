/*
 * Shows read-only identity details of the current device: a model label, a hardware address, a
 * network or default name, a serial number and a software version. All fields are filled once in
 * onCreate from the inherited device. The labels switch between Bluetooth/radio and Wi-Fi wording.
 * The model label is the manufacturer type label plus a suffix chosen by the device's exact class.
 */
package fr.welmevio.solemwf.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.models.WFBLUtils;
import fr.welmevio.solemwf.data_model.products.BLIP;
import fr.welmevio.solemwf.data_model.products.BLIS;
import fr.welmevio.solemwf.data_model.products.JORO;
import fr.welmevio.solemwf.data_model.products.SMART_IS;
import fr.welmevio.solemwf.data_model.products.WFIP_EU;
import fr.welmevio.solemwf.data_model.products.WFIP_US;
import fr.welmevio.solemwf.data_model.products.WFIS;
import fr.welmevio.solemwf.data_model.products.WFMB_EU;
import fr.welmevio.solemwf.data_model.products.WFMB_US;

public class InfoActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle aSavedInstanceState) 
    {
        super.onCreate(aSavedInstanceState);

        setContentView (R.layout.info_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById (R.id.enteteTextView)).setText (R.string.informations);

        TextView typeTextView = (TextView) findViewById (R.id.typeTextView);
        TextView libMacAddressTextView = (TextView) findViewById (R.id.libaddressTextView);
        TextView MacAddressTextView = (TextView) findViewById (R.id.addressTextView);
        TextView libSSidTextView = (TextView) findViewById (R.id.libssidordefaultnameTextView);
        TextView SSidTextView = (TextView) findViewById (R.id.ssidordefaultnameTextView);
        TextView SerieTextView = (TextView) findViewById (R.id.serieTextView);
        TextView SoftTextView = (TextView) findViewById (R.id.softTextView);
        // The label starts as the display text for the manufacturer type and is extended by the
        // class checks below.
        StringBuilder type = new StringBuilder(WFBLUtils.DonneLibelleManufacturerType (device.manufacturerData.getType()));
        // Bluetooth and radio products show the BLE address and the default name for this app's
        // package; all others show the Wi-Fi address and the SSID saved at installation.
        if (device.isBluetooth() || device.isRadioProduct()) {
            libMacAddressTextView.setText(getString (R.string.hwaddr2p));
            libSSidTextView.setText(getString (R.string.defaultname2p));
            SSidTextView.setText(device.getDefaultName(App.getInstance().getPackageName()));
            // JORO discards the manufacturer label and uses "WB" as its base.
            if (device.getClass().equals(JORO.class)) {
                type = new StringBuilder();
                type.append("WB");
            }
            // Colons are stripped, so a six-pair address is shown as twelve characters with no
            // separators.
            MacAddressTextView.setText(device.manufacturerData.getBleAddress().replace(":", ""));
        } else {
            libMacAddressTextView.setText (getString (R.string.macaddr2p));
            libSSidTextView.setText (getString (R.string.ssid) + " :");
            SSidTextView.setText (device.generalData.getSsidInstall());
            MacAddressTextView.setText(device.manufacturerData.getWifiAddress().replace(":", ""));
        }

        // getClass().equals matches the exact class only, so subclasses get no suffix. WFMB_EU
        // gives "<label>-EU", and WFIP_EU with 2 outputs gives "<label>-2-EU".
        if (device.getClass().equals(WFMB_EU.class)) {
            type.append("-EU");
        } else if (device.getClass().equals(WFIP_EU.class)) {
            type.append(String.format("-%s", device.manufacturerData.getNbOut()));
            type.append("-EU");
        } else if (device.getClass().equals(WFMB_US.class)) {
            type.append("-US");
        } else if (device.getClass().equals(WFIP_US.class)) {
            type.append(String.format("-%s", device.manufacturerData.getNbOut()));
            type.append("-US");
        } else if (device.getClass().equals(BLIS.class) || device.getClass().equals(BLIP.class) || device.getClass().equals(WFIS.class)) {
            type.append(String.format("-%s", device.manufacturerData.getNbOut()));
        } else if (device.getClass().equals(SMART_IS.class)) {
            // Pas de suffixe pour le SMART_IS
        } else if (device.getClass().equals(JORO.class)) {
            // Pads the output count to two digits, so a JORO with 3 outputs shows "WB-03".
            type.append(String.format("-%02d", device.manufacturerData.getNbOut()));
        }
        typeTextView.setText (type.toString());

        SerieTextView.setText(device.manufacturerData.getSN());
        SoftTextView.setText(device.manufacturerData.getVSoftString());
    }

    @Override
    protected void onPause() 
    {
        // Pause handling is left to the base class's onPauseWithoutDisconnect instead of onPause.
        super.onPauseWithoutDisconnect();
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            // The back key marks the result as cancelled, then the default key handling runs.
            setResult(RESULT_CANCELED);
        }

        return super.onKeyDown(aKeyCode, aEvent);
    }
}
