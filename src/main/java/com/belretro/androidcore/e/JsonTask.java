/*
 * Base AsyncTask for JSON replies. parseResponse reads jsonText, which no code here sets, parses
 * it into json, and reads errorCode from it.
 */
package com.belretro.androidcore.e;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belretro.androidcore.f.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonTask extends AsyncTask<Object, Object, Object> {

    public Context context = null;

    protected String jsonText = null;
    
    protected int errorCode = 0;

    protected String message = null;

    protected JSONObject json = null;

    public JsonTask(Context context)
    {
    	this.context = context;
    }

    /**
     * Returns false and shows a long network-error toast for blank text, returns false for
     * unparseable text, and returns true only when errorCode is 0 or absent. The toast branch
     * needs a thread with a Looper, such as the UI thread in onPostExecute.
     */
    protected final boolean parseResponse() {
        boolean result = false;
        if (CommonUtil.isBlank(jsonText))
            Toast.makeText(context, "网络出错，请检查网络设置！", Toast.LENGTH_LONG).show();
        else {
            try {
                json = new JSONObject(jsonText);
                // A missing or non-numeric errorCode becomes 0, which counts as success.
                errorCode = json.optInt("errorCode", 0);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a parse failure, json and errorCode keep their earlier values.
                return result;
            }
            if (errorCode == 0)
                result = true;
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
    }
}
