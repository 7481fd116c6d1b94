package fr.welmevio.solemwf.com.web;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.welmevio.solemwf.activities.HelpWFActivity;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.DataManager;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exchanges with the web platform, signed with the user's token; ok or ko runs on the main thread
 * when the platform answered, ko also for an answer carrying "err".
 */
public class Networking {

    private static void send(int code, JSONObject params, final Runnable ok, final Runnable ko, final Response.Listener<JSONObject> answer) {
        WebRequest request = WebConstants.createWebRequest(code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.has("err")) {
                    ko.run();
                } else {
                    if (answer != null) answer.onResponse(response);
                    ok.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ko.run();
            }
        });
        request.addParams(params);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", App.getInstance().getUserToken());
        request.addHeaders(headers);
        App.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks the platform for the installation guide of a product type and gives its address to the
     * activity before ok runs.
     */
    public static void getInstallationGuideURL(final HelpWFActivity activity, int type, Runnable ok, Runnable ko) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (JSONException e) {
        }
        send(12, params, ok, ko, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                activity.installationGuideURL = response.optString("url", null);
            }
        });
    }

    /**
     * Gives the platform an input's thresholds from the device cache; once it took them, the
     * product keeps them and is saved.
     */
    public static void updateIJCInputThresholds(final Product cacheProduct, final int input, final Runnable ok, Runnable ko) {
        final Input edited = cacheProduct.inputsData.mInputs[input];
        JSONObject params = new JSONObject();
        try {
            params.put("moduleId", cacheProduct.manufacturerData.getIdIJC());
            params.put("input", input + 1);
            params.put("lowThreshold", edited.getLowThreshold());
            params.put("highThreshold", edited.getHighThreshold());
        } catch (JSONException e) {
        }
        send(34, params, ok, ko, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Product product = DataManager.getInstance().getDevice(cacheProduct.manufacturerData.getSN());
                if (product != null) {
                    product.inputsData.mInputs[input].setLowThreshold(edited.getLowThreshold());
                    product.inputsData.mInputs[input].setHighThreshold(edited.getHighThreshold());
                    DataManager.getInstance().saveProduct(product);
                }
            }
        });
    }

    /**
     * Gives the platform a command for a product it reaches by radio or LoRaWAN.
     */
    public static void setManualCommandToSend(Product product, JSONObject command, Runnable ok, Runnable ko) {
        JSONObject params = new JSONObject();
        try {
            params.put("moduleId", product.manufacturerData.getIdIJC());
            params.put("command", command);
        } catch (JSONException e) {
        }
        send(43, params, ok, ko, null);
    }
}
