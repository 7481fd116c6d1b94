/*
 * Keeps a list of network names and mirrors it as the JSON string array "HotSpots".
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The WiFi networks that the product sees, offered when it is installed.
 */
public class InstallationData {
    public ArrayList<String> listeHotSpots = new ArrayList<>();

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("HotSpots", new JSONArray(listeHotSpots));
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        JSONArray array = obj.optJSONArray("HotSpots");
        // A missing or non-array "HotSpots" keeps the previous list. A present one, even an empty
        // one, clears the list first, and every entry is then added through optString, so no entry
        // is skipped.
        if (array != null) {
            listeHotSpots.clear();
            for (int i = 0; i < array.length(); i++) {
                listeHotSpots.add(array.optString(i));
            }
        }
    }
}
