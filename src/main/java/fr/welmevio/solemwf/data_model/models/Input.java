/*
 * Describes one sensor input and the data behind its chart. SensorType ties each stored integer
 * code to a chart style, a picture and a label. SensorUnit ties codes to metric labels and
 * converts to imperial units when the device locale is in one of three countries. An Input keeps a
 * name, type, unit, interval, thresholds, twelve per-output settings slots and a list of measures,
 * and setType derives the unit from the type. There are two JSON readers: jsonIJCDecode reads the
 * web platform's lowercase keys, and jsonDecode reads the app's capitalised format that jsonEncode
 * writes, which leaves the measures out.
 */
package fr.welmevio.solemwf.data_model.models;

import fr.welmevio.solemwf.R;
import fr.welmevio.solemwf.data_model.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * A sensor input: its name, sensor type and unit, reading interval, per-output settings, low and
 * high thresholds (Integer.MAX_VALUE when unset) and the measures loaded for its chart.
 */
public class Input {
    public enum ChartType {barChart, lineChart, torChart}

    public enum SensorType {
        /**
         * The first argument is the code exchanged in JSON. Rain sensors get torChart, flow meters
         * and pluviometers get bar charts, and the rest get line charts.
         */
        undefined(0, ChartType.lineChart, R.drawable.sensor_undefined, R.string.sensor_undefined),
        flowMeter(1, ChartType.barChart, R.drawable.sensor_flow, R.string.sensor_flow),
        rainSensor(2, ChartType.torChart, R.drawable.sensor_rain, R.string.sensor_rain),
        soilMoisture(3, ChartType.lineChart, R.drawable.sensor_moisture, R.string.sensor_moisture),
        temperature(4, ChartType.lineChart, R.drawable.sensor_temperature, R.string.sensor_temperature),
        pressure(5, ChartType.lineChart, R.drawable.sensor_pressure, R.string.sensor_pressure),
        pluviometer(6, ChartType.barChart, R.drawable.sensor_rain, R.string.sensor_pluviometer);

        private final int mValue;
        private final ChartType mChartType;
        private final int mPicto;
        private final int mName;

        SensorType(int value, ChartType chartType, int picto, int name) {
            mValue = value;
            mChartType = chartType;
            mPicto = picto;
            mName = name;
        }

        public int getIntValue() { return mValue; }

        public ChartType getChartType() { return mChartType; }

        public int getTypePicto() { return mPicto; }

        /**
         * An unknown value gives undefined.
         */
        public static SensorType fromIntValue(int value) {
            // Linear search over the codes: 6 gives pluviometer and 9 gives undefined.
            for (SensorType type : values()) {
                if (type.mValue == value) return type;
            }
            return undefined;
        }

        @Override
        public String toString() {
            // The label is resolved through the application's instance, so that instance must
            // exist when this is called.
            return App.getInstance().getString(mName);
        }
    }

    /**
     * Units as the product measures them (metric). Where the locale uses imperial units, values
     * are shown converted.
     */
    public enum SensorUnit {
        /**
         * Arguments are the code, the metric label and the number of decimals shown.
         */
        undefined(0, "", 0),
        liter(1, "L", 0),
        cubicMeter(2, "m³", 2),
        millimeter(3, "mm", 1),
        percent(4, "%", 0),
        celsius(5, "°C", 1),
        bar(6, "bar", 2);

        private final int mValue;
        private final String mLabel;
        private final int mDecimals;

        SensorUnit(int value, String label, int decimals) {
            mValue = value;
            mLabel = label;
            mDecimals = decimals;
        }

        public int getIntValue() { return mValue; }

        public static SensorUnit fromIntValue(int value) {
            for (SensorUnit unit : values()) {
                if (unit.mValue == value) return unit;
            }
            return undefined;
        }

        private static boolean isImperial() {
            // The country of the default locale is read at each call, so a locale change takes
            // effect at once.
            String country = Locale.getDefault().getCountry();
            return country.equals("US") || country.equals("LR") || country.equals("MM");
        }

        public String getChartLabel() {
            if (isImperial()) {
                switch (this) {
                    case liter:
                    case cubicMeter:
                        return "gal";
                    case millimeter:
                        return "in";
                    case celsius:
                        return "°F";
                    case bar:
                        return "psi";
                    default:
                        break;
                }
            }
            // Percent and undefined keep their own labels in both systems.
            return mLabel;
        }

