/*
 * Stand-in for GCM's com.google.android.gms.gcm.GcmReceiver (play-services-gcm is not served):
 * the receiver the manifest names for com.google.android.c2dm.intent.RECEIVE. It starts this
 * app's service that handles the same action (the GcmListenerService) with the received
 * intent's extras.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {

    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(ACTION_RECEIVE);
        service.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        List<ResolveInfo> handlers = context.getPackageManager().queryIntentServices(service, 0);
        if (handlers == null || handlers.isEmpty()) {
            return;
        }
        service.setComponent(new ComponentName(context.getPackageName(), handlers.get(0).serviceInfo.name));
        context.startService(service);
    }
}
