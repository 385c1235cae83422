/*
 * Fetches the GCM registration token on a background thread through Util, using the context given
 * at construction; parameters passed to execute are ignored.
 */
package com.zenravel.argos.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class RegistroGcmAsyncTask extends AsyncTask<String, String, Object>
{
    private ProgressDialog mProgressDialog;
    private Context context;

    public RegistroGcmAsyncTask(Context context)
    {
        this.context = context;
    }



    @Override
    protected void onPreExecute() {
    }
    @Override
    protected Object doInBackground(String... params)
    {
        // Devuelve el resultado del registro en GCM, o la excepcion si falla
        Object result;
        try
        {
            result = Util.ObtenerRegistrationTokenEnGcm(context);
        }
        catch(Exception ex){
            // Catching every exception here keeps the failure as the returned value rather than
            // letting it escape the worker thread.
            result = ex;
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }
    @Override
    protected void onPostExecute(Object result)
    {
    }

}
