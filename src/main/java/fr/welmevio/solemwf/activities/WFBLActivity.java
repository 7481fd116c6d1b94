package fr.welmevio.solemwf.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.data_model.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the screens that show and drive a product: they hear the product's events while
 * resumed, show a busy indicator during an exchange, and refresh through updateUI().
 */
public class WFBLActivity extends BaseActivity {
    protected Activity mThisActivity;
    protected boolean isResumed;
    protected boolean mWarningTold;
    protected TextView mEnteteTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThisActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        isResumed = false;
        EventBus.getDefault().unregister(this);
        App.getInstance().getInfoManager().hide();
        super.onPause();
    }

    /**
     * Shows the product's values again; screens add their own.
     */
    public void updateUI() {
    }

    /**
     * The product changed elsewhere: shows it again.
     */
    public void handleDeviceUpdate() {
        App.getInstance().pushHasBeenReceived = false;
        updateUI();
    }

    /**
     * Sends the screen's changes to the product; screens that send something do it here.
     */
    public void onClickTransmit(View view) {
    }

    public void enableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    protected void showBusy(boolean busy) {
        if (busy) {
            App.getInstance().getInfoManager().showProgress(this);
        } else {
            App.getInstance().getInfoManager().hide();
        }
    }

    /**
     * For a demo product: shows the busy indicator for as long as an exchange would take, then
     * runs what the answer would have done and shows the result.
     */
    protected void emulateCommunication(int milliseconds, final Runnable result) {
        showBusy(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                result.run();
                showBusy(false);
                updateUI();
            }
        }, milliseconds);
    }

    public void showAccountConnexionRequiredPopup() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.loginRequired)
                .setMessage(R.string.accountRequiredToLoadData)
                .setPositiveButton(R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.welmevio_green));
    }

    /**
     * Exchanges with the current product end here; screens that wait for one handle it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvent(ProductEvent event) {
    }
}