        public int getNumberOfDecimals() {
            // Inches are 25.4 times larger than millimeters, so two decimals are shown: 3 mm is
            // 0.118 in, shown as 0.12.
            return (isImperial() && (this == millimeter)) ? 2 : mDecimals;
        }

        public double applyUnitSystemConversionIfNeeded(double value) {
            // For example, 20 °C gives 20*9/5+32 = 68 °F and 10 L gives 2.64172 gal. Percent and
            // undefined pass through unchanged.
            if (!isImperial()) return value;
            switch (this) {
                case liter:
                    return value * 0.264172;
                case cubicMeter:
                    return value * 264.172;
                case millimeter:
                    return value / 25.4;
                case celsius:
                    return value * 9 / 5 + 32;
                case bar:
                    return value * 14.5038;
                default:
                    return value;
            }
        }
    }

    private String mName = "";
    private SensorType mType = SensorType.undefined;
    private SensorUnit mUnit = SensorUnit.undefined;
    private int mInterval;
    /**
     * Integer.MAX_VALUE marks an unset threshold. jsonEncode writes it as is, so it survives a
     * round trip.
     */
    private int mLowThreshold = Integer.MAX_VALUE;
    private int mHighThreshold = Integer.MAX_VALUE;
    /**
     * One slot per output, numbered 0 to 11. All are created in the constructor, and jsonDecode
     * refills them in place.
     */
    private InputOutputSettings[] mInputOutputsSettings = new InputOutputSettings[12];
    /**
     * The measures are not written by jsonEncode; setDataCollection and setupRandomDataCollection
     * replace the whole list.
     */
    private ArrayList<InputMeasure> mDataCollection = new ArrayList<>();

    public Input() {
        for (int i = 0; i < mInputOutputsSettings.length; i++) {
            mInputOutputsSettings[i] = new InputOutputSettings();
        }
    }

    public String getName() { return mName; }

    public void setName(String name) { mName = (name != null) ? name : ""; }

    public SensorType getType() { return mType; }

    /**
     * The unit follows the type: flow in liters, rain in millimeters, moisture in percent,
     * temperature in Celsius, pressure in bar.
     */
    public void setType(SensorType type) {
        mType = type;
        switch (type) {
            case flowMeter: mUnit = SensorUnit.liter; break;
            case pluviometer: mUnit = SensorUnit.millimeter; break;
            case soilMoisture: mUnit = SensorUnit.percent; break;
            case temperature: mUnit = SensorUnit.celsius; break;
            case pressure: mUnit = SensorUnit.bar; break;
            // Rain sensors and undefined inputs get no unit.
            default: mUnit = SensorUnit.undefined; break;
        }
    }

    public SensorUnit getUnitType() { return mUnit; }

    public int getInterval() { return mInterval; }

    public void setInterval(int interval) { mInterval = interval; }

    public int getLowThreshold() { return mLowThreshold; }

    public void setLowThreshold(int threshold) { mLowThreshold = threshold; }

    public int getHighThreshold() { return mHighThreshold; }

    public void setHighThreshold(int threshold) { mHighThreshold = threshold; }

    public InputOutputSettings[] getInputsOutputsSettings() { return mInputOutputsSettings; }

    /**
     * An output outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public InputOutputSettings getInputOutputsSettings(int output) { return mInputOutputsSettings[output]; }

    public ArrayList<InputMeasure> getDataCollection() { return mDataCollection; }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setDataCollection(ArrayList<InputMeasure> dataCollection) { mDataCollection = dataCollection; }

    /**
     * Number of bars a chart tab shows: 24 hours, 12 days, 4 weeks, 12 months or 3 years, the
     * spans that the tabs ask for up to the end date.
     */
    public static int getBarNumberForTab(int tab, long end) {
        // Tabs run from 0 to 4; any other tab gives 0 bars.
        switch (tab) {
            case 0: return 24;
            case 1: return 12;
            case 2: return 4;
            case 3: return 12;
            case 4: return 3;
            default: return 0;
        }
    }

    /**
     * Inputs whose thresholds apply to a day's total: flow and rainfall.
     */
    public static boolean isDailyChecked(SensorType type) {
        return (type == SensorType.flowMeter) || (type == SensorType.pluviometer);
    }

