/*
 * Drives the detail screen of one alarm subscriber: it fetches the subscriber, paints its header,
 * four area slots, overall arm state and night-mode control on the view, and sends arm, disarm and
 * night-mode commands for the whole subscriber or for one area. Data flows from onResume through
 * performGetSubscriber into loadData, which either starts a timer that keeps refetching while a
 * request is pending or fetches events so loadLastEvent can show the first one not hidden by the
 * user's SharedSettings filters. Each status command is remembered in updatedSubscriber or
 * updatedArea, so that when the server rejects it and the view asks for a code, onPinIntroduced
 * can resend that pending change with the PIN. onCreate must run before anything else, because
 * almost every method reads the subscriber it takes from the launching intent.
 */
package com.zenravel.argos.ui.subscribers.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.AreaInteractor;
import com.zenravel.argos.interactor.EventInteractor;
import com.zenravel.argos.interactor.GalleryInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.interactor.UserInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.Image;
import com.zenravel.argos.model.Installation;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.User;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.subscriber.SubscriberRequest;
import com.zenravel.argos.ui.area.detail.AreaActivity;
import com.zenravel.argos.ui.area.detail.AreaPresenter;
import com.zenravel.argos.ui.events.EventsPresenter;
import com.zenravel.argos.ui.gallery.GalleryPresenter;
import com.zenravel.argos.ui.installations.InstallationsPresenter;
import com.zenravel.argos.ui.invitations.list.InvitationsPresenter;
import com.zenravel.argos.ui.my_account.MyAccountActivity;
import com.zenravel.argos.ui.output.list.OutputsPresenter;
import com.zenravel.argos.ui.subscribers.pin_change.PinChangePresenter;
import com.zenravel.argos.ui.subscribers.program.ProgramPresenter;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;
import com.zenravel.argos.util.SharedSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Presenter for the subscriber detail view; instances come only from getNewInstance because the
 * constructor is private.
 */
public class SubscriberDetailPresenter extends BasePresenter {

    /**
     * Intent key under which newSubscriberDetailActivity stores the Subscriber and onCreate reads
     * it back, so both sides must use this same constant.
     */
    public static final String EXTRA_SUBSCRIBER_OBJECT = "extra_subscriber_object";

    /**
     * Each interactor is built with the same context and baseView the base presenter holds, so
     * their errors and progress go to the same view.
     */
    private final SubscriberInteractor interactor;
    private final AreaInteractor areaInteractor;
    private final UserInteractor userInteractor;
    private final EventInteractor eventsInteractor;

    private SubscriberDetailView view;

    /**
     * True while a polling CountDownTimer is running; loadData checks it so that the refetch it
     * triggers on every tick does not start a second timer.
     */
    private boolean flagCDT;
    /**
     * Setting this to true from outside stops polling on the next tick; the tick and onFinish
     * handlers reset it to false.
     */
    public boolean flagCmdStopTimer;

    /**
     * List handed to the view by getAreas; loadData clears it before painting the area slots, and
     * the area button and list-click handlers index into it by position.
     */
    private List<Area> areas = new ArrayList<>();

    /**
     * Subscriber currently shown; replaced by every successful fetch in loadData and read by
     * almost every command and navigation method.
     */
    private Subscriber subscriber;

    private Subscriber subsTmp;

    List<String> areasWithZonesList = new ArrayList<>();
    List<String> areasWithoutZonesList = new ArrayList<>();

    /**
     * Last subscriber-wide status change requested; onPinIntroduced reads its Status to rebuild
     * the request when a PIN is entered.
     */
    private Subscriber updatedSubscriber;
    /**
     * Pending area change; a non-null value makes onPinIntroduced resend the area command instead
     * of the subscriber one, so it is cleared on area success and whenever a subscriber-wide
     * command starts.
     */
    private Area updatedArea;

    /**
     * Set from the first subscriber loaded and never overwritten afterwards, because loadData only
     * assigns it while it is still null.
     */
    private String installationName;

    /**
     * Invitations supplied by the view through setInvitations; loadData scans them to decide which
     * feature icons an invited user may see.
     */
    private List<Invitation> invitationsList;

    /**
     * Retry counter for the last-event search; it is static, so it is shared by every instance of
     * this presenter and survives screen recreation.
     */
    private static int lastEventSearchIntents=0;

    private SubscriberDetailPresenter(SubscriberDetailView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
        areaInteractor = new AreaInteractor(context, baseView);
        userInteractor = new UserInteractor(context, baseView);
        eventsInteractor = new EventInteractor(context, baseView);
    }

    /**
     * Builds the intent that opens the detail activity with the subscriber attached as a
     * serializable extra.
     */
    public static Intent newSubscriberDetailActivity(Context context, Subscriber subscriber) {
        Intent intent = new Intent(context, SubscriberDetailActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBER_OBJECT, subscriber);
        return intent;
    }

    public static SubscriberDetailPresenter getNewInstance(SubscriberDetailView view, Context context) {
        return new SubscriberDetailPresenter(view, context);
    }

    /**
     * Both polling flags start false, so the first loadData that finds a pending request is free
     * to start a timer.
     */
    public void onCreate(Intent intent) {
        subscriber = (Subscriber) intent.getSerializableExtra(EXTRA_SUBSCRIBER_OBJECT);
        flagCDT=false;
        flagCmdStopTimer=false;
    }

    /**
     * Every return to the screen fetches the subscriber again, so the painted state never relies
     * on the copy passed in the intent alone.
     */
    public void onResume() {
        refreshSubscriber();
    }

    /**
     * Marks the held subscriber as in alarm and repaints it right away, without asking the server.
     */
    public void setAlarm()
    {
        subscriber.Status="alarm";
        subscriber.alarmFlag=true;
        loadData(subscriber);
    }

    /**
     * Fetches by the id of the subscriber currently held, so onCreate must have set it first.
     */
    public void refreshSubscriber() {
        performGetSubscriber(subscriber.getId());
    }

