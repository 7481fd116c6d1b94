package fr.welmevio.solemwf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.welmevio.solemwf.activities.BaseActivity;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.products.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app in its host, Robolectric, as a user would: the manifest's launcher activity, or
 * the activity -Drun.activity names, with the extras of -Drun.extras ("key=value,..."; numbers,
 * true/false and ProductCategory.NAME are typed). -Drun.product=TYPE first saves a demo product of that type and makes it
 * the current product. The products' port and the platform are this machine's (-Drun.productPort,
 * 8080; -Drun.platform, http://127.0.0.1:8000; -Drun.token for a signed-in user, and with it
 * -Drun.platformId=ID, which makes -Drun.product a plain product with that web platform id, as
 * signing in would bring it, instead of a demo). Prints the texts
 * on screen and saves target/run-ACTIVITY.png. -Drun.wifi=127.0.0.X puts the phone on a WiFi
 * network of this machine.
 * Not a test: run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        App app = App.getInstance();
        // The run's settings point at this machine, where the README starts the stand-ins.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("productPort", System.getProperty("run.productPort", "8080"))
                .putString("platformDomain", System.getProperty("run.platform", "http://127.0.0.1:8000"))
                .putString("userToken", System.getProperty("run.token", "")).commit();
        String wifi = System.getProperty("run.wifi", "");
        if (!wifi.isEmpty()) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName(wifi));
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        }
        String product = System.getProperty("run.product", "");
        String platformId = System.getProperty("run.platformId", "");
        if (!product.isEmpty()) {
            // With a platform id, the user's product as signing in brings it; else a demo product.
            BaseActivity.device = platformId.isEmpty()
                    ? DataManager.getInstance().createDemoProductWithManufacturerType(Integer.parseInt(product), app.getPackageName())
                    : DataManager.getInstance().createProductWithManufacturerType(Integer.parseInt(product));
            BaseActivity.device.manufacturerData.setIdIJC(platformId);
            DataManager.getInstance().saveProduct(BaseActivity.device);
        }
        String name = System.getProperty("run.activity", "");
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name.startsWith(".") ? app.getPackageName() + name : name);
        for (String extra : System.getProperty("run.extras", "").split(",")) {
            if (!extra.contains("=")) continue;
            String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.startsWith("ProductCategory.")) intent.putExtra(key, Product.ProductCategory.valueOf(value.substring(16)));
            else intent.putExtra(key, value);
        }
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Three seconds for the screen to start, its clock running with the real one.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activityClass.getSimpleName());
        printTexts(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/run-" + activityClass.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getPath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
