/*
 * Builds and parses the JSON exchanged with the configuration endpoint for a Product. post turns a
 * product's name, station flags, monthly water budget, day off and sensor input thresholds into
 * mPostRequest. postInternetParams, postName and resetSensorData each build a smaller body, switch
 * to POST mode on the domain from WebConstants and call demandeDemarrage. GET and POST replies
 * both go through litReponse, which writes the returned values back into mProduct and returns a
 * status code. The sections read back mirror the sections written, so most values round-trip
 * between the two directions.
 */
package fr.welmevio.solemwf.com.http.traitements;

import fr.welmevio.solemwf.com.http.Utils;
import fr.welmevio.solemwf.com.web.WebConstants;
import fr.welmevio.solemwf.data_model.App;
import fr.welmevio.solemwf.data_model.models.GeneralData;
import fr.welmevio.solemwf.data_model.models.Input;
import fr.welmevio.solemwf.data_model.models.InputOutputSettings;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Récupération de la configuration du produit
 */
public class URLConfiguration extends BaseGestionURL {

    /**
     * Constructeur
     *
     */
    public URLConfiguration(Product i_vProduct) {
        super(i_vProduct, true);
        // Sets the log tag, request code 41 and the configuration endpoint for this request type.
        mTAG = URLConfiguration.class.getSimpleName();
        mCodeURL = 41;
        endpoint = "configuration";
    }

    @Override
    protected boolean get() {
        // Nothing has to be prepared for a read, so this always reports success.
        return true;
    }