    /**
     * Fills the collection with made-up measures from start to end for a demo product, several
     * per period of the tab, in the range the sensor type gives.
     */
    public void setupRandomDataCollection(long start, long end, int tab) {
        // The step per tab is 15 minutes, 1 hour, 6 hours, 1 day or 1 week. That gives several
        // points per bar: 4 per hourly bar on tab 0, 24 per daily bar on tab 1, 28 per weekly bar
        // on tab 2.
        int[] steps = {Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR};
        int[] amounts = {15, 1, 6, 1, 1};
        // Out-of-range tabs are clamped: -1 behaves as 0 and 7 behaves as 4.
        int t = Math.max(0, Math.min(tab, 4));
        Random random = new Random();
        ArrayList<InputMeasure> data = new ArrayList<>();
        // A GMT calendar keeps the steps even across daylight-saving changes.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(start);
        // The end is inclusive, so tab 0 over one hour yields 5 measures. A start after the end
        // leaves an empty list.
        while (calendar.getTimeInMillis() <= end) {
            double value;
            switch (mType) {
                // Metric ranges: rain gives 1 about once in 8 and 0 otherwise, flow 0 to 99,
                // pluviometer 0 to 4, temperature 5.0 to 29.9, pressure 1.00 to 3.99, others 20 to
                // 59.
                case rainSensor: value = random.nextInt(8) == 0 ? 1 : 0; break;
                case flowMeter: value = random.nextInt(100); break;
                case pluviometer: value = random.nextInt(5); break;
                case temperature: value = 5 + random.nextInt(250) / 10.0; break;
                case pressure: value = 1 + random.nextInt(300) / 100.0; break;
                default: value = 20 + random.nextInt(40); break;
            }
            InputMeasure measure = new InputMeasure();
            // The index is the measure's position in the new list.
            measure.setIndex(data.size());
            measure.setTimestamp(WFBLUtils.getTimeRepresentation(calendar.getTimeInMillis()));
            // Values are made in metric, then converted to the locale's units before they are
            // stored.
            measure.setValue(getUnitType().applyUnitSystemConversionIfNeeded(value));
            data.add(measure);
            calendar.add(steps[t], amounts[t]);
        }
        // The old list is replaced only once the new one is complete.
        mDataCollection = data;
    }

    /**
     * Reads an input as the web platform gives it; absent keys keep their values.
     */
    public void jsonIJCDecode(JSONObject json) {
        mName = json.optString("name", mName);
        // setType runs first and resets the unit, then an explicit unit overrides it. A type that
        // is not a number reads as 0, which gives undefined.
        if (json.has("type")) setType(SensorType.fromIntValue(json.optInt("type")));
        if (json.has("unit")) mUnit = SensorUnit.fromIntValue(json.optInt("unit"));
        mInterval = json.optInt("interval", mInterval);
        // Absent keys keep their current values, so an unset threshold stays at Integer.MAX_VALUE.
        mLowThreshold = json.optInt("lowThreshold", mLowThreshold);
        mHighThreshold = json.optInt("highThreshold", mHighThreshold);
    }

    public JSONObject jsonEncode() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Name", mName);
            obj.put("Type", mType.getIntValue());
            obj.put("Unit", mUnit.getIntValue());
            obj.put("Interval", mInterval);
            obj.put("LowThreshold", mLowThreshold);
            obj.put("HighThreshold", mHighThreshold);
            JSONArray settings = new JSONArray();
            // All twelve slots are written in output order, each as a positional array.
            for (InputOutputSettings setting : mInputOutputsSettings) {
                settings.put(setting.jsonEncode());
            }
            obj.put("Settings", settings);
        } catch (JSONException e) {
        }
        return obj;
    }

    public void jsonDecode(JSONObject obj) {
        mName = obj.optString("Name", mName);
        // The type is set directly, not through setType, so the saved unit read on the next line
        // is kept as stored.
        mType = SensorType.fromIntValue(obj.optInt("Type", mType.getIntValue()));
        mUnit = SensorUnit.fromIntValue(obj.optInt("Unit", mUnit.getIntValue()));
        mInterval = obj.optInt("Interval", mInterval);
        mLowThreshold = obj.optInt("LowThreshold", mLowThreshold);
        mHighThreshold = obj.optInt("HighThreshold", mHighThreshold);
        JSONArray settings = obj.optJSONArray("Settings");
        // Entries pair with outputs by position; non-array entries and any past the twelfth are
        // skipped.
        for (int i = 0; (settings != null) && (i < settings.length()) && (i < mInputOutputsSettings.length); i++) {
            JSONArray setting = settings.optJSONArray(i);
            if (setting != null) {
                mInputOutputsSettings[i].jsonDecode(setting);
            }
        }
    }
}
