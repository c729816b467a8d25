/*
 * Performs a one-shot login POST when the screen is created and stores the session details the
 * server returns. onCreate shows a blocking progress dialog and builds the URL from the web domain
 * saved in shared preferences. It then queues a Volley JSON request on the AppController queue.
 * The request overrides getHeaders and getBody to send a form-encoded body instead of JSON, and
 * getHeaders also fills the updatedHeaders field that the success listener later logs. Either
 * listener, success or error, closes the dialog.
 */
package com.solrerel.mobilepremium.app.webapiclasses;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.utils.AppUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDataFetchingActivity extends Activity {
    TextView tv;

    ProgressDialog progressDialog;
    SharedPreferences sp;
    Context appContext;
    boolean first_time;

    String TAG = this.getClass().getName();

    String endUrl;
    public static String APP_SERVER_DATA_DIR = "server_data";
    /**
     * Filled by the request's getHeaders and read by the success listener, so it is shared state
     * between the request and its callback.
     */
    Map<String,String> updatedHeaders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        tv = (TextView) findViewById(R.id.test_Data);
        appContext = getApplicationContext();

        // Built from the Activity rather than appContext, because a dialog needs an
        // activity window. It is not cancelable, so it stays open until a listener calls cancel.
        progressDialog= new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();

         // With no saved domain the default is an empty string, so only the relative path remains.
         endUrl = getSharedPreferences(AppUtility.APP_PREFERENCES,MODE_PRIVATE).getString(AppUtility.WEB_DOMAIN,"") + "user/login.json";

        // A null JSON body is passed because getBody is overridden below. The reply is still
        // parsed as a JSONObject for the listener.
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, endUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    sp = getSharedPreferences(AppUtility.APP_PREFERENCES,MODE_PRIVATE);

                    // getString throws JSONException if any of the three keys is missing. All
                    // three are read before the editor is created, so a partial reply saves
                    // nothing and falls through to the catch.
                    String token = response.getString("token");
                    String sessionId = response.getString("sessid");
                    String sessionName = response.getString("session_name");

                    SharedPreferences.Editor e = sp.edit();
                    e.putString(AppUtils.WEB_ACCESS_TOKEN,token);
                    e.putString(AppUtils.WEB_SESSION_ID,sessionId);
                    e.putString(AppUtils.WEB_SESSION_NAME,sessionName);
                    // commit writes synchronously, so the token and session values are stored
                    // before the dialog is closed.
                    e.commit();

                    Log.v(TAG,"Response received");
                    Log.v(TAG,"cookie is "+updatedHeaders.get("Set-Cookie"));
                    progressDialog.cancel();


                }catch (JSONException e){
                    e.printStackTrace();
                    // The dialog is closed here too, so a malformed reply does not leave the
                    // screen blocked.
                    progressDialog.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG,error.toString());
                Log.v(TAG,String.valueOf(error.getMessage()));

                progressDialog.cancel();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Rebuilt on every call and kept in the field so onResponse can read it. Volley
                // asks for headers before sending, so the field is set by the time a reply
                // arrives.
                updatedHeaders = new HashMap<String, String>();

                updatedHeaders.put("Content-Type", "application/x-www-form-urlencoded");

                return updatedHeaders;
            }

            @Override
            public byte[] getBody() {
                // Encodes the map as key=value pairs joined by '&', so a map of a=1 and b=2 gives
                // a=1&b=2. Values are appended as-is with no URL encoding, and pair order follows
                // HashMap iteration.
                Map<String,String> params = new HashMap<String,String>();
                params.put("username","demo_user");
                params.put("password","<PASSWORD>");

                StringBuilder encodedParams = new StringBuilder();
                for (Iterator<Map.Entry<String, String>> it = params.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, String> param = it.next();
                    encodedParams.append(param.getKey());
                    encodedParams.append('=');
                    encodedParams.append(param.getValue());
                    if (it.hasNext()) {
                        encodedParams.append('&');
                    }
                }
                String bodyStr = encodedParams.toString();
                // getBytes uses the platform default charset, which matches the header only while
                // values stay plain ASCII.
                byte[] body = bodyStr.getBytes();
                return body;
            }
        };

        // Allows a 5000 ms timeout and one retry. With a backoff multiplier of 1.0, the retry
        // waits 10000 ms.
        jor.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(jor);

    }
}
