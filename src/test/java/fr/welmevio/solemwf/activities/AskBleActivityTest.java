/*
 * Drives AskBleActivity under Robolectric with the default Bluetooth adapter's shadow switched
 * off. The tests answer the activity's latest AlertDialog and broadcast adapter state changes,
 * then check whether the activity finishes and with which result code. Each helper idles the main
 * looper after acting, so posted work and broadcast receivers run before the assertions.
 */
package fr.welmevio.solemwf.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AskBleActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Every test starts from a disabled adapter, so the dialog path is the one exercised;
        // switchedOnMeanwhile turns the adapter on itself.
        shadowOf(adapter).setEnabled(false);
    }

    private AskBleActivity ask() {
        AskBleActivity activity = Robolectric.buildActivity(AskBleActivity.class).setup().get();
        // Idling runs work the activity posted during setup, such as showing its dialog, so that
        // getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void adapterState(Activity activity, int state) {
        // The broadcast is sent through the activity, so a receiver it registered for
        // ACTION_STATE_CHANGED gets the given EXTRA_STATE.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yesSwitchesBluetoothOn() {
        AskBleActivity activity = ask();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(adapter.isEnabled());
        // Enabling the adapter does not finish the activity by itself; it is expected to wait for
        // the STATE_ON broadcast below.
        assertFalse(activity.isFinishing());
        adapterState(activity, BluetoothAdapter.STATE_ON);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noCancels() {
        AskBleActivity activity = ask();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void switchedOnMeanwhile() {
        AskBleActivity activity = ask();
        shadowOf(adapter).setEnabled(true);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        AskBleActivity other = ask();
        // A second activity gets STATE_OFF instead, and it is expected to end with
        // RESULT_CANCELED.
        adapterState(other, BluetoothAdapter.STATE_OFF);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
