/*
 * Holds the misting programs as a fixed grid: one Program per output, each with NB_WINDOWS window
 * objects built up front, so no slot is null. Programs and windows go to and from nested JSON
 * arrays by position. Before a window is accepted, a Program can find another set window whose
 * time span overlaps it, comparing across midnight as well.
 */
package fr.welmevio.solemwf.data_model.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Misting programs, one per output, each with its misting windows.
 */
public class AgriculturalData {
    public static final int NB_WINDOWS = 4;

    public Program[] mPrograms;

    public AgriculturalData(int number_of_outputs) {
        // The output count fixes the array length for good; jsonDecode never grows it.
        mPrograms = new Program[number_of_outputs];
        for (int i = 0; i < mPrograms.length; i++) {
            mPrograms[i] = new Program();
        }
    }

    public static class Program {
        public BLAGMistingStartEnd[] mStartEnds = new BLAGMistingStartEnd[NB_WINDOWS];

        public Program() {
            for (int i = 0; i < mStartEnds.length; i++) {
                mStartEnds[i] = new BLAGMistingStartEnd();
            }
        }

        /**
         * Index of another set window of this program whose span overlaps the candidate's, a
         * window crossing midnight included, or -1 when none does.
         */
        public int getCrossingWindow(int windowIndex, BLAGMistingStartEnd candidate) {
            // A negative start marks an unset candidate, which overlaps nothing.
            if (candidate.getFromTime() < 0) return -1;
            int from = candidate.getFromTime();
            int upto = from + candidate.getDuration();
            for (int i = 0; i < mStartEnds.length; i++) {
                BLAGMistingStartEnd other = mStartEnds[i];
                // Skipped: the window being edited, reset windows and windows with no start.
                if ((i == windowIndex) || other.isReset() || (other.getFromTime() < 0)) continue;
                // The other window is also compared one day (1440) earlier and later, which
                // catches spans crossing midnight: a candidate from 1380 lasting 120 ends at 1500,
                // and another from 30 lasting 60, shifted to 1470, overlaps it.
                for (int shift = -1440; shift <= 1440; shift += 1440) {
                    int otherFrom = other.getFromTime() + shift;
                    // Half-open test: a window that ends exactly where the other starts does not
                    // count as overlapping.
                    if ((from < otherFrom + other.getDuration()) && (otherFrom < upto)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            JSONArray programs = new JSONArray();
            for (Program program : mPrograms) {
                JSONArray windows = new JSONArray();
                for (BLAGMistingStartEnd window : program.mStartEnds) {
                    windows.put(window.jsonEncode());
                }
                programs.put(windows);
            }
            // On a JSONException the object is returned with what was put so far.
            obj.put("Programs", programs);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        JSONArray programs = obj.optJSONArray("Programs");
        // Entries pair with programs and windows by position; extra entries are ignored, and
        // missing or non-object ones leave the current windows untouched.
        for (int i = 0; (programs != null) && (i < programs.length()) && (i < mPrograms.length); i++) {
            JSONArray windows = programs.optJSONArray(i);
            for (int j = 0; (windows != null) && (j < windows.length()) && (j < NB_WINDOWS); j++) {
                JSONObject window = windows.optJSONObject(j);
                if (window != null) {
                    mPrograms[i].mStartEnds[j].jsonDecode(window);
                }
            }
        }
    }
}