    @Override
    protected boolean post(Object i_Config) {
        boolean bOK = true;

        try {
            // The argument must be a Product; any other type throws ClassCastException, which the
            // catch turns into a false return.
            Product vProdField = (Product) i_Config;

            JSONArray arrStation = new JSONArray();
            JSONObject oStation;
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonTableauMonthWB = new JSONArray();
            // The name is sent only when it differs from the name mProduct currently holds, so an
            // unchanged name produces no name key at all.
            if ((vProdField.generalData != null) && !mProduct.generalData.getName().equals(vProdField.generalData.getName())) {
                jsonObject.put("name", vProdField.generalData.getName());
            };
            if (vProdField.irrigationData != null) {
                jsonObject.put("programmingType", vProdField.irrigationData.mProgrammationType);

                // One station entry is built per output reported by manufacturerData, indexed from
                // 0; outputs must hold at least getNbOut() elements, or get throws and the whole
                // post fails.
                for (int iInd = 0; iInd < vProdField.manufacturerData.getNbOut(); iInd++) {
                    oStation = new JSONObject();
                    oStation.put("index", iInd);
                    oStation.put("usesSensor", vProdField.outputs.get(iInd).getUseSensor());
                    oStation.put("usesMasterValve", vProdField.outputs.get(iInd).getUseMasterValve());
                    oStation.put("name", vProdField.outputs.get(iInd).getName());
                    arrStation.put(oStation);
                }
                jsonObject.put("stations", arrStation);

                // Copies mMonthWB in order; litReponse only accepts this array back when it has
                // exactly 12 entries.
                for (int mt : vProdField.irrigationData.mMonthWB) {
                    jsonTableauMonthWB.put(mt);
                }
                jsonObject.put("monthlyWaterBudget", jsonTableauMonthWB);

                // Day and month are sent as DD-MM, e.g. day 5 and month 3 give 05-03; -1 in either
                // field is sent as 00-00, which litReponse turns back into -1 for both fields.
                if ((vProdField.irrigationData.mCalendarDayOffDay != -1) && (vProdField.irrigationData.mCalendarDayOffMonth != -1)) {
                    jsonObject.put("calendarDayOff", String.format(Locale.FRANCE, "%02d-%02d", vProdField.irrigationData.mCalendarDayOffDay, vProdField.irrigationData.mCalendarDayOffMonth));
                } else {
                    jsonObject.put("calendarDayOff", "00-00");
                }
                // masterValveDelay is always sent as 2, whatever mTempoMasterValve holds; the
                // value in the reply is stored back separately in litReponse.
                jsonObject.put("masterValveDelay", 2);
            }

            if (vProdField.agriculturalData != null) {

                // Agricultural stations carry only the sensor and master valve flags, without
                // names.
                for (int iInd = 0; iInd < vProdField.manufacturerData.getNbOut(); iInd++) {
                    oStation = new JSONObject();
                    oStation.put("index", iInd);
                    oStation.put("usesSensor", vProdField.outputs.get(iInd).getUseSensor());
                    oStation.put("usesMasterValve", vProdField.outputs.get(iInd).getUseMasterValve());
                    arrStation.put(oStation);
                }
                jsonObject.put("stations", arrStation);
            }

            // Entrée senbsor
            if (vProdField.inputsData != null) {
                JSONObject jsonInputs = new JSONObject();
                // The loop is bounded by both the array length and the manufacturer input count,
                // so extra Input objects are never sent; each input is keyed by its index as a
                // string, e.g. "0", "1".
                for (int iInput = 0; (iInput < vProdField.inputsData.mInputs.length) && (iInput < vProdField.manufacturerData.getNbIn()); iInput++) {

                    Input input = vProdField.inputsData.mInputs[iInput];
                    JSONObject jsonInput = new JSONObject();
                    jsonInput.put("name", input.getName());
                    jsonInput.put("type", input.getType().getIntValue());
                    // unit and function are fixed values here, not read from the Input.
                    jsonInput.put("unit", Input.SensorUnit.undefined.getIntValue());
                    jsonInput.put("function", "x");
                    jsonInput.put("interval", input.getInterval());

                    // Threshold arrays are built only for products with outputs; thOn and thOff
                    // each get one entry per output, limited by both the settings array length and
                    // getNbOut().
                    if (vProdField.manufacturerData.getNbOut() > 0) {
                        JSONArray jsonThOnArray = new JSONArray();
                        JSONArray jsonThOffArray = new JSONArray();

                        for (int iOutput = 0; (iOutput < input.getInputsOutputsSettings().length) && (iOutput < vProdField.manufacturerData.getNbOut()); iOutput++) {
                            JSONObject jsonThOn = new JSONObject();
                            JSONObject jsonThOff = new JSONObject();

                            InputOutputSettings outputSettings = input.getInputOutputsSettings(iOutput);

                            jsonThOn.put("index", iOutput);
                            jsonThOn.put("set", outputSettings.getOutputSettlingTimeOn());
                            jsonThOn.put("min", outputSettings.getOutputLowRawValue());
                            jsonThOn.put("mid", outputSettings.getOutputNominalRawValue());
                            jsonThOn.put("max", outputSettings.getOutputHighRawValue());
                            jsonThOn.put("amin", outputSettings.getOutputLowRawValueAction());
                            jsonThOn.put("amax", outputSettings.getOutputHighRawValueAction());

                            jsonThOnArray.put(jsonThOn);

                            jsonThOff.put("index", iOutput);
                            jsonThOff.put("set", outputSettings.getOutputSettlingTimeOff());
                            // For the off state only the settling time and the leak alert volume
                            // are sent, under set and max.
                            jsonThOff.put("max", outputSettings.getOutputLeakAlertVolumeRawValue());

                            jsonThOffArray.put(jsonThOff);
                        }
                        jsonInput.put("thOn", jsonThOnArray);
                        jsonInput.put("thOff", jsonThOffArray);
                    }

                    jsonInputs.put(String.valueOf(iInput), jsonInput);
                }

                jsonObject.put("inputs", jsonInputs);
            }

            // mPostRequest is replaced only after the whole body is built; an exception anywhere
            // above leaves the previous value in place and returns false.
            mPostRequest = jsonObject.toString();
        } catch (Exception vE) {
            bOK = false;
        }
        return bOK;
    }

