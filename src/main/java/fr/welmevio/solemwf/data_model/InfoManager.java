package fr.welmevio.solemwf.data_model;

import android.app.Activity;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * The busy indicator shown over a screen while it talks to a product, and short messages.
 */
public class InfoManager {
    private AlertDialog mProgress;

    public void showProgress(Activity activity) {
        hide();
        ProgressBar bar = new ProgressBar(activity);
        bar.setPadding(0, 48, 0, 48);
        mProgress = new AlertDialog.Builder(activity).setView(bar).setCancelable(false).show();
    }

    public void hide() {
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    public void showMessage(Activity activity, int stringRes) {
        Toast.makeText(activity, stringRes, Toast.LENGTH_LONG).show();
    }
}
