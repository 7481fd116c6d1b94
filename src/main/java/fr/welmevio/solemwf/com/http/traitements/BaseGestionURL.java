package fr.welmevio.solemwf.com.http.traitements;

import android.preference.PreferenceManager;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.com.events.ProductEvent;
import fr.welmevio.solemwf.com.web.WebConstants;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.products.Product;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP/JSON exchange with a product on the local network, at its address and the products'
 * port (a setting), or with the web platform when mbUseServeur is set. The exchange runs off the
 * main thread; the answer goes to litReponseGET or litReponsePOST, then a ProductEvent is posted:
 * 4 when the answer read gave 200, 1 otherwise.
 */
public class BaseGestionURL {
    private static final ExecutorService EXCHANGES = Executors.newCachedThreadPool();

    protected Product mProduct;
    protected boolean mbIsGET;
    protected String mTAG = BaseGestionURL.class.getSimpleName();
    protected int mCodeURL;
    protected String endpoint = "";
    protected String mPostRequest = "";
    protected String mURLServeurStr;
    protected boolean mbUseServeur;

    public BaseGestionURL(Product i_vProduct, boolean i_bIsGET) {
        mProduct = i_vProduct;
        mbIsGET = i_bIsGET;
        mURLServeurStr = WebConstants.getDomain(App.getInstance());
    }

    /**
     * The HTTP port of the products on the local network (the setting productPort).
     */
    public static int getProductPort() {
        String port = PreferenceManager.getDefaultSharedPreferences(App.getInstance())
                .getString("productPort", App.getInstance().getString(R.string.product_port));
        return Integer.parseInt(port);
    }

    /**
     * Prepares a GET; false stops the request.
     */
    protected boolean get() {
        return true;
    }

    /**
     * Builds mPostRequest from the data; false stops the request.
     */
    protected boolean post(Object i_Data) {
        return false;
    }

    public int litReponseGET(String i_strReponse) {
        return handleState(i_strReponse);
    }

    public int litReponsePOST(String i_strReponse) {
        return handleState(i_strReponse);
    }

    public boolean demandeGET() {
        mbIsGET = true;
        boolean bOK = get();
        if (bOK) {
            demandeDemarrage();
        }
        return bOK;
    }

    public boolean demandePOST(Object i_Data) {
        mbIsGET = false;
        boolean bOK = post(i_Data);
        if (bOK) {
            demandeDemarrage();
        }
        return bOK;
    }

    /**
     * Reads a product's state answer into its status sections: "relay" lines (index from 1,
     * state, origin, ON time in minutes) and "ag" or "pump" programs (index from 1, origin,
     * remaining time in seconds). Returns 200, the answer's "error" code, or 19 for an
     * answer that cannot be read.
     */
    protected int handleState(String i_strReponse) {
        try {
            JSONObject reader = new JSONObject(i_strReponse);
            if (reader.has("error")) {
                return reader.getInt("error");
            }
            JSONArray relays = reader.optJSONArray("relay");
            for (int i = 0; (relays != null) && (mProduct.lightingStatusData != null) && (i < relays.length()); i++) {
                JSONObject relay = relays.getJSONObject(i);
                int line = relay.getInt("index") - 1;
                if ((line >= 0) && (line < mProduct.manufacturerData.getNbOut())) {
                    mProduct.lightingStatusData.setState(line, relay.optInt("state"), relay.optInt("origin"), relay.optInt("time"));
                }
            }
            JSONArray programs = reader.has("ag") ? reader.optJSONArray("ag") : reader.optJSONArray("pump");
            for (int i = 0; (programs != null) && (mProduct.agriculturalStatusData != null) && (i < programs.length()); i++) {
                JSONObject program = programs.getJSONObject(i);
                int index = program.getInt("index") - 1;
                if ((index >= 0) && (index < mProduct.manufacturerData.getNbOut())) {
                    mProduct.agriculturalStatusData.setOrigin(index, program.optInt("origin"));
                    mProduct.agriculturalStatusData.setDureeRestante(index, program.optInt("time"));
                }
            }
            return 200;
        } catch (JSONException e) {
            return 19;
        }
    }

    /**
     * Starts the exchange off the main thread.
     */
    protected void demandeDemarrage() {
        EXCHANGES.execute(new Runnable() {
            @Override
            public void run() {
                int iCode;
                try {
                    String answer = echange();
                    iCode = mbIsGET ? litReponseGET(answer) : litReponsePOST(answer);
                } catch (IOException e) {
                    iCode = 0;
                }
                EventBus.getDefault().post(new ProductEvent(mProduct, (iCode == 200) ? 4 : 1));
            }
        });
    }

    private String echange() throws IOException {
        URL url;
        if (mbUseServeur) {
            url = new URL(mURLServeurStr + "/api/modules/" + mProduct.manufacturerData.getIdIJC() + "/" + endpoint);
        } else {
            url = new URL("http", mProduct.communicationData.getIPAddress(), getProductPort(), "/" + endpoint);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (mbUseServeur) {
                connection.setRequestProperty("Authorization", App.getInstance().getUserToken());
            }
            if (!mbIsGET) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mPostRequest.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = (connection.getResponseCode() < 400) ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((in != null) && ((read = in.read(buffer)) != -1)) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
