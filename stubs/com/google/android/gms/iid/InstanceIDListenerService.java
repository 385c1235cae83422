/*
 * Stand-in for IID's com.google.android.gms.iid.InstanceIDListenerService (play-services-iid is
 * not served): a Service that, when started (action com.google.android.gms.iid.InstanceID, as
 * the host does when the tokens must be renewed), calls onTokenRefresh.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