    /**
     * Sends only the web server flag and URL; a getWebSrv() of 1 maps to true and any other value
     * to false, e.g. 0 and 2 both give false. The argument must be a GeneralData, otherwise the
     * cast fails, bOK stays false and no request is started.
     */
    public boolean postInternetParams(Boolean bWWAN, Object i_vConfiguration) {
        // Like postName and resetSensorData, this targets the domain from WebConstants, takes the
        // server choice from bWWAN and forces POST mode before building the body.
        mURLServeurStr = WebConstants.getDomain(App.getInstance());
        mbUseServeur = bWWAN;
        boolean bOK = false;
        mbIsGET = false;

        try {
            GeneralData vGeneralData = (GeneralData) i_vConfiguration;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("web", (vGeneralData.getWebSrv() == 1));
            jsonObject.put("url", vGeneralData.getWebURL());

            mPostRequest = jsonObject.toString();
            bOK = true;
        } catch (Exception vE) {
        }

        // demandeDemarrage is called only once mPostRequest holds the new body.
        if (bOK) {
            demandeDemarrage();
        }
        return bOK;
    }

    public boolean postName(Boolean bWWAN, String i_Name) {
        mURLServeurStr = WebConstants.getDomain(App.getInstance());
        mbUseServeur = bWWAN;
        boolean bOK = false;
        mbIsGET = false;

        try {
            JSONObject jsonObject = new JSONObject();
            // The body is just the name; litReponse copies the name returned in the reply into
            // generalData.
            jsonObject.put("name", i_Name);

            mPostRequest = jsonObject.toString();
            bOK = true;
        } catch (Exception vE) {
        }

        if (bOK) {
            demandeDemarrage();
        }
        return bOK;
    }

    public boolean resetSensorData(Boolean bWWAN, int iSensorNum) {
        mURLServeurStr = WebConstants.getDomain(App.getInstance());
        mbUseServeur = bWWAN;
        boolean bOK = false;
        mbIsGET = false;

        try {
            // The body nests inputs, then the sensor number as a string key, then reset; e.g.
            // sensor 2 gives {"inputs":{"2":{"reset":true}}}.
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObjectInputs = new JSONObject();
            JSONObject jsonObjectNumSensor = new JSONObject();
            jsonObjectNumSensor.put("reset", true);
            jsonObjectInputs.put(String.valueOf(iSensorNum), jsonObjectNumSensor);
            jsonObject.put("inputs", jsonObjectInputs);

            mPostRequest = jsonObject.toString();
            bOK = true;
        } catch (Exception vE) {
        }

        if (bOK) {
            demandeDemarrage();
        }
        return bOK;
    }

