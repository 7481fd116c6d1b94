/*
 * Holds a fixed-size array of Input objects and maps it to and from a JSON object under "Inputs",
 * handing each element to Input's own encode and decode. The array is sized once by the
 * constructor, and decoding never resizes it.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The product's sensor inputs.
 */
public class InputsData {
    public Input[] mInputs;

    /**
     * Every slot is filled here, so jsonEncode and jsonDecode can call each element without a null
     * check.
     */
    public InputsData(int number_of_inputs) {
        mInputs = new Input[number_of_inputs];
        for (int i = 0; i < mInputs.length; i++) {
            mInputs[i] = new Input();
        }
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray inputs = new JSONArray();
            for (Input input : mInputs) {
                inputs.put(input.jsonEncode());
            }
            obj.put("Inputs", inputs);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        JSONArray inputs = obj.optJSONArray("Inputs");
        // Decoding stops at the shorter of the JSON array and mInputs: three JSON entries into a
        // two-input array decode only the first two. An entry that is not an object is skipped, so
        // that input keeps its values.
        for (int i = 0; (inputs != null) && (i < inputs.length()) && (i < mInputs.length); i++) {
            JSONObject input = inputs.optJSONObject(i);
            if (input != null) {
                mInputs[i].jsonDecode(input);
            }
        }
    }
}
