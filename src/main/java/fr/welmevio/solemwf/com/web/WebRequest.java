/*
 * Sends a Volley POST whose body is the params JSON in UTF-8 and whose headers are those the
 * caller added. Volley calls getHeaders and getBody when sending and parseNetworkResponse on a
 * worker thread. It then calls deliverResponse with the parsed object on the main thread.
 */
package fr.welmevio.solemwf.com.web;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON POST to the web platform; its answer, a JSON object, goes to the listener on the main
 * thread.
 */
public class WebRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    private JSONObject mParams = new JSONObject();
    private final HashMap<String, String> mHeaders = new HashMap<>();

    public WebRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
    }

    /**
     * Replaces the params rather than merging them, so a second call keeps only its own object.
     */
    public void addParams(JSONObject params) {
        mParams = params;
    }

    /**
     * Merges into the existing headers; a repeated name takes the later value.
     */
    public void addHeaders(HashMap<String, String> headers) {
        mHeaders.putAll(headers);
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mParams.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A body that is not a JSON object becomes a ParseError, which Volley gives to the
            // error listener instead of mListener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
