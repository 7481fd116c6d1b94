package fr.welmevio.solemwf.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.DataManager;

/**
 * Installs the current product, found in its own access point: lists the networks it sees; the
 * chosen one is recorded as the product's installation network and the product is saved.
 */
public class InstallActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.enteteTextView)).setText(R.string.chooseNetwork);

        ListView hotSpots = findViewById(R.id.hotSpotsListView);
        hotSpots.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, device.installationData.listeHotSpots));
        hotSpots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                device.generalData.setSsidInstall(device.installationData.listeHotSpots.get(position));
                DataManager.getInstance().saveProduct(device);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
