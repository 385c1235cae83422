/*
 * Stand-in for GCM's com.google.android.gms.gcm.GoogleCloudMessaging (play-services-gcm is not
 * served): only the scope under which an InstanceID token for GCM is asked.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
