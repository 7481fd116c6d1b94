/*
 * Keeps three parallel arrays, state, origin and ON time, indexed by relay number and sized once
 * by the output count. Each relay is encoded as a three-element array [state, origin, time] inside
 * "Relays", and decoding writes it back through setState.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State of each lighting relay: 0 off, 1 manual, 2 automatic; its origin and its ON time in
 * minutes.
 */
public class LightingStatusData {
    private int[] mStates;
    private int[] mOrigins;
    private int[] mONTimes;

    public LightingStatusData(int number_of_outputs) {
        mStates = new int[number_of_outputs];
        mOrigins = new int[number_of_outputs];
        mONTimes = new int[number_of_outputs];
    }

    /**
     * relay must lie between 0 and the output count minus one, otherwise the array access throws.
     */
    public int getState(int relay) { return mStates[relay]; }

    public int getONTime(int relay) { return mONTimes[relay]; }

    /**
     * The three values are written together, so the parallel arrays stay in step for each relay.
     */
    public void setState(int relay, int state, int origin, int time) {
        mStates[relay] = state;
        mOrigins[relay] = origin;
        mONTimes[relay] = time;
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray relays = new JSONArray();
            for (int i = 0; i < mStates.length; i++) {
                relays.put(new JSONArray().put(mStates[i]).put(mOrigins[i]).put(mONTimes[i]));
            }
            obj.put("Relays", relays);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        JSONArray relays = obj.optJSONArray("Relays");
        for (int i = 0; (relays != null) && (i < relays.length()) && (i < mStates.length); i++) {
            JSONArray relay = relays.optJSONArray(i);
            if (relay != null) {
                // Missing positions read as 0 through optInt. A relay given as [1] therefore
                // decodes as state 1, origin 0, time 0, replacing its old origin and time rather
                // than keeping them.
                setState(i, relay.optInt(0), relay.optInt(1), relay.optInt(2));
            }
        }
    }
}
