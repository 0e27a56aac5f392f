/*
 * Base Thread that parses the JSON text in jsonText into a JSONObject, checks its errorCode, and
 * reports each failure through the overridable onError hook. errorCode starts at -1, so it reads
 * as a failure until a parse succeeds.
 */
package com.belretro.androidcore.e;

import com.belretro.androidcore.f.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonThread extends Thread
{
    protected String jsonText = null;

    protected JSONObject json = null;

    protected int errorCode = -1;

    /**
     * Called with -1 for blank text, -2 for malformed JSON, or the nonzero errorCode from the
     * reply; the default does nothing.
     */
    protected void onError(int nErrorCode)
    {
    }

    protected final boolean parseResponse()
    {
        boolean parseSuccessed = false;
        // The do/while(false) block lets each failed check break to the single return.
        do
        {
            if (CommonUtil.isBlank(jsonText))
            {
                onError(-1);
                break;
            }
            try
            {
                json = new JSONObject(jsonText);
                // A missing errorCode counts as 0, so such a reply passes.
                errorCode = json.optInt("errorCode", 0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                onError(-2);
                break;
            }
            if (errorCode != 0)
            {
                onError(errorCode);
                break;
            }

            parseSuccessed = true;
        } while (false);

        return parseSuccessed;
    }
}
