/*
 * Shows the saved products in a two-column grid, with a holder view that adds a product, like the
 * floating button. While resumed, the fragment is subscribed to EventBus, and each Bluetooth, WiFi
 * or product event refreshes the adapter. On resume it starts a Bluetooth scan, or asks once for
 * Bluetooth. On pause it unsubscribes and stops the scan. A tap makes the product current in
 * BaseActivity.device before opening its controller screen or the info screen.
 */
package fr.welmevio.solemwf.fragments;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.activities.AskBleActivity;
import fr.welmevio.solemwf.activities.BaseActivity;
import fr.welmevio.solemwf.activities.HomeActivity;
import fr.welmevio.solemwf.activities.InfoActivity;
import fr.welmevio.solemwf.adapters.ToroHomeGridAdapter;
import fr.welmevio.solemwf.com.ble.BLE_Scanner;
import fr.welmevio.solemwf.com.events.BluetoothEvent;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.events.WiFiEvent;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.products.Product;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home's grid of saved products, sorted into sections by ToroHomeGridAdapter, or the empty
 * view when there is none. While shown it scans for Bluetooth products, asking once to switch
 * Bluetooth on when it is off.
 */
public class ProductFragment extends Fragment {
    public Activity mActivity;
    public FloatingActionButton fab;

    private View mHolderView;
    private RecyclerView mRecyclerView;
    private ToroHomeGridAdapter mAdapter;
    private boolean mBleAsked;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be attached to an Activity, or this cast throws. The add-product
        // listener further needs that activity to be a HomeActivity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_fragment, container, false);
        fab = view.findViewById(R.id.fab);
        mHolderView = view.findViewById(R.id.holderView);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        // The adapter is built from DataManager's device list once per view. Later changes reach
        // the screen only through mAdapter.update().
        mAdapter = new ToroHomeGridAdapter(this, DataManager.getInstance().getDevicesList(), mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        // One listener serves both the button and the empty view, so both open the same category
        // choice.
        View.OnClickListener addProduct = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) mActivity).chooseProductCategory();
            }
        };
        fab.setOnClickListener(addProduct);
        mHolderView.setOnClickListener(addProduct);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause keep the two calls paired. EventBus
        // throws on a second register of the same subscriber.
        EventBus.getDefault().register(this);
        // Events posted while paused were not received, so the grid is refreshed on every return.
        mAdapter.update();
        startScan();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Unregistering before stopping the scan means no late Bluetooth event updates a fragment
        // that is leaving the screen.
        BLE_Scanner.getInstance().stopBLEScanDevices();
        super.onPause();
    }

    private void startScan() {
        BluetoothManager manager = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = (manager != null) ? manager.getAdapter() : null;
        // Without a BluetoothManager or an adapter, the method returns without scanning or asking.
        if (adapter == null) {
            return;
        }
        if (adapter.isEnabled()) {
            BLE_Scanner.getInstance().startBLEScanDevices();
        } else if (!mBleAsked) {
            // Asked once; when the answer is yes the adapter is on at the next resume, which scans.
            mBleAsked = true;
            // mBleAsked is never reset, so a refusal is not asked again for the life of this
            // fragment instance. Each resume with Bluetooth off returns without scanning.
            startActivityForResult(new Intent(mActivity, AskBleActivity.class), AskBleActivity.ASKBLE_ACTIVITY);
        }
    }

    /**
     * The two views are always shown one at a time: the holder for an empty list, the grid
     * otherwise.
     */
    public void showHolderView(boolean show) {
        mHolderView.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void handleGridClick(Product product) {
        // The current product is set before the next screen starts, so that screen is created with
        // this product in BaseActivity.device.
        BaseActivity.device = product;
        Intent intent = App.getControllerViewIntent(mActivity, product);
        // When App gives no controller intent for the product, the tap does nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void handleGridLongClick(Product product, View view) {
        BaseActivity.device = product;
        startActivity(new Intent(mActivity, InfoActivity.class));
    }

    /**
     * MAIN thread mode delivers the event on the UI thread whatever thread posted it, so update()
     * may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothEvent(BluetoothEvent event) {
        mAdapter.update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiEvent(WiFiEvent event) {
        mAdapter.update();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvent(ProductEvent event) {
        mAdapter.update();
    }
}