    /**
     * Stores the invitations only; they take effect on the next loadData.
     */
    public void setInvitations (List<Invitation> invList)
    {
        invitationsList=invList;
    }
    public void editSubscriber() {
    }





/**
 * Shows the first event in the list whose code is not hidden by the user's SharedSettings flags,
 * and otherwise asks the server again, up to a retry limit kept in lastEventSearchIntents.
 */
private void loadLastEvent (List<Event>events)
{

    // Index at which the event code starts inside the Event string; substring drops the character
    // before it, so only the rest is matched against the case labels.
    final int POSITION_E=1;
    SharedSettings shSets=SharedSettings.getInstance();
    boolean notBlockedEventFound = false;

    // Falls back to the context-taking factory when the no-argument getInstance returns null, so
    // shSets holds settings before the flags are read.
    if (shSets==null)
        shSets=SharedSettings.getInstance(getApp().getBaseContext());
    // A null or empty list skips the scan and goes to the retry branch further down, which allows
    // fewer attempts than the branch for lists whose events are all hidden.
    if (events!=null && events.size()>0) {
        for (int item = 0; item < events.size(); item++) {

            notBlockedEventFound = false;
            // Reset for each event so the value left after the loop describes only the last event
            // checked.
            String evCode = events.get(item).Event.substring(POSITION_E);

            // Each labelled code maps to one SharedSettings flag; a set flag hides that code, and
            // a clear flag makes the event the one to show.
            switch (evCode){

                case "003":
                    if(!shSets.INVITACION)notBlockedEventFound = true;
                    break;
                case "100":
                    if(!shSets.EMERGENCIA_MEDICA)notBlockedEventFound = true;
                    break;
                case "110":
                    if(!shSets.ALARMA_FUEGO)notBlockedEventFound = true;
                    break;
                case "111":
                    if(!shSets.ALARMA_HUMO)notBlockedEventFound = true;
                    break;
                case "112":
                    if(!shSets.ALARMA_COMBUSTION)notBlockedEventFound = true;
                    break;
                case "113":
                    if(!shSets.ALARMA_INUNDACION)notBlockedEventFound = true;
                    break;
                case "118":
                    if(!shSets.PREALARMA_FUEGO)notBlockedEventFound = true;
                    break;
                case "115":
                    if(!shSets.PULSADOR_INCENDIO)notBlockedEventFound = true;
                    break;
                case "114":
                    if(!shSets.ALARMA_TEMPERATURA)notBlockedEventFound = true;
                    break;
                case "120":
                    if(!shSets.ATRACO)notBlockedEventFound = true;
                    break;
                case "121":
                    if(!shSets.ATRACO_CON_COACCION)notBlockedEventFound = true;
                    break;
                case "122":
                    if(!shSets.ATRACO_SILENCIOSO)notBlockedEventFound = true;
                    break;
                case "130":
                    if(!shSets.ROBO)notBlockedEventFound = true;
                    break;
                case "131":
                    if(!shSets.ROBO_PERIMETRAL)notBlockedEventFound = true;
                    break;
                case "132":
                    if(!shSets.ROBO_INTERIOR)notBlockedEventFound = true;
                    break;
                case "133":
                    if(!shSets.SABOTAJE_24H)notBlockedEventFound = true;
                    break;
                case "134":
                    if(!shSets.ROBO_ENTRADA_SALIDA)notBlockedEventFound = true;
                    break;
                case "135":
                    if(!shSets.ROBO_DIA)notBlockedEventFound = true;
                    break;
                case "136":
                    if(!shSets.ROBO_EXTERIOR)notBlockedEventFound = true;
                    break;
                case "137":
                    if(!shSets.TAMPER)notBlockedEventFound = true;
                    break;
                case "138":
                    if(!shSets.PREALARMA_ROBO)notBlockedEventFound = true;
                    break;
                case "140":
                    if(!shSets.ROBO_GENERICO)notBlockedEventFound = true;
                    break;
                case "141":
                    if(!shSets.AVERIA_LAZO_ABIERTO)notBlockedEventFound = true;
                    break;
                case "142":
                    if(!shSets.AVERIA_LAZO_CORTOCIRCUITADO)notBlockedEventFound = true;
                    break;
                case "143":
                    if(!shSets.AVERIA_MODULO_EXPANSION)notBlockedEventFound = true;
                    break;
                case "145":
                    if(!shSets.TAMPER_MODULO_EXPANSION)notBlockedEventFound = true;
                    break;
                case "151":
                    if(!shSets.ALARMA_DETECTOR_GAS)notBlockedEventFound = true;
                    break;
                case "152":
                    if(!shSets.ALARMA_REFRIGERACION)notBlockedEventFound = true;
                    break;
                case "154":
                    if(!shSets.ALARMA_ESCAPE_AGUA)notBlockedEventFound = true;
                    break;
                case "155":
                    if(!shSets.ROTURA_CRISTAL)notBlockedEventFound = true;
                    break;
                case "157":
                    if(!shSets.ALARMA_BAJO_NIVEL_CO)notBlockedEventFound = true;
                    break;
                case "158":
                    if(!shSets.ALARMA_ALTA_TEMPERATURA)notBlockedEventFound = true;
                    break;
                case "159":
                    if(!shSets.ALARMA_BAJA_TEMPERATURA)notBlockedEventFound = true;
                    break;
                case "161":
                    if(!shSets.ALARMA_VENTILACION)notBlockedEventFound = true;
                    break;
                case "201":
                    if(!shSets.ALARMA_PRESION_AGUA)notBlockedEventFound = true;
                    break;
                case "203":
                    if(!shSets.ALARMA_VALVULA_ESCAPE)notBlockedEventFound = true;
                    break;
                case "202":
                    if(!shSets.ALARMA_BAJO_NIVEL_CO2)notBlockedEventFound = true;
                    break;
                case "204":
                    if(!shSets.ALARMA_BAJO_NIVEL_AGUA)notBlockedEventFound = true;
                    break;
                case "205":
                    if(!shSets.ALARMA_BOMBA_ACTIVADA)notBlockedEventFound = true;
                    break;
                case "206":
                    if(!shSets.ALARMA_FALLO_BOMBA)notBlockedEventFound = true;
                    break;
                case "300":
                    if(!shSets.AVERIA_SISTEMA)notBlockedEventFound = true;
                    break;
                case "301":
                    if(!shSets.FALLO_RED_ELECTRICA)notBlockedEventFound = true;
                    break;
                case "302":
                    if(!shSets.BATERIA_BAJA)notBlockedEventFound = true;
                    break;
                case "305":
                    if(!shSets.RESET_SISTEMA)notBlockedEventFound = true;
                    break;
                case "306":
                    if(!shSets.CAMBIO_PROGRAMACION_PANEL)notBlockedEventFound = true;
                    break;
                case "307":
                    if(!shSets.FALLO_VIGILANCIA_ZONA)notBlockedEventFound = true;
                    break;
                case "308":
                    if(!shSets.REINICIO_SISTEMA)notBlockedEventFound = true;
                    break;
                case "309":
                    if(!shSets.FALLO_TEST_BATERIA)notBlockedEventFound = true;
                    break;
                case "320":
                    if(!shSets.AVERIA_RELE_SISTEMA)notBlockedEventFound = true;
                    break;
                case "321":
                    if(!shSets.AVERIA_SIRENA_1)notBlockedEventFound = true;
                    break;
                case "322":
                    if(!shSets.AVERIA_SIRENA_2)notBlockedEventFound = true;
                    break;
                case "333":
                    if(!shSets.FALLO_MODULO_EXPANSION)notBlockedEventFound = true;
                    break;
                case "334":
                    if(!shSets.FALLO_REPETIDOR)notBlockedEventFound = true;
                    break;
                case "335":
                    if(!shSets.FALLO_PAPEL_IMPRESORA)notBlockedEventFound = true;
                    break;
                case "336":
                    if(!shSets.FALLO_GENERAL_IMPRESORA)notBlockedEventFound = true;
                    break;
                case "340":
                    if(!shSets.AVERIA_SISTEMA_PERIMETRAL)notBlockedEventFound = true;
                    break;
                case "344":
                    if(!shSets.SISTEMA_RADIO_INTERFERIDO)notBlockedEventFound = true;
                    break;
                case "351":
                    if(!shSets.FALLO_LINEA_TELEFONICA_TELCO_1)notBlockedEventFound = true;
                    break;
                case "352":
                    if(!shSets.FALLO_LINEA_GSM_GPRS_TELCO_2)notBlockedEventFound = true;
                    break;
                case "354":
                    if(!shSets.FALLO_COMUNICACION_AL_REPORTAR)notBlockedEventFound = true;
                    break;
                case "356":
                    if(!shSets.FALLO_POLLING)notBlockedEventFound = true;
                    break;
                case "357":
                    if(!shSets.FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO)notBlockedEventFound = true;
                    break;
                case "359":
                    if(!shSets.FALLO_COMUNICACION_BUS_RS485)notBlockedEventFound = true;
                    break;
                case "35E":
                    if(!shSets.FALLO_SISTEMA_ETHERNET)notBlockedEventFound = true;
                    break;
                case "376":
                    if(!shSets.AVERIA_PULSADOR_ATRACO)notBlockedEventFound = true;
                    break;
                case "380":
                    if(!shSets.AVERIA_SENSOR)notBlockedEventFound = true;
                    break;
                case "381":
                    if(!shSets.PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO)notBlockedEventFound = true;
                    break;
                case "383":
                    if(!shSets.TAMPER_SENSOR)notBlockedEventFound = true;
                    break;
                case "384":
                    if(!shSets.BATERIA_BAJA_SENSOR_INALAMBRICO)notBlockedEventFound = true;
                    break;
                case "388":
                    if(!shSets.AVERIA_BAJA_SENSIBILIDAD_DETECTOR)notBlockedEventFound = true;
                    break;
                case "400":
                    if(!shSets.ARMADO_DESARMADO)notBlockedEventFound = true;
                    break;
                case "401":
                    if(!shSets.ARMADO_DESARMADO_USUARIO)notBlockedEventFound = true;
                    break;
                case "402":
                    if(!shSets.ARMADO_DESARMADO_GRUPO)notBlockedEventFound = true;
                    break;
                case "403":
                    if(!shSets.ARMADO_DESARMADO_AUTOMATICO)notBlockedEventFound = true;
                    break;
                case "406":
                    if(!shSets.DESARMADO_CON_ANULACION_ALARMA)notBlockedEventFound = true;
                    break;
                case "407":
                    if(!shSets.ARMADO_DESARMADO_REMOTO)notBlockedEventFound = true;
                    break;
                case "408":
                    if(!shSets.ARMADO_RAPIDO)notBlockedEventFound = true;
                    break;
                case "409":
                    if(!shSets.ARMADO_DESARMADO_POR_LLAVE)notBlockedEventFound = true;
                    break;
                case "412":
                    if(!shSets.DOWNLOAD_ACCESS)notBlockedEventFound = true;
                    break;
                case "420":
                    if(!shSets.CONTROL_ACCESO)notBlockedEventFound = true;
                    break;
                case "421":
                    if(!shSets.ACCESO_DENEGADO)notBlockedEventFound = true;
                    break;
                case "422":
                    if(!shSets.ACCESO_LOGRADO)notBlockedEventFound = true;
                    break;
                case "521":
                    if(!shSets.SIRENA_1_DESHABILITADA)notBlockedEventFound = true;
                    break;
                case "522":
                    if(!shSets.SIRENA_2_DESHABILITADA)notBlockedEventFound = true;
                    break;
                case "523":
                    if(!shSets.RELE_ALARMA_ANULADO)notBlockedEventFound = true;
                    break;
                case "530":
                    if(!shSets.SISTEMA_PERIMETRAL_ANULADO)notBlockedEventFound = true;
                    break;
                case "550":
                    if(!shSets.COMUNICACION_ANULADA)notBlockedEventFound = true;
                    break;
                case "551":
                    if(!shSets.COMUNICADOR_TELEFONICO_ANULADO)notBlockedEventFound = true;
                    break;
                case "552":
                    if(!shSets.TRANSMISOR_RADIO_ANULADO)notBlockedEventFound = true;
                    break;
                case "570":
                    if(!shSets.ZONA_ANULADA)notBlockedEventFound = true;
                    break;
                case "571":
                    if(!shSets.ZONA_FUEGO_ANULADA)notBlockedEventFound = true;
                    break;
                case "572":
                    if(!shSets.ZONA_24H_ANULADA)notBlockedEventFound = true;
                    break;
                case "573":
                    if(!shSets.ZONA_ROBO_ANULADA)notBlockedEventFound = true;
                    break;
                case "601":
                    if(!shSets.TEST_MANUAL)notBlockedEventFound = true;
                    break;
                case "602":
                    if(!shSets.TEST_PERIODICO)notBlockedEventFound = true;
                    break;
                case "603":
                    if(!shSets.TEST_PERIODICO_RADIO)notBlockedEventFound = true;
                    break;
                case "604":
                    if(!shSets.TEST_FUEGO)notBlockedEventFound = true;
                    break;
                case "606":
                    if(!shSets.ESCUCHA_ACTIVADA)notBlockedEventFound = true;
                    break;
                case "609":
                    if(!shSets.EVENTO_VIDEO)notBlockedEventFound = true;
                    break;
                case "610":
                    if(!shSets.EVENTO_TEST_IP)notBlockedEventFound = true;
                    break;
                case "607":
                    if(!shSets.RUTA_VERIFICACION_ACTIVADA)notBlockedEventFound = true;
                    break;
                case "625":
                    if(!shSets.AJUSTE_FECHA_HORA)notBlockedEventFound = true;
                    break;
                case "626":
                    if(!shSets.INVALIDADA_FECHA_HORA)notBlockedEventFound = true;
                    break;
                case "627":
                    if(!shSets.ENTRADA_MODO_PROGRAMACION)notBlockedEventFound = true;
                    break;
                case "629":
                    if(!shSets.MARCA_FECHA_HORA)notBlockedEventFound = true;
                    break;
                case "630":
                    if(!shSets.CAMBIO_CALENDARIO)notBlockedEventFound = true;
                    break;
                case "700":
                    if(!shSets.ACTIVACION_SALIDA)notBlockedEventFound = true;
                    break;
                case "701":
                    if(!shSets.ACTIVACION_RELE)notBlockedEventFound = true;
                    break;
                case "903":
                    if(!shSets.SOBRECARGA_LLAMADAS)notBlockedEventFound = true;
                    break;
                // Codes with no case of their own are never filtered, so any unlisted code is
                // shown as soon as it is reached.
                default:

                    notBlockedEventFound = true;
                    break;


            }
            // Stops at the first visible event, so the list order decides which event becomes the
            // last event on screen.
            if (notBlockedEventFound==true) {
                view.updateLastEvent(events.get(item));
                break;
            }
        }
        // A visible event resets the shared counter, so the next search starts with a full set of
        // retries.
        if (notBlockedEventFound==true) {
            lastEventSearchIntents = 0;
        }
        else {
            // Every event fetched was hidden: the request is repeated with an empty Event filter
            // for the same serial number and account code, until the counter reaches 100.
            lastEventSearchIntents++;
            if (lastEventSearchIntents<100) {
                Event eventSearchPar = new Event();
                eventSearchPar.Event = "";
                eventSearchPar.subscriberSerial = subscriber.serialNumber;
                eventSearchPar.subscriberCode = subscriber.accountCode;
                performGetLastEvent(eventSearchPar, false);
            }
            else
            {
                lastEventSearchIntents = 0;
            }
        }
    }
    else
    {
        // No events came back: the same request is retried, but only while the counter stays below
        // 10, after which it is reset to zero and the search gives up.
        lastEventSearchIntents++;
        if (lastEventSearchIntents<10) {
            Event eventSearchPar = new Event();
            eventSearchPar.Event = "";
            eventSearchPar.subscriberSerial = subscriber.serialNumber;
            eventSearchPar.subscriberCode = subscriber.accountCode;
            performGetLastEvent(eventSearchPar, false);
        }
        else
        {
            lastEventSearchIntents = 0;

        }
    }



}
    /**
     * Paints a fetched subscriber on the view, and then either starts polling while a request is
     * pending or looks up the last event; a null subscriber shows an error and closes the
     * activity.
     */
    private void loadData(Subscriber newSubscriber) {



        // Matches against the id of the subscriber held before this call replaces it, and only the
        // first matching invitation sets the allowed icons.
        if(invitationsList!=null)
            for (int itemIndex = 0;itemIndex< invitationsList.size();itemIndex++) {
                Invitation invItem = invitationsList.get(itemIndex);
                if (invItem!=null && invItem.Subscriber!=null && invItem.Subscriber._id!=null && invItem.Subscriber._id.equals(subscriber._id)) {
                    view.setAllowedForInvitationIcons(invItem.allowPictures,invItem.allowZones,invItem.allowOutputs,invItem.allowEvents);
                    break;
                }
            }

        // The cast assumes the presenter was created with an Activity as its context, since finish
        // is only reachable through Activity.
        if (newSubscriber == null) {
            baseView.toast(R.string.error);
            ((Activity) context).finish();
        } else {
            // From here on both subscriber and newSubscriber point to the new data, so the older
            // copy is dropped.
            subscriber=newSubscriber;

            // Static current id and role are shared with other screens; the polling timer reads
            // the id back when it refetches.
            Subscriber.setCurrentSubscriberId(newSubscriber._id);
            Subscriber.currentRoleAs = newSubscriber.As;
            if (installationName == null) {
                installationName = newSubscriber.Installation.Name;
            }


            String accountCode = newSubscriber.accountCode;

            view.setHeaderText(newSubscriber.Name, accountCode);
            view.showErrorStatus(newSubscriber.errorStatus);
            // A cached owner avatar is decoded straight away; otherwise the parent user is fetched
            // and its avatar is cached on the subscriber, so later loads skip that request.
            if (subscriber.ownerAvatar!=null) {
                Bitmap croppedImg = MyAccountActivity.StringToBitMap(subscriber.ownerAvatar);
                view.setHeaderImage(croppedImg);
            }
            else
            {
                if (subscriber.Parent!=null) {
                    userInteractor.performGetUser(subscriber.Parent._id, new UserInteractor.UserCallback() {
                        @Override
                        public void onUserRetrieved(User user) {

                            // Users without an avatar leave the header image unchanged, and a
                            // failed user lookup is ignored.
                            if (user.Avatar!=null) {
                                subscriber.ownerAvatar = user.Avatar;
                                Bitmap cropImg = MyAccountActivity.StringToBitMap(subscriber.ownerAvatar);
                                view.setHeaderImage(cropImg);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                        }
                    });
                }

            }


            // Commands are visible to the parent user, or to a saved role of installer,
            // administrator or superadministrator, who are also treated as master.
            boolean subCMD_Visible = false;
            String userIdSaved = getPrefs().getString(App.SHARED_USER_ID, null);
            String userRoleSaved = getPrefs().getString(App.SHARED_ROLE, null);

            if (newSubscriber.Parent != null) {
                if (newSubscriber.Parent._id.equals(userIdSaved) || userRoleSaved.equals("installer") || userRoleSaved.equals("administrator") || userRoleSaved.equals("superadministrator")) {
                    subCMD_Visible = true;
                    Subscriber.currentRoleAs = "master";
                } else {
                    Subscriber.currentRoleAs = "guest";
                }
            } else {
                // A subscriber without a parent cannot be tied to the saved user, so the user is
                // warned and falls back to the guest role with commands hidden.
                Toast.makeText(context, R.string.subscriber_rol_error, Toast.LENGTH_LONG).show();
                Subscriber.currentRoleAs = "guest";
            }



            // The same visibility flag controls both the invitations and the program icons.
            view.showInvitationsIcon(subCMD_Visible);
            view.showProgramIcon(subCMD_Visible);

            // Disconnected or unknown state greys out all four area slots; the other checks below
            // are then skipped.
            if (newSubscriber.errorStatus.contains("disconnected") || newSubscriber.Status.equals("unknown")) {
                view.setAreaStatus(1, "", "disabled");
                view.setAreaStatus(2, "", "disabled");
                view.setAreaStatus(3, "", "disabled");
                view.setAreaStatus(4, "", "disabled");
                view.setSubscriberStatusIcon("disconnected");            }
            else
                if (newSubscriber.Status.equals("onconfigurationrequest")) {

                    // While configuration is requested the slots are greyed out the same way, but
                    // the icon shows the raw status.
                    view.setAreaStatus(1, "", "disabled");
                    view.setAreaStatus(2, "", "disabled");
                    view.setAreaStatus(3, "", "disabled");
                    view.setAreaStatus(4, "", "disabled");
                    view.setSubscriberStatusIcon(newSubscriber.Status);
                }
                else
                if (newSubscriber.Areas != null && !newSubscriber.Status.equals("onrequest")) {
                    // Slots are filled only when areas exist and the subscriber is not in the
                    // onrequest state; in that state the previous slot contents stay on screen.
                    areas.clear();
                    ListIterator<Area> it = newSubscriber.Areas.listIterator();


                    // armedAreas and enabledAreas feed the percentage that chooses the status icon
                    // below.
                    int areaCount = 0;
                    int armedAreas = 0;
                    int enabledAreas = 0;

                    // Exactly four slots are always painted: missing areas become disabled slots,
                    // and areas past the fourth are never read.
                    while (areaCount < 4) {
                        areaCount++;
                        if (it.hasNext()) {
                            Area areaItem = it.next();

                            String stArea = areaItem.Status;

                            // An area with a null status or marked Disabled is painted as disabled
                            // and left out of both counters.
                            if (areaItem.Status!=null && !areaItem.Disabled)
                            {

                                // plg devices only use the first area
                                if (newSubscriber.Device.equals("plg")) {
                                    // After areaCount has been incremented, continue skips
                                    // counting for slots 2 to 4 on plg devices, so only area 1 can
                                    // count as enabled there.
                                    if (areaCount > 1)
                                    {
                                        view.setAreaStatus(areaCount, "", "disabled");
                                        continue;
                                    }

                                }

                                enabledAreas++;

                                // Under partialarmed every enabled area is shown in night mode and
                                // none is counted as armed, so the later percentage stays at 0.
                                if (newSubscriber.Status!=null && newSubscriber.Status.equals("partialarmed")) {
                                    stArea = "nightmode";
                                } else {
                                    if (areaItem.Status.equals("armed"))
                                        armedAreas++;
                                }

                                view.setAreaStatus(areaCount, areaItem.Name, stArea);
                            }
                            else {
                                view.setAreaStatus(areaCount, "", "disabled");

                            }

                        } else
                            view.setAreaStatus(areaCount, "", "disabled");
                    }



                    // subSt starts as the raw status and is replaced only when at least one area
                    // is armed under an armed or disarmed status.
                    String subSt = newSubscriber.Status;
                    if (enabledAreas > 0)
                    {
                        // Percentage of enabled areas that are armed; for example 1 of 3 gives
                        // 33.3, 2 of 4 gives 50 and 2 of 3 gives 66.7.
                        double prop=100 * ((double)armedAreas / enabledAreas);
                        if(newSubscriber.Status!=null &&  (newSubscriber.Status.equals("armed") || newSubscriber.Status.equals("disarmed")) && prop>0)
                        {

                            // Buckets the percentage: below 40 maps to 25, below 60 to 50, below
                            // 80 to 75, and 80 or more counts as fully armed; so 66.7 gives
                            // partialarmed75 and 3 of 3 gives armed.
                            if (prop<40)
                                subSt ="partialarmed25"; //25%
                            else if(prop<60)
                                subSt ="partialarmed50"; //50%
                            else if (prop<80)
                                subSt ="partialarmed75"; //75%
                            else
                                subSt ="armed";
                        }

                        view.setSubscriberStatusIcon(subSt);

                        // For guest users on pro4g devices with fewer than four enabled areas the
                        // night-mode control shows a different icon with an empty message.
                        if (enabledAreas<4 && Subscriber.currentRoleAs=="guest" && newSubscriber.Device.equals("pro4g")) {
                            view.setNightModeView(R.mipmap.ic_mosca, R.color.cmd_green, R.string.void_msg, false);
                        }
                        else
                        {
                            // Only disarmed and partialarmed get their own night-mode icons; every
                            // other status uses the disabled icon.
                            switch (newSubscriber.Status) {
                                case "disarmed":
                                    view.setNightModeView(R.drawable.ic_modo_nocturno_off, R.color.cmd_green, R.string.msg_cmd_subscriber_night_mode, false);
                                    break;
                                case "partialarmed":
                                    view.setNightModeView(R.drawable.ic_modo_nocturno_on, R.color.white, R.string.msg_cmd_subscriber_night_mode, false);
                                    break;
                                default:
                                    view.setNightModeView(R.drawable.ic_modo_nocturno_disabled, R.color.white, R.string.msg_cmd_subscriber_night_mode, false);

                            }
                        }

                    }
                }




            // A pending request starts polling; in any other state the last event is fetched
            // instead, so the two never run in the same call.
            if (isOnRequestMode()) {
                if (!flagCDT) {
                    // Polls every 6 s for up to 90 s, roughly fifteen refetches; each one comes
                    // back through loadData, which finds flagCDT set and starts no new timer.
                    flagCDT = true;
                    // Poll the subscriber while a request is pending
                    CountDownTimer cdt = new CountDownTimer(90000, 6000) {
                        @Override
                        public void onTick(long milisUntilFinish) {

                            // A refetch that shows the request has ended, or a stop flag set from
                            // outside, cancels the timer and clears both flags, so a later request
                            // can start a new one.
                            if (isOnRequestMode() && !flagCmdStopTimer) {
                                performGetSubscriber(Subscriber.getCurrentSubscriberId());
                            } else {
                                flagCDT = false;
                                flagCmdStopTimer = false;
                                this.cancel();
                            }

                        }

                        @Override
                        public void onFinish() {
                            // Letting the full 90 s run out also clears the flags, so the next
                            // loadData may poll again if the request is still pending.
                            flagCDT = false;
                            flagCmdStopTimer = false;

                        }
                    };
                    cdt.start();
                }
            } else
            {
                // Empty Event filter plus serial number and account code asks for the subscriber's
                // recent events; loadLastEvent then chooses which one to show.
                Event eventSearchPar = new Event();
                eventSearchPar.Event="";
                eventSearchPar.subscriberSerial=subscriber.serialNumber;
                eventSearchPar.subscriberCode=subscriber.accountCode;
                performGetLastEvent(eventSearchPar, true);



            }
        }
    }

    /**
     * Reports a request in progress when the subscriber status is onrequest, timeout or entrytime,
     * or when any of its areas is onrequest; the area scan stops at the first match.
     */
    private boolean isOnRequestMode() {
        boolean onReqMode = false;

        if (subscriber.Status.equals("onrequest") || subscriber.Status.equals("timeout") || subscriber.Status.equals("entrytime"))
            onReqMode = true;
        else {
            if (subscriber.Areas != null) {
                ListIterator<Area> it = subscriber.Areas.listIterator();
                while (it.hasNext()) {
                    Area areaItem = it.next();
                    if (areaItem.Status.equals("onrequest")) {
                        onReqMode = true;
                        break;
                    }
                }
            }
        }

        return onReqMode;
    }


    private void updateAreaWithZones (Area area)
    {
        if (area.Zones.size()>0)
            areasWithZonesList.add(area._id);
        else
            areasWithoutZonesList.add(area._id);

        if (subsTmp!=null && subsTmp.Areas!=null) {
            int nAreas = subsTmp.Areas.size();
            if (areasWithZonesList.size() + areasWithoutZonesList.size() == nAreas) {
                loadData(subsTmp);
                view.refreshList();
            }
        }

    }


    private void updateSubsTmp(Subscriber subs)
    {
        subscriber = subs;
    }


    /**
     * Fetches events and passes the list to loadLastEvent; errors are ignored, and sClick is
     * handed through to the events interactor unchanged.
     */
    public void performGetLastEvent (Event eventParams, boolean sClick) {
        eventsInteractor.performGetEvents(eventParams, new EventInteractor.EventListCallback() {
            @Override
            public void onEventListRetrieved(List<Event> events) {
                loadLastEvent(events);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        }, sClick);
    }


    /**
     * Both zone bookkeeping lists are cleared before each fetch, then a successful response goes
     * to loadData and a failure shows the error as a toast.
     */
    private void performGetSubscriber(String subscriberId) {

        areasWithZonesList.clear();
        areasWithoutZonesList.clear();

        interactor.performGetSubscriber(subscriberId, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber newSubscriber) {
                loadData(newSubscriber);
            }

            @Override
            public void onError(ApiError apiError) {
                Toast.makeText(context,apiError.getHumanError(),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends a subscriber-wide status change; on success the subscriber is fetched again so the new
     * state gets painted, and on failure the view asks for a code.
     */
    private void performUpdateStatusSubscriber(SubscriberRequest updatedSubscriber) {

        interactor.performUpdateSubscriber(subscriber._id,
                updatedSubscriber ,
                new BaseInteractorCallback() {
                    @Override
                    public void onSuccess() {

                        performGetSubscriber(subscriber._id );

                    }

                    @Override
                    public void onError(ApiError apiError)
                    {
                        // Picks the dialog message: a field error on Pin shows the localized
                        // pin_required text, otherwise the server's human error, and the
                        // notAuthorized key is swapped for its localized string.
                        String msg = "";
                        if (apiError.hasFieldsErrors()) {
                            msg = apiError.getHumanFieldsErrors().get("Pin");

                            if (msg != null) {
                                msg = context.getResources().getString(R.string.pin_required);
                            }
                            else {
                                msg = apiError.getHumanError();
                            }
                        }
                        else
                            msg = apiError.getHumanError();

                        if (msg.equals("notAuthorized")) {
                            msg = context.getString(R.string.notAuthorized);
                        }
                        // The code dialog is the way a PIN comes back in, through onPinIntroduced,
                        // which resends the change kept in updatedSubscriber.
                        view.showEnterCodeDialog(null, msg);



                    }
                });
    }



    /**
     * Sends the delete request for the given subscriber; both callbacks are empty, so the screen
     * does not react to the result.
     */
    public void deleteSubscriber(final Subscriber subscriber) {
        interactor.deleteSubscriber(subscriber.getId(), new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }


    /**
     * The three buttons all skip the state checks in requestNewStatusForSubscriber and send the
     * given status directly.
     */
    public void onNightModeButtonClick() {
        checkAndUpdateStatus("partialarmed");
    }


    public void onArmedButtonClick() {
        checkAndUpdateStatus("armed");
    }


    public void onDisarmedButtonClick() {
        checkAndUpdateStatus("disarmed");
    }


    /**
     * Toggles one area from a 1-based number: armed or nightmode becomes disarmed, and disarmed
     * becomes armed; any other area status sends nothing.
     */
    public boolean requestNewStatusForArea(int areaNumber)
    {

        // True once the guard passes, even when the area status had no toggle and nothing was
        // sent; false when the subscriber state or the area itself rules out a change.
        boolean result=false;

        //No se puede actualizar el área en los sistemas con estado partial armed
        if (!subscriber.Status.equals("partialarmed") && areaNumber<=subscriber.Areas.size()
                && !subscriber.Status.equals("unknown") && !subscriber.Status.equals("onconfigurationrequest") && !subscriber.errorStatus.contains("disconnected") && !subscriber.Areas.get(areaNumber-1).Disabled)
        {
            String newRequestedStatus = "";
            // With areaNumber 2 the area at index 1 is read, and if it is armed an update to
            // disarmed is sent.
            if (areaNumber>=1 && areaNumber<=4)
            {
                Area area = subscriber.Areas.get(areaNumber - 1);

                String areaStatus = area.Status;

                //Si está en modo night se desactiva
                switch (areaStatus){
                    case "armed":
                    case "nightmode":
                        newRequestedStatus = "disarmed";
                        break;
                    case "disarmed":
                        newRequestedStatus = "armed";
                        break;
                    default:
                        break;
                }
                // Storing the request in updatedArea lets a PIN entered later resend the same area
                // command; positionStatusProcessing keeps the 1-based number passed in here.
                if (!newRequestedStatus.equals("")) {
                    updatedArea = new Area();
                    updatedArea.Id = area.Id;
                    updatedArea._id = area._id;
                    updatedArea.Status = newRequestedStatus;
                    updatedArea.positionStatusProcessing = areaNumber;

                    performUpdateStatusArea(updatedArea._id, updatedArea, areaNumber);
                }




            }

            result = true;
        }
        return result;

    }

    /**
     * Works out and sends the next subscriber state; returns true only when a request was sent, so
     * an unhandled current status gives false.
     */
    public boolean requestNewStatusForSubscriber(boolean nightModeCmd)
    {

        String newRequestedStatus="";

        boolean ret=false;


        // Regular commands always pass this check; night mode is refused in unknown,
        // configuration, request, entry, alarm or disconnected states.
        if (!nightModeCmd || (!subscriber.Status.equals("unknown") && !subscriber.Status.equals("onconfigurationrequest") && !subscriber.Status.equals("onrequest") && !subscriber.Status.equals("entrytime") && !subscriber.Status.equals("alarm") && !subscriber.Status.equals("firealarm") && !subscriber.errorStatus.contains("disconnected")))
        {

            // Night mode toggles partialarmed and disarmed only; from armed it sends nothing.
            if (nightModeCmd)
            {
                if (subscriber.Status.equals("partialarmed")) {
                    newRequestedStatus = "disarmed";
                }
                else
                if (subscriber.Status.equals("disarmed")) {
                    newRequestedStatus = "partialarmed";
                }
            }
            else {
                // Armed, timeout, entrytime, both alarm states and partialarmed all lead to
                // disarmed, and disarmed leads to armed.
                switch (subscriber.Status) {
                    case "armed":
                        newRequestedStatus = "disarmed";
                        break;
                    case "timeout":
                    case "entrytime":
                    case "alarm":
                    case "firealarm":
                    case "partialarmed":
                        newRequestedStatus = "disarmed";
                        break;
                    case "disarmed":
                        newRequestedStatus = "armed";
                        break;

                }
            }

            if (!newRequestedStatus.equals("")) {
                updatedSubscriber = new Subscriber();
                updatedSubscriber._id = subscriber._id;
                updatedSubscriber.Status = newRequestedStatus;
                // A failed or cancelled area request is no longer the pending one.
                updatedArea = null;
                SubscriberRequest subsReq = new SubscriberRequest();

                subsReq.Status = newRequestedStatus;

                performUpdateStatusSubscriber(subsReq);

                ret = true;
            }
        }
        return ret;
    }


    /**
     * Sends the given status without checking the current one, and clears any pending area request
     * so a PIN entry afterwards resends this subscriber command.
     */
    private void checkAndUpdateStatus(String status) {
            updatedSubscriber = new Subscriber();
            updatedSubscriber._id = subscriber._id;
            updatedSubscriber.Status = status;
            updatedArea = null;
            SubscriberRequest subsReq = new SubscriberRequest();

            subsReq.Status = status;

            performUpdateStatusSubscriber(subsReq);
    }


    public void onAreaArmedButtonClick(int position) {
        checkAndUpdateAreaStatus(position, "armed");
    }


    public void onAreaDisarmedButtonClick(int position) {
        checkAndUpdateAreaStatus(position, "disarmed");
    }

    /**
     * Skips the request when the area already has the requested status; otherwise it shows
     * progress on that row and sends the change.
     */
    private void checkAndUpdateAreaStatus(int positionAreaInList, String status) {
        Area area = areas.get(positionAreaInList);

            if (!area.Status.equals(status)) {
                // Progress buttons are forced on before the request; onCancelPin turns them off
                // for every area.
                areas.get(positionAreaInList).forzeShowProgressButtons(true);
                view.refreshList();
                updatedArea = new Area();
                updatedArea.Id = area.Id;
                updatedArea._id = area._id;
                updatedArea.Status = status;
                updatedArea.positionStatusProcessing = positionAreaInList;
                performUpdateStatusArea(updatedArea._id, updatedArea, positionAreaInList);
            }
    }

    /**
     * Uses an interactor created here for this one call instead of the areaInteractor field.
     */
    private void performUpdateStatusArea(String areaId, final Area updatedArea, final int positionAreaInList) {
        AreaInteractor areaInteractor = new AreaInteractor(context, baseView);

        areaInteractor.performUpdateStatusArea(areaId, updatedArea, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                  // Clearing the pending area after success means a later PIN entry falls back to
                  // the subscriber command.
                  SubscriberDetailPresenter.this.updatedArea = null;
                  performGetSubscriber(subscriber._id);

            }

            @Override
            public void onError(ApiError apiError) {
                String msg = "";
                // Both the error type and the human message are lowercased, so an invalid API
                // token is detected in any case and produces no dialog.
                String errorMsg = apiError.getErrorType().toLowerCase();
                String errorMsg2 = apiError.getHumanError().toLowerCase();
                if (!errorMsg.contains("invalidapitoken") && !errorMsg2.contains("invalidapitoken"))
                {
                    if (apiError.hasFieldsErrors()) {
                        // Same message rules as the subscriber error path: a Pin field error shows
                        // pin_required, and notAuthorized is localized.
                        msg = apiError.getHumanFieldsErrors().get("Pin");

                        if (msg != null) {
                            msg = context.getResources().getString(R.string.pin_required);
                        } else {
                            msg = apiError.getHumanError();
                        }
                    } else
                        msg = apiError.getHumanError();

                    if (msg.equals("notAuthorized")) {
                        msg = context.getString(R.string.notAuthorized);
                    }
                    view.showEnterCodeDialog(null, msg);
                }
            }
        });
    }



    /**
     * Resends the pending command with the PIN: the area request if the last command was one, else
     * the subscriber request; having neither only shows an error toast.
     */
    public void onPinIntroduced(String pin) {
        // Area commands win over subscriber commands, which is why every success and every
        // subscriber-wide request clears updatedArea.
        if (updatedArea != null) {
            updatedArea.Pin = pin;
            performUpdateStatusArea(updatedArea._id, updatedArea, updatedArea.positionStatusProcessing);
        }
        else
        {
            // Builds a new request from the stored status plus the PIN, so the resent command
            // repeats the last requested state.
            if (updatedSubscriber!=null && updatedSubscriber.Status!=null) {

                SubscriberRequest SubsReq = new SubscriberRequest();
                SubsReq.Pin=pin;
                SubsReq.Status=updatedSubscriber.Status;
                performUpdateStatusSubscriber(SubsReq);
            }

            else
                baseView.toast(R.string.error);
        }
    }


    /**
     * Removes the forced progress state from every area and refreshes the list, so the buttons
     * become usable again.
     */
    public void onCancelPin() {
        for (Area area : areas) {
            area.forzeShowProgressButtons(false);
        }
        view.refreshList();
    }


    /**
     * Opens the area screen for the area at this position, first copying the subscriber name onto
     * it so that screen can show it.
     */
    public void onListItemClick(int position) {
        Area area = areas.get(position);
        area.subscriberName=subscriber.Name;

        Intent intent = new Intent(context, AreaActivity.class);
        intent.putExtra(AreaPresenter.EXTRA_AREA_OBJECT, area);
        context.startActivity(intent);
    }


    public List<Area> getAreas() {
        return areas;
    }



    /**
     * Asks for the subscriber's images first and opens the gallery only when at least one exists;
     * an empty result does nothing.
     */
    public void onGalleryClicked() {

        //Se prepara el interactor y se comprueba antes de lanzar la galería, si tenemos imágenes almacenadas para reproducir.

        Image imageParams = Image.createImageParams(subscriber._id,null);
        GalleryInteractor galleryInteractor = new GalleryInteractor(context, baseView);

        galleryInteractor.performGetImages(imageParams, new GalleryInteractor.ImageListCallbacks() {
            @Override
            public void onImagesRetrieved(List<Image> images) {
                if (images!=null && !images.isEmpty()) {

                    Intent intent = GalleryPresenter.newGalleryActivity(context, null, subscriber._id, subscriber.deletedPictures);
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                // Only the oopsSomethingWentWrong error key shows the no-images toast; other
                // errors are ignored.
                if (apiError.getHumanError().equals("oopsSomethingWentWrong"))
                    Toast.makeText(context, R.string.msg_error_noimages, Toast.LENGTH_LONG).show();
            }
        });


    }


    /**
     * Passes id, serial number and account code, the same fields this presenter uses to search for
     * the last event.
     */
    public void onEventsClicked() {
        Intent intent = EventsPresenter.newEventsActivity(context, subscriber._id, subscriber.serialNumber, subscriber.accountCode);
        context.startActivity(intent);
    }


    /**
     * Hands the subscriber's zone list over as an ArrayList through the cast, which expects the
     * list to be one.
     */
    public void onZonesClicked() {
        Intent intent = ZonesPresenter.newZonesActivity(context, subscriber.getId(), (ArrayList) subscriber.Zones);
        context.startActivity(intent);
    }


    public void onOutputsClicked() {
        Intent intent = OutputsPresenter.newOutputsActivity(context, subscriber.getId(), (ArrayList) subscriber.Outputs);
        context.startActivity(intent);
    }


    public void onPinCodeClicked() {
        Intent intent = PinChangePresenter.newPinChangeActivity(context, subscriber.getId());
        context.startActivity(intent);
    }

    public void onInvitationsClicked() {
        Intent intent = InvitationsPresenter.newInvitationsActivity(context, subscriber);
        context.startActivity(intent);
    }

    public void onProgramClicked() {
        Intent intent = ProgramPresenter.newProgramActivity(context, subscriber.getId(), subscriber.accountCode);
        context.startActivity(intent);
    }

    // METODOS AUXILIARES LLAMADOS DESDE EL VIEW

    public String getSubscriberId ()
    {
        return subscriber._id;
    }
    /**
     * Looks up the installation through the installations presenter by the subscriber's
     * installation id.
     */
    public Installation getInstallation()
    {
        return InstallationsPresenter.getInstallationById(subscriber.getInstallationId());
    }
    /**
     * Before returning, overwrites the installation id on the held subscriber with the static
     * current installation id, so callers see that id.
     */
    public Subscriber getSubscriber()
    {
        subscriber.Installation._id = Subscriber.getCurrentInstallationId();
        return subscriber;
    }


    public void cmdUpdateJri () {

    }
}
