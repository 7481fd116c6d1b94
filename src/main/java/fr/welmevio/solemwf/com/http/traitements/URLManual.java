/*
 * Builds the bodies of manual commands sent to the manual endpoint and hands replies to
 * handleState. post chooses the body shape from the product kind, checked in the order watering,
 * lighting, agricultural, master valve, and casts its argument to the command type of that kind.
 * Watering, agricultural and master valve commands accept only certain action codes; any other
 * code leaves bOK false and mPostRequest unchanged. For lighting, ecritLigne turns each changed
 * output into one relay entry, and litReponseLigne parses one relay line of a reply into a
 * LightingStatusData.
 */
package fr.welmevio.solemwf.com.http.traitements;

import fr.welmevio.solemwf.com.http.Utils;
import fr.welmevio.solemwf.data_model.models.LightingStatusData;
import fr.welmevio.solemwf.data_model.products.Product;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Control manuel du produit.
 */
public class URLManual extends BaseGestionURL {

    /**
     * Constructeur
     * @param i_vProduct Description du produit.
     */
    public URLManual(Product i_vProduct) {
        super(i_vProduct, true);
        // Manual commands are always posts, so GET mode is turned off when the object is built.
        mbIsGET = false;
        mTAG = URLManual.class.getSimpleName();
        mCodeURL = 43;
        endpoint = "manual";
    }

    @Override
    protected boolean post(Object i_CommandeManuelle) {
        boolean bOK = false;
        int iInd;
        JSONObject jsonField = null;

        try {
            if (mProduct.isWateringProduct()) {
                JSONObject jsonObjectWatering = null;
                // Watering products need a CommandeManuelleIrrigation; a different type throws and
                // post returns false.
                CommandeManuelleIrrigation vIrrigationParam = (CommandeManuelleIrrigation) i_CommandeManuelle;
                jsonObjectWatering = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // Action 1 sends only a time, 2 adds a station, 4 sends a program, 0 sends the
                // action alone, and 5 sends a station without a time.
                if (vIrrigationParam.mAction == 1) {
                    jsonObjectWatering.put("action", vIrrigationParam.mAction);
                    // The duration is split into quotient and remainder by 60 and zero padded,
                    // e.g. mDuree 95 gives 01:35.
                    String s = String.format(Locale.FRANCE, "%02d:%02d", vIrrigationParam.mDuree / 60, vIrrigationParam.mDuree % 60);
                    jsonObjectWatering.put("time", s);
                    jsonObject.put("watering", jsonObjectWatering);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vIrrigationParam.mAction == 2) {
                    jsonObjectWatering.put("action", vIrrigationParam.mAction);
                    String s = String.format(Locale.FRANCE, "%02d:%02d", vIrrigationParam.mDuree / 60, vIrrigationParam.mDuree % 60);
                    jsonObjectWatering.put("time", s);
                    jsonObjectWatering.put("station", vIrrigationParam.mStation);
                    jsonObject.put("watering", jsonObjectWatering);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vIrrigationParam.mAction == 4) {
                    jsonObjectWatering.put("action", vIrrigationParam.mAction);
                    jsonObjectWatering.put("program", vIrrigationParam.mProgramme);
                    jsonObject.put("watering", jsonObjectWatering);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vIrrigationParam.mAction == 0) {
                    jsonObjectWatering.put("action", vIrrigationParam.mAction);
                    jsonObject.put("watering", jsonObjectWatering);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vIrrigationParam.mAction == 5) {
                    jsonObjectWatering.put("action", vIrrigationParam.mAction);
                    jsonObjectWatering.put("station", vIrrigationParam.mStation);
                    jsonObject.put("watering", jsonObjectWatering);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                }

            }
            else if(mProduct.isLightingProduct()) {
                JSONArray arrRelay = new JSONArray();
                JSONObject jsonObjectLightingData = new JSONObject();
                LightingStatusData vLightingData = (LightingStatusData) i_CommandeManuelle;
                // Une fois la commande reconnue, une erreur de construction est tout de même acceptée.
                bOK = true;
                // Only outputs whose state or ON time differs from mProduct.lightingStatusData are
                // sent; when none differ the body is {"relay":[]} and post still returns true.
                for (iInd = 0; iInd < mProduct.manufacturerData.getNbOut(); iInd++) {
                    if ((mProduct.lightingStatusData.getState(iInd) != vLightingData.getState(iInd))
                            || (mProduct.lightingStatusData.getONTime(iInd) != vLightingData.getONTime(iInd))) {
                        jsonField = ecritLigne(iInd, vLightingData);
                        if (jsonField != null) {
                            arrRelay.put(jsonField);
                        }
                    }
                }
                jsonObjectLightingData.put("relay", arrRelay);
                mPostRequest = jsonObjectLightingData.toString();
            }
            else if(mProduct.isAgricultural()) {
                ManualAgriculturalCommand vAGCmdManuelleParameter = (ManualAgriculturalCommand) i_CommandeManuelle;
                JSONArray arrRelay = new JSONArray();
                JSONObject jsonObjectData = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // Action 2 wraps its entry in a JSON array under ag, while action 0 puts a single
                // object under ag with only index and action.
                if (vAGCmdManuelleParameter.mAction == 2) {
                    jsonObjectData.put("index", vAGCmdManuelleParameter.mNumValve);
                    jsonObjectData.put("action", vAGCmdManuelleParameter.mAction);
                    jsonObjectData.put("on", vAGCmdManuelleParameter.mMisting);
                    jsonObjectData.put("off", vAGCmdManuelleParameter.mInterval);
                    String s = String.format(Locale.FRANCE, "%02d:%02d", vAGCmdManuelleParameter.mDuration / 60, vAGCmdManuelleParameter.mDuration % 60);
                    jsonObjectData.put("time", s);
                    arrRelay.put(jsonObjectData);
                    jsonObject.put("ag", arrRelay);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vAGCmdManuelleParameter.mAction == 0) {
                    jsonObjectData.put("index", vAGCmdManuelleParameter.mNumValve);
                    jsonObjectData.put("action", vAGCmdManuelleParameter.mAction);
                    jsonObject.put("ag", jsonObjectData);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                }
            }
            else if(mProduct.isMasterValve()) {
                ManualMasterValveCommand vMVCommandeManuelle = (ManualMasterValveCommand) i_CommandeManuelle;
                JSONArray arrRelay = new JSONArray();
                JSONObject jsonObjectData = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // For pumps the full entry with on, off and time comes with action 0, in an array
                // under pump, and action 1 sends a single object with only index and action.
                if (vMVCommandeManuelle.mAction == 0) {
                    jsonObjectData.put("index", vMVCommandeManuelle.mNumValve);
                    jsonObjectData.put("action", vMVCommandeManuelle.mAction);
                    jsonObjectData.put("on", vMVCommandeManuelle.mMisting);
                    jsonObjectData.put("off", vMVCommandeManuelle.mInterval);
                    String s = String.format(Locale.FRANCE, "%02d:%02d", vMVCommandeManuelle.mDuration / 60, vMVCommandeManuelle.mDuration % 60);
                    jsonObjectData.put("time", s);
                    arrRelay.put(jsonObjectData);
                    jsonObject.put("pump", arrRelay);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                } else if (vMVCommandeManuelle.mAction == 1) {
                    jsonObjectData.put("index", vMVCommandeManuelle.mNumValve);
                    jsonObjectData.put("action", vMVCommandeManuelle.mAction);
                    jsonObject.put("pump", jsonObjectData);
                    bOK = true;
                    mPostRequest = jsonObject.toString();
                }
            }
        } catch (Exception vE) {
        }

        return bOK;
    }

