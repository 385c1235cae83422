package com.zenravel.argos.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.ui.login.LoginActivity;

/**
 * Receives GCM pushes, shows a notification for our sender and forwards event messages to open
 * screens.
 */
public class MiGcmListenerService extends GcmListenerService
{
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public MiGcmListenerService getService() {
            // Return this instance so clients can call public methods
            return MiGcmListenerService.this;
        }
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A push without a "message" key carries nothing to show.
        String message = data.getString("message");
        if (message == null) return;


        // Messages look like "CEEE_SSSS[_name]": a 4-char event token whose first char marks
        // activation or restore, then a subscriber code and an optional title.
        String[] msgTokens = message.split("_");


        // Solo se muestra la notificacion si el mensaje viene de nuestro sender id
        if (from.equals(getString(R.string.senderid))   ) {
            MostrarNotification(message);
        }

        boolean isAppVisible =  ApplicationLifecycleManager.isAppVisible();


            // Screens are updated only while the app is in the foreground and the message matches
            // the 2 or 3 token pattern with a 4-char first token.
            if (isAppVisible && msgTokens.length >= 2 && msgTokens.length <= 3 && msgTokens[0].length() == 4 ) {
                // Envio el broadcast a la pantalla de subs para ver que es alarma y/o actualizar el estado
                // en caso que la app este en primer plano.
                // Patron comprobado por las dudas, BB puede enviar otras cosas.
                updateMyActivity(this, message);
            }


    }

    /**
     * Routes an event message to the subscriber list and detail screens by event code, playing the
     * siren for activations.
     */
    static void updateMyActivity(Context context, String message)
    {
        // Verifico sub y despues
        // Primero chequear si estoy en la pantalla de subs. Si esta abierta, actualizar o mostrar dependiendo el caso.
        // Evaluar que es alarma o no para saber si actualizar estado o mostrar un "push" de novedades.
        // ( es importante actualizar la pantalla de subs )


        String[] message_tokens = message.split("_");
        int numberOfTokens = message_tokens.length;

        // Solo para que arranque la clase. Cambiar el R.raw... por el sonido deseado.
        MediaPlayer player = MediaPlayer.create(context, R.raw.emergency_alert);
        if (player != null) player.release();

        // Unlike the caller, the first token's length is not checked here; substring(1) throws on
        // an empty first token.
        if (numberOfTokens >= 2 && numberOfTokens <= 3) {
            // Agrego aca las alarmas que hacen sonar la sirena, para el resto definir como asustados y agregar a la funcion
            // la logica correspondiente.
            switch (message_tokens[0].substring(1))
            {
                case "121": // Asustados de coacción
                case "131": // Asustados de emergencia
                case "120": // Asustados
                case "122": // Asustados de pánico remoto
                case "132":     // Asustados panico pedido
                case "130": // Asustados de policial
                case "134": // Asustado de policia alternativo
                case "135":     // Coaccion asustada
                case "136":     // Emergencia asustada
                    {
                        // Si el evento es un asustado, suena sirena SOLO si el evento es de activación.
                        if(message_tokens[0].charAt(0) == '1' ){
                            SharedSettings _set = SharedSettings.getInstance();
                            if(_set != null && _set.AllowSoundRingTonesForAlarms){App.getRingTone().play();}
                        }
                        // Envio el broadcast a la pantalla de subs, si estoy en ella
                        Intent intentSA = new Intent("SubActID");
                        // Restricting the broadcast to our own package keeps other apps from
                        // receiving the event message.
                        intentSA.setPackage(context.getPackageName());
                        intentSA.putExtra("message", message);
                        context.sendBroadcast(intentSA);
                        // Envio el broadcast a la pantalla de detalle, si estoy en ella
                        Intent intentSDA = new Intent("SubDetActID");
                        intentSDA.setPackage(context.getPackageName());
                        intentSDA.putExtra("message", message);
                        context.sendBroadcast(intentSDA);
                    }
                    break;
                    case "400":     // General
                    case "401":     // Alarm system disarmed
                    case "407":     // Alarm system disarmed by
                        {
                        // Agregar Lógica si hay que suspender notificaciones y/alarmas.

                        // Envio el broadcast a la pantalla de subs, si estoy en ella
                        Intent intentSA = new Intent("SubActID");
                        intentSA.setPackage(context.getPackageName());
                        intentSA.putExtra("message", message);
                        context.sendBroadcast(intentSA);
                        // Envio el broadcast a la pantalla de detalle, si estoy en ella
                        Intent intentSDA = new Intent("SubDetActID");
                        intentSDA.setPackage(context.getPackageName());
                        intentSDA.putExtra("message", message);
                        context.sendBroadcast(intentSDA);
                    }
                    break;
                case "402":     // Alarm system armed by
                case "403":     // Alarm system armed
                case "409":     // Alarm system forced arm by
                    {
                        // Agregar Lógica si hay que suspender notificaciones y/alarmas.

                        // Envio el broadcast a la pantalla de subs, si estoy en ella
                        Intent intentSA = new Intent("SubActID");
                        intentSA.setPackage(context.getPackageName());
                        intentSA.putExtra("message", message);
                        context.sendBroadcast(intentSA);
                        // Envio el broadcast a la pantalla de detalle, si estoy en ella
                        Intent intentSDA = new Intent("SubDetActID");
                        intentSDA.setPackage(context.getPackageName());
                        intentSDA.putExtra("message", message);
                        context.sendBroadcast(intentSDA);
                    }
                    break;
                // This code and unknown codes update only the detail screen, not the subscriber
                // list.
                case "609":     // Sos fuerte
                    {
                        // Envio el broadcast a la pantalla de detalle, si estoy en ella
                        Intent intentSDA = new Intent("SubDetActID");
                        intentSDA.setPackage(context.getPackageName());
                        intentSDA.putExtra("message", message);
                        context.sendBroadcast(intentSDA);
                    }
                    break;
                default:
                    {
                        // Envio el broadcast a la pantalla de detalle, si estoy en ella
                        Intent intentSDA = new Intent("SubDetActID");
                        intentSDA.setPackage(context.getPackageName());
                        intentSDA.putExtra("message", message);
                        context.sendBroadcast(intentSDA);
                    }
                    break;
            }
        }
    }

    /**
     * Builds and posts the system notification; tapping it opens the login screen with the
     * subscriber code in the extras.
     */
    public void MostrarNotification(String message){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();


        String[] message_tokens = message.split("_");
        // Stays 0 for malformed messages, so all of them share one notification id and replace
        // each other.
        int intEvCode = 0;
        Event eventInfo = new Event();
        // Default sound type for malformed messages, used below as the RingtoneManager type.
        eventInfo.SoundType = 2;
        eventInfo.Description = message;
        String subsCode = "Subscriber ID: ";
        String eventCode = "Event ID: ";
        Event eventInfAux = new Event();
        CharSequence title = getString(R.string.argosNotification);



        if (message_tokens.length >= 2 && message_tokens.length <= 3) {
            if (message_tokens[0].length() == 4) {

                eventCode = eventCode + message_tokens[0];
                String evCode = message_tokens[0].substring(1);
                // Stays 0 if the three chars after the first are not digits.
                try { intEvCode = Integer.parseInt(evCode); } catch (NumberFormatException e) { }
                eventInfAux = Event.getInfoFromCode(evCode , this);
                char ACT_REST_CHAR = message_tokens[0].charAt(0);

                // For arm/disarm codes the leading char picks the armed or disarmed label instead
                // of activation/restore.
                if(	evCode.equals("401") || evCode.equals("407") ||
                        evCode.equals("400") || evCode.equals("402") )
                {
                    if(ACT_REST_CHAR == '1')
                        eventInfo.Description = getResources().getString(R.string.desarmado).concat(eventInfAux.Description);
                    else if(ACT_REST_CHAR == '3')
                        eventInfo.Description = getResources().getString(R.string.armado).concat(eventInfAux.Description);
                }
                else if(ACT_REST_CHAR == '1')
                    eventInfo.Description = getResources().getString(R.string.activacion).concat(eventInfAux.Description);

                else if(ACT_REST_CHAR == '3')
                {
                    eventInfo.Description = getResources().getString(R.string.restauracion).concat(eventInfAux.Description);
                    //Si es un evento de restauración y el evento original es de tipo ALARMA, le cambio el tipo como precepto
                    eventInfAux.SoundType = 2;
                }
                else
                    eventInfo.Description = eventInfAux.Description;

                eventInfo.SoundType = eventInfAux.SoundType;

                // Always true here since at least two tokens were checked; only the 4-char length
                // really decides.
                if(message_tokens.length > 1 && message_tokens[1].length() == 4)
                {
                    subsCode = subsCode + message_tokens[1];
                    bundle.putString("code", message_tokens[1]);
                }
                else
                    subsCode = subsCode + "?";

                // The optional third token is preferred for the title; otherwise it falls back to
                // the subscriber code, then "?".
                if(message_tokens.length > 2 && message_tokens[2] != null)
                    title = title + message_tokens[2];
                else
                if(message_tokens.length > 1 &&message_tokens[1].length() == 4)
                    title = title + message_tokens[1];
                else
                    title = title + "?";
            }
            else
                eventCode = eventCode + "?";
        }

        intent.putExtras(bundle);

        // use System.currentTimeMillis() to have a unique ID for the pending intent
        int requestID = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // SoundType is passed as a RingtoneManager type constant, so 1 and 2 must keep matching
        // those types.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(eventInfo.SoundType);
        int icon = R.mipmap.ic_app;

        // Uses the event's own type, so a restored alarm still gets the exclamation icon though
        // its sound type was changed.
        if(eventInfAux.SoundType == 1)
            icon = R.mipmap.ic_app_exclam;



        NotificationCompat.Builder notificationBuilder =
                new android.support.v7.app.NotificationCompat.Builder(this)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(eventInfo.Description)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationCompat.InboxStyle inboxStyle= new NotificationCompat.InboxStyle();



        // The app ringtone plays only for alarm-type events and only if the user setting allows
        // it.
        if(eventInfo.SoundType == 1)
        {
            //Teniendo en cuenta las preferencias del usuario (config), reproduzco ringtone de alarma para esta notificación
            SharedSettings _set = SharedSettings.getInstance();
            if(_set != null && _set.AllowSoundRingTonesForAlarms)
            {
                App.getRingTone().play();
            }
        }


        inboxStyle.addLine(subsCode);
        inboxStyle.addLine(eventCode);
        inboxStyle.addLine(eventInfo.Description);
        notificationBuilder.setStyle(inboxStyle);


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The event code is the notification id, so a newer event of the same code replaces the
        // older one.
        notificationManager.notify(intEvCode, notificationBuilder.build());
    }
}