    /**
     * Lecture des réponses à la demande.
     *
     * @param i_strReponse Réponse Json
     * @return codereponse
     */
    private int litReponse(String i_strReponse) {
        // Starts at 19 and stays there if any step below throws; it becomes 200 only when every
        // section is read without an exception. Values copied before an exception stay in
        // mProduct, so a failed read can leave a partial update.
        int iRet = 19;
        String[] vValue;
        try {
            JSONObject reader = new JSONObject(i_strReponse);
            vValue = new String[1];
            // An error key short-circuits the read: its value is parsed as an integer and
            // returned, and nothing is copied into mProduct. A non-numeric error value throws, and
            // the method then returns 19.
            if (Utils.getJSONValue(reader, "error", vValue)) {
                iRet = Integer.parseInt(vValue[0]);
                return iRet;
            }

            // Lecture des champs normalisés
            if (mProduct.generalData != null) {
                if (Utils.getJSONValue(reader, "name", vValue)) {
                    mProduct.generalData.setName(vValue[0]);
                }
                if (Utils.getJSONValue(reader, "web", vValue)) {
                    // web arrives as text and is parsed as a boolean: true becomes 1 and anything
                    // else 0, the inverse of the mapping in postInternetParams.
                    int ival = (Boolean.parseBoolean(vValue[0])) ? 1 : 0;
                    mProduct.generalData.setWebSrv(ival);
                }
                if (Utils.getJSONValue(reader, "url", vValue)) {
                    mProduct.generalData.setWebURL(vValue[0]);
                }
            }

            if (mProduct.irrigationData != null) {
                if (Utils.getJSONValue(reader, "programmingType", vValue)) {
                    if (mProduct.irrigationData != null) {
                        mProduct.irrigationData.mProgrammationType = Integer.parseInt(vValue[0]);
                    }
                }
                // getJSONArray throws when stations is absent, so an irrigation reply without it
                // ends the read with 19; the same holds for monthlyWaterBudget, calendarDayOff and
                // masterValveDelay below.
                JSONArray jsonArray = reader.getJSONArray("stations");
                if (jsonArray != null) {
                    for (int iInd = 0; iInd < jsonArray.length(); iInd++) {
                        int iStation = ((JSONObject) jsonArray.get(iInd)).getInt("index");
                        // Entries whose index is not below outputs.size() are skipped; name,
                        // usesSensor and usesMasterValve are each applied only when present.
                        if (iStation < mProduct.outputs.size()) {
                            if (Utils.getJSONValue((JSONObject) jsonArray.get(iInd), "name", vValue)) {
                                mProduct.outputs.get(iStation).setName(vValue[0]);
                            }
                            if (Utils.getJSONValue((JSONObject) jsonArray.get(iInd), "usesSensor", vValue)) {
                                mProduct.outputs.get(iStation).setUseSensor(Boolean.parseBoolean(vValue[0]));
                            }
                            if (Utils.getJSONValue((JSONObject) jsonArray.get(iInd), "usesMasterValve", vValue)) {
                                mProduct.outputs.get(iStation).setUseMasterValve(Boolean.parseBoolean(vValue[0]));
                            }
                        }
                    }
                }

                JSONArray jsonArrayData = reader.getJSONArray("monthlyWaterBudget");
                // The budget is applied only when exactly 12 values arrive; a value outside 0 to
                // 300 leaves that month unchanged, e.g. 350 in the third slot keeps mMonthWB[2].
                // An entry that is not an Integer fails the cast and ends the read with 19.
                if ((jsonArrayData != null) && (jsonArrayData.length() == 12)) {
                    for (int iInd = 0; iInd < jsonArrayData.length(); iInd++) {
                        int iMonth = ((Integer) jsonArrayData.get(iInd));
                        if ((iMonth >= 0) && (iMonth <= 300)) {
                            mProduct.irrigationData.mMonthWB[iInd] = iMonth;
                        }
                    }
                }

                String val = reader.getString("calendarDayOff");
                // 05-03 splits into day 5 and month 3; 00-00 gives zeros and resets both fields to
                // -1; a string that does not split into two parts leaves both fields unchanged.
                String[] tabVal = val.split("-");
                if (tabVal.length == 2) {
                    int iDay = Integer.parseInt(tabVal[0]);
                    int iMonth = Integer.parseInt(tabVal[1]);
                    if ((iDay > 0) && (iMonth > 0)) {
                        mProduct.irrigationData.mCalendarDayOffDay = iDay;
                        mProduct.irrigationData.mCalendarDayOffMonth = iMonth;
                    } else {
                        mProduct.irrigationData.mCalendarDayOffDay = -1;
                        mProduct.irrigationData.mCalendarDayOffMonth = -1;
                    }
                }
                // The delay returned by the device is stored here, even though post always sends
                // 2.
                mProduct.irrigationData.mTempoMasterValve = reader.getInt("masterValveDelay");


            }

            if (mProduct.agriculturalData != null) {
                // Same station handling as for irrigation, but names are not read back for
                // agricultural products.
                JSONArray jsonArray = reader.getJSONArray("stations");
                if (jsonArray != null) {
                    for (int iInd = 0; iInd < jsonArray.length(); iInd++) {
                        int iStation = ((JSONObject) jsonArray.get(iInd)).getInt("index");
                        if (iStation < mProduct.outputs.size()) {
                            if (Utils.getJSONValue((JSONObject) jsonArray.get(iInd), "usesSensor", vValue)) {
                                mProduct.outputs.get(iStation).setUseSensor(Boolean.parseBoolean(vValue[0]));
                            }
                            if (Utils.getJSONValue((JSONObject) jsonArray.get(iInd), "usesMasterValve", vValue)) {
                                mProduct.outputs.get(iStation).setUseMasterValve(Boolean.parseBoolean(vValue[0]));
                            }
                        }
                    }
                }
            }

            // Entrée de capteur
            if (mProduct.inputsData != null) {
                // getJSONObject throws if inputs is absent, giving 19. Inputs are read in index
                // order and reading stops at the first index with no entry, e.g. keys 0 and 2
                // update only input 0.
                JSONObject inputs = reader.getJSONObject("inputs");
                for (int iInd = 0; (iInd < mProduct.inputsData.mInputs.length) && (iInd < mProduct.manufacturerData.getNbIn()); iInd++) {
                    JSONObject jsonField = inputs.optJSONObject(String.valueOf(iInd));
                    if (jsonField != null) {
                        // Missing fields fall back to type 0, an empty name and interval 0 rather
                        // than keeping the current values.
                        mProduct.inputsData.mInputs[iInd].setType(Input.SensorType.fromIntValue(jsonField.optInt("type", 0)));
                        mProduct.inputsData.mInputs[iInd].setName(jsonField.optString("name", ""));
                        mProduct.inputsData.mInputs[iInd].setInterval(jsonField.optInt("interval", 0));
                    } else {
                        break;
                    }

                    if (mProduct.manufacturerData.getNbOut() > 0) {
                        JSONArray jsonThOnArray = jsonField.getJSONArray("thOn");
                        for (int iOnInd = 0; iOnInd < jsonThOnArray.length(); iOnInd++) {
                            JSONObject onField = jsonThOnArray.optJSONObject(iOnInd);
                            int index = onField.optInt("index", -1);
                            // An entry is used when its index is not -1 and is below 12; a missing
                            // index reads as -1 and is skipped. Missing min, mid and max default
                            // to Integer.MAX_VALUE and the other fields to 0.
                            if ((index != -1) && (index < 12)) {
                                InputOutputSettings outputSettings = mProduct.inputsData.mInputs[iInd].getInputOutputsSettings(index);
                                outputSettings.setOutputSettlingTimeOn(onField.optInt("set", 0));
                                outputSettings.setOutputLowRawValue(onField.optInt("min", Integer.MAX_VALUE));
                                outputSettings.setOutputNominalRawValue(onField.optInt("mid", Integer.MAX_VALUE));
                                outputSettings.setOutputHighRawValue(onField.optInt("max", Integer.MAX_VALUE));
                                outputSettings.setOutputLowRawValueAction(onField.optInt("amin", 0));
                                outputSettings.setOutputHighRawValueAction(onField.optInt("amax", 0));
                            }
                        }

                        JSONArray jsonThOffArray = jsonField.getJSONArray("thOff");
                        for (int iOffInd = 0; iOffInd < jsonThOffArray.length(); iOffInd++) {
                            JSONObject offField = jsonThOffArray.optJSONObject(iOffInd);
                            int index = offField.optInt("index", -1);
                            if ((index != -1) && (index < 12)) {
                                InputOutputSettings outputSettings = mProduct.inputsData.mInputs[iInd].getInputOutputsSettings(index);
                                outputSettings.setOutputSettlingTimeOff(offField.optInt("set", 0));
                                outputSettings.setOutputLeakAlertVolumeRawValue(offField.optInt("max", Integer.MAX_VALUE));
                            }
                        }
                    }
                }
            }
            // Reached only when no section above threw.
            iRet = 200;
        } catch (Exception vE) {
        }
        return iRet;
    }

    @Override
    public int litReponseGET(String i_strReponse) {
        // GET and POST replies share one parser, because both carry the same configuration fields.
        return litReponse(i_strReponse);
    }

    @Override
    public int litReponsePOST(String i_strReponse) {
        return litReponse(i_strReponse);
    }
}
