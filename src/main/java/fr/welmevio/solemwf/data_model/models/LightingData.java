/*
 * Holds a grid of RelaySlot objects, one Line per output with eight slots each, and serialises it
 * as "Lines", an array of arrays of slot objects. The number of lines is fixed by the constructor
 * and the slot count by Line. Decoding writes only cells that exist on both sides and hands each
 * one to RelaySlot.jsonDecode.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lighting programs: one line per output, each with eight slots.
 */
public class LightingData {
    public Line[] mLines;

    public LightingData(int number_of_outputs) {
        mLines = new Line[number_of_outputs];
        for (int i = 0; i < mLines.length; i++) {
            mLines[i] = new Line();
        }
    }

    /**
     * The eight slots are created up front, so jsonDecode can write into mSlots[j] without
     * creating anything.
     */
    public static class Line {
        public RelaySlot[] mSlots = new RelaySlot[8];

        public Line() {
            for (int i = 0; i < mSlots.length; i++) {
                mSlots[i] = new RelaySlot();
            }
        }
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            for (Line line : mLines) {
                JSONArray slots = new JSONArray();
                for (RelaySlot slot : line.mSlots) {
                    slots.put(slot.jsonEncode());
                }
                lines.put(slots);
            }
            obj.put("Lines", lines);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        JSONArray lines = obj.optJSONArray("Lines");
        for (int i = 0; (lines != null) && (i < lines.length()) && (i < mLines.length); i++) {
            JSONArray slots = lines.optJSONArray(i);
            // The bound 8 matches the length of mSlots. A line with ten JSON entries decodes only
            // its first eight. A missing or non-array line is skipped and keeps its slots.
            for (int j = 0; (slots != null) && (j < slots.length()) && (j < 8); j++) {
                JSONObject slot = slots.optJSONObject(j);
                if (slot != null) {
                    mLines[i].mSlots[j].jsonDecode(slot);
                }
            }
        }
    }
}
