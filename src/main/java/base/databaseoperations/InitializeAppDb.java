/*
 * Fetches start-up data from a SOAP service on a background thread and applies it on the UI
 * thread. doInBackground returns the raw JSON text, an "Error : ..." string, or null.
 * onPostExecute then rewrites the stored vehicle list, saves the map key and client IP to the
 * default shared preferences, and keeps the base coordinates in the static LAT and LNG. The
 * isFinish flag picks the mode: true is the start-up run, which shows no progress dialog and then
 * opens the next activity and finishes the current one; false is a manual resync that shows a
 * progress dialog and stays on screen.
 */
package base.databaseoperations;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.AuthorizeCode;
import base.signup.Start;

import com.support.parser.SoapHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public  class InitializeAppDb extends AsyncTask<Void, Void, String> {
    private Activity mContext;
    /**
     * True for the start-up run: it suppresses the progress dialog and the error alert, and turns
     * on routing to the next activity once the sync ends.
     */
    private boolean isFinish = false;
    private ProgressDialog mProgress;
    /**
     * Base coordinates from the last successful sync, kept as the server's strings. They stay
     * empty until a sync gets that far, and being public static they outlive this task.
     */
    public static String LAT = "";
    public static String LNG = "";
    /**
     * Name of the SOAP operation, passed to the builder through setMethodName in doInBackground.
     */
    private static String METHOD_NAME = "GetInitialDetailsFromDispatch";
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    /**
     * @param isFinish should call Finish()
     * @param context  Current context
     */
    public InitializeAppDb(Activity context, boolean isFinish) {
        mContext = context;
        this.isFinish = isFinish;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            // Only a manual resync creates the dialog; in the start-up run mProgress stays null,
            // and the null checks before each dismiss depend on that.
            if (!isFinish) {
                mProgress = new ProgressDialog(mContext);
                mProgress.setTitle("Fetching Vehicle List");
                mProgress.setMessage("Please Wait..");
                mProgress.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(mContext));
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            // A null result means doInBackground caught an exception that had no message, or the
            // service returned nothing; an empty string is handled the same way and only shows the
            // connection toast.
            if (result != null && !result.isEmpty()) {


                try {
                    // doInBackground marks failures by returning text that starts with "Error", so
                    // this prefix test must match that format. Only a manual resync shows it; at
                    // startup the routing below decides.
                    if (!isFinish && result.toLowerCase().startsWith("error")) {
                        new AlertDialog.Builder(mContext)
                                .setTitle("Error")
                                .setMessage(result)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })

                                .show();
                    } else {
                        // VehicleList is read before deleteVehicle runs, so a body that is not
                        // valid JSON or has no VehicleList throws here and leaves the stored
                        // vehicles untouched. A field missing from one vehicle throws mid-loop,
                        // which leaves only the vehicles inserted so far.
                        JSONObject object = new JSONObject(result);
                        JSONArray jsonArray = object.getJSONArray("VehicleList");
                        operations.deleteVehicle();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String strVehicle = jsonObject.getString("Name");
                            String strTotalPass = jsonObject.getString("TotalPassengers");
                            String strHandLugage = jsonObject.getString("TotalHandLuggages");
                            String strLugage = jsonObject.getString("TotalLuggages");
                            String sortOrderNo = jsonObject.getString("SortOrderNo");
                            // A JSON null SortOrderNo comes back from getString as the text
                            // "null"; it is stored as "0", so such a vehicle sorts with order 0.
                            if(sortOrderNo.equals("null")){
                                sortOrderNo = "0";
                            }

                            operations.insertVehicle(strVehicle, strTotalPass, strHandLugage, strLugage,sortOrderNo);
                        }

                        sp = PreferenceManager.getDefaultSharedPreferences(mContext);

                        // MapKey is required: if it is missing, the JSONException skips everything
                        // below, so preferences and LAT/LNG keep their old values even though the
                        // vehicle table has already been rewritten.
                        CommonVariables.GOOGLE_API_KEY = object.getString("MapKey");

                        // Clientip is optional. When it is missing, CommonVariables.Clientip keeps
                        // its earlier value, and that older value is still written to preferences
                        // below.
                        try {
                            CommonVariables.Clientip = object.getString("Clientip");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // BaseAddress.Coordinate is read before the commit, so a response without
                        // coordinates leaves the saved map key and client IP unchanged.
                        JSONObject jsonAddresObject = object.getJSONObject("BaseAddress");
                        JSONObject coordinateObject = jsonAddresObject.getJSONObject("Coordinate");
                        edit = sp.edit();
                        edit.putString("googlemapkey", object.getString("MapKey"));
                        edit.putString("Clientip", CommonVariables.Clientip);
                        edit.commit();
                        LAT = coordinateObject.getString("Lat");
                        LNG = coordinateObject.getString("Lng");

                        Toast.makeText(mContext, "Application Synced Successfully", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Error fetching vehicles", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Please check internet connection and sync later", Toast.LENGTH_SHORT).show();
            }
            // Routing runs whether or not this sync worked. If the vehicle table still holds rows
            // from an earlier sync and a map key can be found in memory or preferences, the app
            // goes on with cached data.
            if (isFinish) {
                // An empty in-memory key falls back to the value saved by an earlier successful
                // sync.
                if (CommonVariables.GOOGLE_API_KEY.equals("")) CommonVariables.GOOGLE_API_KEY = sp.getString("googlemapkey", "");
                if (new DatabaseOperations(new DatabaseHelper(mContext)).getAllVehiclesNames().length > 0 && !CommonVariables.GOOGLE_API_KEY.equals("")) {
                    // An ISAuthorized value of "0" sends the user to code authorization with the
                    // saved sign-up details; otherwise IsUserlogin chooses between the start
                    // screen and the main activity. A missing ISAuthorized reads as "" and is not
                    // treated as "0".
                    if (sp.getString("ISAuthorized", "").equals("0")) {
                        SharedPrefrenceHelper sph=new SharedPrefrenceHelper(mContext);
                        SettingsModel settingsModel = sph.getSettingModel();
                        mContext.startActivity(new Intent(mContext, AuthorizeCode.class).putExtra("MobileNo", settingsModel.getMobile()).putExtra("Name", settingsModel.getName()).putExtra("Email", settingsModel.getEmail()).putExtra("address", settingsModel.getAddress()).putExtra("telno", settingsModel.getPhone()).putExtra("Password", settingsModel.getPassword()).putExtra("ip", CommonVariables.Clientip));
                    } else if (!sp.getBoolean("IsUserlogin", false))
                        mContext.startActivity(new Intent(mContext, Start.class));
                    else
                        mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                    // Finishing the launching activity takes it off the back stack, so pressing
                    // back does not return to it.
                    mContext.finish();

                } else {
                    // With no cached vehicles or no map key the app cannot go on; Retry starts a
                    // new start-up task and Exit closes the activity.
                    new AlertDialog.Builder(mContext)
                            .setTitle("Failed to sync data from server!")
                            .setCancelable(false)
                            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    mContext.finish();
                                }
                            })
                            .setNegativeButton("Retry", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // A new task object is needed because an AsyncTask instance
                                    // can be executed only once.
                                    new InitializeAppDb(mContext, true).execute();
                                }
                            })
                            .show();


                }
            }

            // Dismissed only after routing has chosen the next screen; in the start-up run it was
            // never created.
            if (mProgress != null) {
                mProgress.dismiss();
            }

        } catch (Exception ex) {
            if (mProgress != null) mProgress.dismiss();
            // Any unexpected exception shows the same Exit/Retry dialog as a failed startup sync;
            // Retry repeats the same kind of sync.
            new AlertDialog.Builder(mContext)
                    .setTitle("Failed to sync data from server!")
                    .setCancelable(false)
                    .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mContext.finish();
                        }
                    })
                    .setNegativeButton("Retry", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new InitializeAppDb(mContext, isFinish).execute();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        try {
            // The same client id is sent twice: as the long defaultclientId and as the start of
            // the hashKey string.
            SoapHelper.Builder builder = new SoapHelper.Builder(2);
            return builder.addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("hashKey", CommonVariables.clientid + "<HASH_KEY_SUFFIX>", PropertyInfo.STRING_CLASS)
                    .setMethodName(METHOD_NAME, true)
                    .getResponse();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // An exception with no message falls through to return null, which onPostExecute
            // treats as a connection problem and does not show in the error alert.
            if (e.getMessage() != null) {
                return "Error : " + e.getMessage();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                return "Error : " + e.getMessage();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                return "Error : " + e.getMessage();
            }
        }
        return null;
    }

}
