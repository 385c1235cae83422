/*
 * Small helpers shared by the app: GCM registration token, Play services check, connectivity,
 * installed version, assets, area names and popup menu icons.
 */
package com.zenravel.argos.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.PopupMenu;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenravel.argos.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class Util {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Token de registro en GCM; se envia como Id del dispositivo al hacer login.
     */
    public static String gcmToken;

    /**
     * Obtiene el token de registro en GCM para nuestro sender id y lo guarda en gcmToken. Hace
     * red: llamar fuera del hilo principal.
     */
    public static String ObtenerRegistrationTokenEnGcm(Context context) throws IOException {
        InstanceID instanceID = InstanceID.getInstance(context);
        gcmToken = instanceID.getToken(context.getString(R.string.senderid),
                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        return gcmToken;
    }

    /**
     * Comprueba que Google Play services esta disponible; si el usuario puede resolverlo se le
     * muestra el dialogo de Google.
     */
    public static boolean CheckPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The installed versionName, as the manifest gives it ("major.minor").
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads an asset as UTF-8 text; null when it cannot be read.
     */
    public static String getStringFromAssets(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Area names written as UTF-8 but read as Latin-1 show their accents broken ("Ã¡" for "á");
     * such names get their accents back. Any other name is returned as it is.
     */
    public static String UpdateAccentsInStr(String str) {
        if (str == null) return null;
        byte[] bytes = str.getBytes(StandardCharsets.ISO_8859_1);
        if (!new String(bytes, StandardCharsets.ISO_8859_1).equals(str)) return str;
        String decoded = new String(bytes, StandardCharsets.UTF_8);
        return decoded.indexOf('\uFFFD') >= 0 ? str : decoded;
    }

    /**
     * Makes the popup menu show its items' icons.
     */
    public static void setForceShowIcon(PopupMenu popupMenu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true);
            return;
        }
        try {
            Field field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popupMenu);
            Method setForceIcons = menuPopupHelper.getClass().getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            // Without icons the menu still works
        }
    }
}
