package com.zenravel.argos.util;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MiInstanceIDListenerService extends InstanceIDListenerService
{
    private static final String TAG = "MyInstanceIDLS";

    /**
     * Called when the GCM token changes; registration is repeated off the main thread.
     */
    @Override
    public void onTokenRefresh()
    {
        // Se pide de nuevo el registro en GCM para obtener el token actualizado
        RegistroGcmAsyncTask registroGcmASYNC = new RegistroGcmAsyncTask(getApplicationContext());
        registroGcmASYNC.execute();
    }
}
