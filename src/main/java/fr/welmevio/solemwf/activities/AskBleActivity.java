/*
 * Asks the user, in a dialog that cannot be dismissed, whether to switch Bluetooth on, and returns
 * RESULT_OK or RESULT_CANCELED to the caller through setResult. onCreate fetches the adapter and
 * posts askBle. The Yes button either finishes at once when the adapter is already on, or calls
 * enable() and leaves the outcome to mBtaReceiver, which is registered only between onResume and
 * onPause. Every exit goes through endActivity, which reports whatever mResultCode holds at that
 * moment, so the field must be set before the call is posted.
 */
package fr.welmevio.solemwf.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fr.welmevio.solemwf.R;

public class AskBleActivity extends AppCompatActivity
{
    public static final int ASKBLE_ACTIVITY = 4141;

    /**
     * Reset to RESULT_CANCELED in onCreate and changed to RESULT_OK only by a STATE_ON broadcast
     * or by Yes with Bluetooth already on; endActivity hands it to setResult.
     */
    private int mResultCode;
    /**
     * Stays null when the system returns no BluetoothManager; askBle checks for null before each
     * use.
     */
    private BluetoothAdapter mBluetoothAdapter;

    private final BroadcastReceiver mBtaReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // A missing extra yields ERROR, which falls to the default branch and is ignored,
                // like the transitional STATE_TURNING_ON and STATE_TURNING_OFF values, so the
                // activity keeps waiting.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state)
                {
                    case BluetoothAdapter.STATE_ON:
                        //  Le bluetooth s'est allumé !
                        mResultCode = RESULT_OK;

                        // Posting moves the finish to a later pass of the main looper, after
                        // onReceive has returned, instead of finishing from inside the broadcast
                        // callback.
                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endActivity();
                            }
                        });

                        break;

                    case BluetoothAdapter.STATE_OFF:
                        //  Le bluetooth s'est éteint !
                        mResultCode = RESULT_CANCELED;

                        new Handler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                endActivity();
                            }
                        });

                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * BluetoothManager only exists from API 18, hence the annotation.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.askble_activity);

        // Initialise BLE.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

        if (bluetoothManager != null)
        {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Default result, so any exit that neither a STATE_ON broadcast nor a Yes click upgrades
        // reports cancellation, including No and a refused enable().
        mResultCode = RESULT_CANCELED;

        // The dialog is built on a later looper pass, once onCreate has returned.
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                askBle();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Ecoute le broadcast de changement de statut du bluetooth.
        IntentFilter lif = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onPause; state changes that happen while the activity
        // is paused are not seen.
        registerReceiver(mBtaReceiver, lif);
    }

    @Override
    protected void onPause()
    {
        // To stop listening broadcast status.
        unregisterReceiver(mBtaReceiver);

        super.onPause();
    }

    /**
     * No ends with the current code, which is RESULT_CANCELED unless a broadcast has already set
     * it; Yes follows the adapter state.
     */
    private void askBle()
    {
        // Prérequis dire à l'utilisateur d'allumer le bluetooth...
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.activerble);

        builder.setNegativeButton(R.string.non, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                new Handler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        endActivity();
                    }
                });
            }
        });

        builder.setPositiveButton(R.string.oui, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Already on: no state broadcast will come, so success is reported straight away.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
                {
                    mResultCode = RESULT_OK;

                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AskBleActivity.this.endActivity();
                        }
                    });
                }
                else
                {
                    // enable() only starts the switch. The dialog closes on the click, and the
                    // activity waits for the STATE_ON or STATE_OFF broadcast to finish. Without an
                    // adapter, or when the switch is refused, no broadcast comes: it ends here
                    // with RESULT_CANCELED.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.enable())
                        endActivity();
                }
            }
        });

        AlertDialog dialog = builder.show();
        // Not cancelable, so the back key or an outside touch cannot close the dialog; only the
        // two buttons decide the result.
        dialog.setCancelable(false);
        // getButton only returns the buttons once the dialog has been shown, so the colouring has
        // to follow builder.show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.welmevio_green));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.welmevio_green));
    }

    private void endActivity()
    {
        setResult(mResultCode);
        finish();
        // Called after finish() to suppress the closing animation.
        overridePendingTransition(0, 0);
    }
}