    /**
     * Compares the requested state of output iInd with the current one to pick a relay action:
     * target 0 or 2 from current 1 gives action 0, and target 1 gives action 3 with the ON time as
     * HH:MM, e.g. 90 gives 01:30. Any other pair, such as target 2 while the current state is 0,
     * yields an empty object, never null.
     */
    private JSONObject ecritLigne(int iInd, LightingStatusData i_Configuration) {
        JSONObject jsonObjectOut = new JSONObject();

        try {
            // On ignore le MASK !!!!
            if ((i_Configuration.getState(iInd) == 0) && (mProduct.lightingStatusData.getState(iInd) == 1)) {
                // Manuel -> OFF
                jsonObjectOut.put("action", 0);
                jsonObjectOut.put("index", iInd);
            } else if ((i_Configuration.getState(iInd) == 2) && (mProduct.lightingStatusData.getState(iInd) == 1)) {
                // Manuel -> AUTO
                jsonObjectOut.put("action", 0);
                jsonObjectOut.put("index", iInd);
            } else if (i_Configuration.getState(iInd) == 1) {
                // Auto -> Manuel
                jsonObjectOut.put("action", 3);
                jsonObjectOut.put("index", iInd);
                String s = String.format(Locale.FRANCE, "%02d:%02d", i_Configuration.getONTime(iInd) / 60, i_Configuration.getONTime(iInd) % 60);
                jsonObjectOut.put("time", s);
            }
        } catch (Exception vE) {

        }
        return jsonObjectOut;
    }

    @Override
    public int litReponsePOST(String i_strReponse) {
        // POST replies are passed to the inherited handleState rather than parsed in this class.
        return handleState(i_strReponse);
    }

    private boolean litReponseLigne(JSONObject i_Reponse, LightingStatusData i_Configuration) {
        boolean bOK = false;
        try {
            String[] vData = new String[1];
            if (Utils.getJSONValue(i_Reponse, "index", vData)) {
                int iLigne = Integer.parseInt(vData[0]);
                if ((iLigne >= 1) && (iLigne <= 4)) {
                    // On compte à partir de 1, mais on affiche 0 à 3.
                    iLigne = iLigne - 1;
                } else {
                    // Erreur !
                    return bOK;
                }

                int iState;
                if (Utils.getJSONValue(i_Reponse, "state", vData)) {
                    iState = Integer.parseInt(vData[0]);
                    if ((iState != 0) && (iState != 1) && (iState != 2)) {
                        iState = 0;
                    }
                } else {
                    iState = 0;
                }
                int iOrigin;
                if (Utils.getJSONValue(i_Reponse, "origin", vData)) {
                    iOrigin = Integer.parseInt(vData[0]);
                    if ((iOrigin != 0) && (iOrigin != 1)) {
                        iOrigin = 0;
                    }
                } else {
                    iOrigin = 0;
                }
                int iTemps;
                if (Utils.getJSONValue(i_Reponse, "time", vData)) {
                    iTemps = Integer.parseInt(vData[0]);
                } else {
                    iTemps = 0;
                }
                i_Configuration.setState(iLigne, iState, iOrigin, iTemps);
                bOK = true;
            }
        } catch (Exception vE) {

        }

        return bOK;
    }
}
