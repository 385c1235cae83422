/*
 * Drives an event history screen for one subscriber. It builds the launch Intent with the
 * subscriber extras, reads them back in onCreate, and turns a date range and event code into a
 * query sent through EventInteractor. Each page that comes back passes through loadData, which
 * drops events dated before the from-date day, events already seen, and event codes switched off
 * in SharedSettings, then appends the rest to the events list. When a full page yields too few
 * shown events, loadData repeats the last search by itself. One presenter can serve several
 * screens through the static shared instance, and each result is sent to every registered
 * EventsView.
 */
package com.zenravel.argos.ui.events;

import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.EventInteractor;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.ui.events.detail.EventDetailActivity;
import com.zenravel.argos.ui.events.events_filter.EventsFilterPresenter;
import com.zenravel.argos.util.SharedSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context field and getApp() used here come from BasePresenter, which the constructor feeds
 * with the first view and context. The list fields below belong to each instance, while sInstance
 * and intents are static and shared by all instances.
 */
public class EventsPresenter extends BasePresenter {

    /**
     * newEventsActivity writes these three keys and onCreate reads them, so both ends of the
     * Intent stay in step only while they use the same constants.
     */
    private static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    private static final String EXTRA_SUBSCRIBER_SERIAL = "extra_subscriber_serial";
    private static final String EXTRA_SUBSCRIBER_CODE = "extra_subscriber_code";

    /**
     * The shared instance is kept while one of its screens lives. It keeps the context and the
     * interactor from the call that created it; removeView drops it with its last view.
     */
    private static EventsPresenter sInstance = null;
    /**
     * Counts follow-up searches that loadData starts in a row. It goes up each time a page
     * triggers another search and goes back to zero when a page ends the run. Because it is
     * static, the shared instance and any instance made with getNewInstance all use the same
     * counter.
     */
    private static int intents = 0;

    /**
     * Built once with the first view and context. Views added later get results through the
     * callbacks below, not through this interactor's own view.
     */
    private final EventInteractor interactor;
    /**
     * Every registered screen. Results, progress changes and date updates go to each one in list
     * order. A view added twice stays in twice and gets every callback twice.
     */
    private List<EventsView> views = new ArrayList<>();
    /**
     * Accumulated results across pages. getEvents hands out this same list, so views see
     * loadData's additions once refreshList is called.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * Ids of every event accepted from a page, including ones later hidden by a settings flag. It
     * keeps the same event from being taken twice across follow-up pages, and it must be cleared
     * together with events.
     */
    private List<String> eventIds = new ArrayList<>();
    /**
     * Last event fetched by performGetEvent. It is replaced on each successful fetch and left as
     * it is on error.
     */
    private Event eventDetail;
    private String subscriberId;
    private String subscriberSERIAL;
    private String subscriberCODE;
    /**
     * Index into events, chosen by onListItemClick and read by onCreateDetailEvent. It is only
     * valid while events keeps the same content.
     */
    private int positionSelected;
    /**
     * Millis picked for each date button id by onDateSet and read by getYearMonthDay. A button
     * with no entry falls back to the current time.
     */
    private Map<Integer, Long> mapSavedDates = new HashMap<>();
    /**
     * Query of the latest searchEvents call, kept so loadData can repeat it for follow-up pages
     * and compare event days against the from-date. lastFromDate holds dd/MM/yyyy text.
     */
    private String lastFromDate;
    private String lastToDate;
    private String lastCode;

    /**
     * formatHuman is the day/month/year text shown on the date fields and passed into
     * searchEvents; formatMachine is the year-month-day form placed in the query. Both use the
     * default locale and time zone, and every call on this instance shares them.
     */
    SimpleDateFormat formatHuman = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat formatMachine = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Private, so instances come only from getSharedInstance or getNewInstance. The first view is
     * registered before the interactor is built with that same view and context.
     */
    private EventsPresenter(EventsView baseView, Context context) {
        super(context, baseView);
        views.add(baseView);
        interactor = new EventInteractor(context, baseView);
    }

    /**
     * Creates the {@link Intent} that must be used to start the {@link EventsActivity} with its extras
     *
     * @param context Context needed to create the {@link Intent}
     * @return the created Intent
     */
    public static Intent newEventsActivity(Context context, String subscriberId, String subscriberSERIAL, String subscriberCODE) {
        // Missing subscriber values are stored as null extras and come back as null from
        // getStringExtra in onCreate.
        Intent intent = new Intent(context, EventsActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        intent.putExtra(EXTRA_SUBSCRIBER_SERIAL, subscriberSERIAL);
        intent.putExtra(EXTRA_SUBSCRIBER_CODE, subscriberCODE);
        return intent;
    }

    /**
     * The first call builds the presenter with this view and context. Each later call, while the
     * instance lives, only registers the view, so the returned presenter keeps the results and
     * dates already loaded by earlier screens.
     */
    public static EventsPresenter getSharedInstance(EventsView baseView, Context context) {
        if (sInstance == null) {
            sInstance = new EventsPresenter(baseView, context);
        } else {
            sInstance.addView(baseView);
        }

        return sInstance;
    }

    /**
     * Builds a presenter that is not stored in sInstance, so it shares no list or selection with
     * the shared one. Its removeView never clears sInstance because of the identity check there.
     */
    public static EventsPresenter getNewInstance(EventsView baseView, Context context) {
        return new EventsPresenter(baseView, context);
    }

    /**
     * Has no duplicate check: adding the same view again means it receives each callback twice
     * until it is removed twice.
     */
    private void addView(EventsView baseView) {
        views.add(baseView);
    }

    /**
     * Called when a screen is destroyed, so it gets no more callbacks. With no view left the shared
     * instance is dropped, and the next screen builds a fresh one with its own context.
     */
    public void removeView(EventsView baseView) {
        // List.remove drops only the first matching entry, so a view registered twice needs two
        // calls before it stops getting callbacks.
        views.remove(baseView);
        // The identity check keeps an instance from getNewInstance from clearing the shared one
        // when its own last view goes.
        if (views.isEmpty() && sInstance == this) {
            sInstance = null;
        }
    }

    public void onEventTypesFilterClick() {

        // The filter screen is opened with an empty event list and started through the presenter's
        // context.
        ArrayList<Event> eventTypes = new ArrayList<>();

        Intent intent = EventsFilterPresenter.newEventsFilterActivity(context, eventTypes);

        context.startActivity(intent);


    }

    /**
     * Reads the subscriber extras written by newEventsActivity, resets both date fields to today,
     * empties the results, then asks each view to redraw. mapSavedDates is not reset, so on a
     * shared instance a date picked earlier still seeds getYearMonthDay.
     */
    public void onCreate(Intent intent) {
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        subscriberSERIAL = intent.getStringExtra(EXTRA_SUBSCRIBER_SERIAL);
        subscriberCODE = intent.getStringExtra(EXTRA_SUBSCRIBER_CODE);
        // Both fields get the same day, so a search run straight away covers only today.
        refreshDate(R.id.tv_date_from, formatDateHuman(System.currentTimeMillis()));
        refreshDate(R.id.tv_date_to, formatDateHuman(System.currentTimeMillis()));
        // events and eventIds are cleared together. Clearing only events would make loadData
        // reject re-fetched events as already seen.
        events.clear();
        eventIds.clear();
        for (EventsView view : views) view.refreshList();
    }

    /**
     * Precondition: onListItemClick has set positionSelected and the list still holds that index;
     * if the list was cleared or shortened since then, events.get throws. The event is then
     * fetched again by id, and performGetEvent sends it to the views.
     */
    public void onCreateDetailEvent() {
        String eventId = events.get(positionSelected)._id;
        performGetEvent(eventId);
    }

    /**
     * Empties both lists so the next search starts from nothing and no event counts as a duplicate
     * of an earlier search.
     */
    public void clearList() {
        this.events.clear();
        this.eventIds.clear();
    }

    /**
     * Merges one page of fetched events into events and decides whether to ask for another page.
     * Each item is checked in order: its creation day against the from-date day, then its id
     * against eventIds, then its code against the SharedSettings flags; an accepted item whose
     * flag is off is appended. After the loop, the state left by the last checked item and the
     * number appended decide between a follow-up search and stopping the progress indicator.
     */
    private void loadData(List<Event> eventsLoaded) {

        // Progress starts again on every page, including follow-up pages started from here. It is
        // stopped only in the else branch below or by an error callback.
        for(EventsView view : views) {
            view.startSearchEvProgress();
        }
        // Both flags are overwritten for each item, so after the loop they describe only the last
        // item examined, and the follow-up test below relies on that.
        boolean addEvent = true;
        boolean outOfDate = false;
        // The no-argument getInstance may return null; in that case settings are built from the
        // application's base context.
        SharedSettings _set = SharedSettings.getInstance();
        if(_set == null){
            _set = SharedSettings.getInstance(this.getApp().getBaseContext());
        }
        if(events == null) {
            events = new ArrayList<>();
        }
        // Counts only events actually appended, so items hidden by a settings flag do not count
        // toward a full page.
        int numberOfLastAddedEvents = 0;
        if(events != null) {
            for (int item = 0; item < eventsLoaded.size(); item++){
                // The formatted creation date must be dd/MM/yyyy text for the day comparison to
                // parse.
                String timeStamp = eventsLoaded.get(item).getFormattedCreatedDate();
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date timeStampEvent = null;
                Date timeStampSearchFrom = null;
                // An event whose date can't be parsed counts as out of date
                outOfDate = true;
                try {
                    // If either parse fails with a ParseException, the empty catch leaves
                    // outOfDate true, so this item is skipped but the loop goes on with the next
                    // one.
                    timeStampEvent = sdf.parse(timeStamp);
                    timeStampSearchFrom = sdf.parse(lastFromDate);
                    // The comparison is by day only, since both sides are parsed without a time.
                    // Events come newest first, so the first event dated before the from-date day
                    // ends the loop. Any remaining items in this page are not examined, and
                    // outOfDate stays true, so no further page is requested.
                    if(timeStampEvent.before(timeStampSearchFrom)){
                        outOfDate = true;
                        break;
                    } else {
                        outOfDate = false;
                    }
                } catch (ParseException e) {

                }
                // An id already in eventIds, or an item that is out of date, is skipped, and
                // addEvent keeps that outcome for the test after the loop.
                if(eventIds.contains(eventsLoaded.get(item)._id) || outOfDate) {
                    addEvent = false;
                }else{
                    addEvent = true;
                }
                if(addEvent && !outOfDate) {
                    // The id is recorded before the settings check, so an event hidden by a flag
                    // still counts as seen and is skipped if a later page returns it again.
                    eventIds.add(eventsLoaded.get(item)._id);
                    // The code is taken from its second character on. A null or empty Event value
                    // throws here and ends processing of the whole page.
                    String evCode = eventsLoaded.get(item).Event.substring(1);
                    // Each listed code is paired with one SharedSettings flag: a true flag hides
                    // that code, and a false one appends the event and counts it. Codes are
                    // matched as strings, so the order of the cases does not matter.
                    switch(evCode){
                        case "003":
                            if(!_set.INVITACION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "100":
                            if(!_set.EMERGENCIA_MEDICA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "111":
                            if(!_set.ALARMA_HUMO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "110":
                            if(!_set.ALARMA_FUEGO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "112":
                            if(!_set.ALARMA_COMBUSTION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "113":
                            if(!_set.ALARMA_INUNDACION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "118":
                            if(!_set.PREALARMA_FUEGO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "115":
                            if(!_set.PULSADOR_INCENDIO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "114":
                            if(!_set.ALARMA_TEMPERATURA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "120":
                            if(!_set.ATRACO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "121":
                            if(!_set.ATRACO_CON_COACCION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "122":
                            if(!_set.ATRACO_SILENCIOSO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "130":
                            if(!_set.ROBO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "131":
                            if(!_set.ROBO_PERIMETRAL){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "132":
                            if(!_set.ROBO_INTERIOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "133":
                            if(!_set.SABOTAJE_24H){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "134":
                            if(!_set.ROBO_ENTRADA_SALIDA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "135":
                            if(!_set.ROBO_DIA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "136":
                            if(!_set.ROBO_EXTERIOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "137":
                            if(!_set.TAMPER){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "138":
                            if(!_set.PREALARMA_ROBO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "140":
                            if(!_set.ROBO_GENERICO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "141":
                            if(!_set.AVERIA_LAZO_ABIERTO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "142":
                            if(!_set.AVERIA_LAZO_CORTOCIRCUITADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "143":
                            if(!_set.AVERIA_MODULO_EXPANSION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "145":
                            if(!_set.TAMPER_MODULO_EXPANSION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "151":
                            if(!_set.ALARMA_DETECTOR_GAS){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "152":
                            if(!_set.ALARMA_REFRIGERACION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "154":
                            if(!_set.ALARMA_ESCAPE_AGUA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "155":
                            if(!_set.ROTURA_CRISTAL){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "157":
                            if(!_set.ALARMA_BAJO_NIVEL_CO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "158":
                            if(!_set.ALARMA_ALTA_TEMPERATURA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "159":
                            if(!_set.ALARMA_BAJA_TEMPERATURA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "161":
                            if(!_set.ALARMA_VENTILACION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "201":
                            if(!_set.ALARMA_PRESION_AGUA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "203":
                            if(!_set.ALARMA_VALVULA_ESCAPE){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "202":
                            if(!_set.ALARMA_BAJO_NIVEL_CO2){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "204":
                            if(!_set.ALARMA_BAJO_NIVEL_AGUA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "205":
                            if(!_set.ALARMA_BOMBA_ACTIVADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "206":
                            if(!_set.ALARMA_FALLO_BOMBA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "300":
                            if(!_set.AVERIA_SISTEMA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "301":
                            if(!_set.FALLO_RED_ELECTRICA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "302":
                            if(!_set.BATERIA_BAJA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "305":
                            if(!_set.RESET_SISTEMA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "306":
                            if(!_set.CAMBIO_PROGRAMACION_PANEL){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "307":
                            if(!_set.FALLO_VIGILANCIA_ZONA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "308":
                            if(!_set.REINICIO_SISTEMA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "309":
                            if(!_set.FALLO_TEST_BATERIA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "320":
                            if(!_set.AVERIA_RELE_SISTEMA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "321":
                            if(!_set.AVERIA_SIRENA_1){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "322":
                            if(!_set.AVERIA_SIRENA_2){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "333":
                            if(!_set.FALLO_MODULO_EXPANSION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "334":
                            if(!_set.FALLO_REPETIDOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "335":
                            if(!_set.FALLO_PAPEL_IMPRESORA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "336":
                            if(!_set.FALLO_GENERAL_IMPRESORA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "340":
                            if(!_set.AVERIA_SISTEMA_PERIMETRAL){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "344":
                            if(!_set.SISTEMA_RADIO_INTERFERIDO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "351":
                            if(!_set.FALLO_LINEA_TELEFONICA_TELCO_1){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "352":
                            if(!_set.FALLO_LINEA_GSM_GPRS_TELCO_2){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "354":
                            if(!_set.FALLO_COMUNICACION_AL_REPORTAR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "356":
                            if(!_set.FALLO_POLLING){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "357":
                            if(!_set.FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "359":
                            if(!_set.FALLO_COMUNICACION_BUS_RS485){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        // Matched as text like every other case, so a code that contains a letter
                        // is handled the same way.
                        case "35E":
                            if(!_set.FALLO_SISTEMA_ETHERNET){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "376":
                            if(!_set.AVERIA_PULSADOR_ATRACO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "380":
                            if(!_set.AVERIA_SENSOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "381":
                            if(!_set.PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "383":
                            if(!_set.TAMPER_SENSOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "384":
                            if(!_set.BATERIA_BAJA_SENSOR_INALAMBRICO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "388":
                            if(!_set.AVERIA_BAJA_SENSIBILIDAD_DETECTOR){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "400":
                            if(!_set.ARMADO_DESARMADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "401":
                            if(!_set.ARMADO_DESARMADO_USUARIO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "402":
                            if(!_set.ARMADO_DESARMADO_GRUPO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "403":
                            if(!_set.ARMADO_DESARMADO_AUTOMATICO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "406":
                            if(!_set.DESARMADO_CON_ANULACION_ALARMA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "407":
                            if(!_set.ARMADO_DESARMADO_REMOTO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "408":
                            if(!_set.ARMADO_RAPIDO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "409":
                            if(!_set.ARMADO_DESARMADO_POR_LLAVE){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "412":
                            if(!_set.DOWNLOAD_ACCESS){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "420":
                            if(!_set.CONTROL_ACCESO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "421":
                            if(!_set.ACCESO_DENEGADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "422":
                            if(!_set.ACCESO_LOGRADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "521":
                            if(!_set.SIRENA_1_DESHABILITADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "522":
                            if(!_set.SIRENA_2_DESHABILITADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "523":
                            if(!_set.RELE_ALARMA_ANULADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "530":
                            if(!_set.SISTEMA_PERIMETRAL_ANULADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "550":
                            if(!_set.COMUNICACION_ANULADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "551":
                            if(!_set.COMUNICADOR_TELEFONICO_ANULADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "552":
                            if(!_set.TRANSMISOR_RADIO_ANULADO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "570":
                            if(!_set.ZONA_ANULADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "571":
                            if(!_set.ZONA_FUEGO_ANULADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "572":
                            if(!_set.ZONA_24H_ANULADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "573":
                            if(!_set.ZONA_ROBO_ANULADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "601":
                            if(!_set.TEST_MANUAL){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "602":
                            if(!_set.TEST_PERIODICO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "603":
                            if(!_set.TEST_PERIODICO_RADIO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "604":
                            if(!_set.TEST_FUEGO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "606":
                            if(!_set.ESCUCHA_ACTIVADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "609":
                            if(!_set.EVENTO_VIDEO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "610":
                            if(!_set.EVENTO_TEST_IP){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "607":
                            if(!_set.RUTA_VERIFICACION_ACTIVADA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "625":
                            if(!_set.AJUSTE_FECHA_HORA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "626":
                            if(!_set.INVALIDADA_FECHA_HORA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "627":
                            if(!_set.ENTRADA_MODO_PROGRAMACION){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "629":
                            if(!_set.MARCA_FECHA_HORA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "630":
                            if(!_set.CAMBIO_CALENDARIO){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "700":
                            if(!_set.ACTIVACION_SALIDA){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "701":
                            if(!_set.ACTIVACION_RELE){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        case "903":
                            if(!_set.SOBRECARGA_LLAMADAS){
                                numberOfLastAddedEvents++;
                                events.add(eventsLoaded.get(item));
                            }
                            break;
                        // Codes with no case of their own are always shown, whatever the settings
                        // hold.
                        default:
                            events.add(eventsLoaded.get(item));
                            numberOfLastAddedEvents ++;
                            break;
                    }
                }
            }
        }

        // A full page of 50 with fewer shown events: search again for more
        if(eventsLoaded.size() == EventInteractor.EVENTS_PER_PAGE && !outOfDate && numberOfLastAddedEvents < EventInteractor.EVENTS_PER_PAGE && addEvent) {
            // Reached only when the page was full, the last item examined parsed, was in range and
            // was new, and fewer events were appended than a full page. For example, if three
            // items of a full page were hidden by flags and the last item is new and in range, the
            // count is three short, so the same query runs again with searchClk false. If the last
            // item was a duplicate, addEvent is false and the run ends even though the count is
            // short.
            searchEvents(lastFromDate, lastToDate, lastCode, false);
            // Counts this follow-up search; the else branch below resets it once a page ends the
            // run.
            intents++;
            // Returning here leaves the progress indicator running, since the next page's loadData
            // starts it again and decides when to stop it.
            return;
        }else{
            // The run is over: the counter resets and every view's progress indicator stops. This
            // also happens for a page shorter than a full page, or for one cut off by an event
            // dated before the from-date day.
            intents = 0;
            for(EventsView view : views) {
                view.stopSearchEvProgress();
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it also change this
     * presenter's results.
     */
    public List<Event> getEvents() {
        return events;
    }

    /**
     * On an error the events list is left as it was; the interactor reports the error and the
     * progress indicator is stopped on every view.
     */
    private void performGetEvents(Event eventParams, boolean sClick) {
        // Used both by first searches and by follow-up pages; sClick is passed to the interactor
        // unchanged.
        interactor.performGetEvents(eventParams, new EventInteractor.EventListCallback() {
            @Override
            public void onEventListRetrieved(List<Event> events) {
                // The parameter named events here is the fetched page and shadows the field;
                // loadData appends from it into the field.
                loadData(events);
                // Views redraw after every page, even when loadData has just started a follow-up
                // search, so results show up page by page.
                for(EventsView view : views) {
                    view.refreshList();
                }
            }

            // intents keeps its count on error, since only loadData's else branch resets it.
            @Override
            public void onError(ApiError error) {
                for(EventsView view : views) {
                    view.stopSearchEvProgress();
                }
            }
        }, sClick);
    }

    /**
     * Fetches one event by id, keeps it in eventDetail and shows it on each registered view.
     */
    private void performGetEvent(String eventId) {
        interactor.performGetEvent(eventId, new EventInteractor.EventCallback() {
            @Override
            public void onEventRetrieved(Event event) {
                eventDetail = event;
                for(EventsView view : views) {
                    view.showEventDetail(eventDetail);
                }
            }

            // An error leaves eventDetail unchanged, and the views get no callback.
            @Override
            public void onError(ApiError error) {
            }
        });
    }

    /**
     * Stores the position first, then starts the detail screen with no extras. The selection
     * reaches the detail flow only through positionSelected, which onCreateDetailEvent reads.
     */
    public void onListItemClick(int position) {
        this.positionSelected = position;
        Intent eventDetailIntent = new Intent(context, EventDetailActivity.class);
        context.startActivity(eventDetailIntent);
    }


    /**
     * Starts a search for the given day range and code. fromDate and toDate must be dd/MM/yyyy
     * text; text that cannot be parsed makes convertHumanMachineDate throw before any request is
     * sent. searchClk goes to the interactor as sClick, and loadData passes false for its
     * follow-up pages.
     */
    public void searchEvents(String fromDate, String toDate, String code, boolean searchClk) {

        // Saved first so loadData can repeat this exact query and compare event days against
        // fromDate.
        lastFromDate = fromDate;
        lastToDate = toDate;
        lastCode = code;
        Event params = new Event();
        // Turns the shown day/month/year text into the year-month-day form that the query carries.
        params.Date1 = convertHumanMachineDate(fromDate);
        params.Date2 = convertHumanMachineDate(toDate);
        params.Event = code;

        // The serial and code come from the extras read in onCreate, so searchEvents needs
        // onCreate to have run first; before that, both are null.
        params.subscriberSerial = subscriberSERIAL;
        params.subscriberCode = subscriberCODE;

        performGetEvents(params, searchClk);
    }

    /**
     * Receives the picker's values, where monthOfYear is zero-based as in Calendar. The picked
     * instant is remembered per button id so getYearMonthDay can reopen the picker on it, and then
     * the text is sent to the views.
     */
    public void onDateSet(int buttonId, int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // set leaves the current hour, minute and second in place; only the day part matters,
        // since the value is shown and searched as dd/MM/yyyy.
        cal.set(year, monthOfYear, dayOfMonth);
        String dateStr = formatDateHuman(cal.getTimeInMillis());
        mapSavedDates.put(buttonId, cal.getTimeInMillis());
        refreshDate(buttonId, dateStr);
    }

    /**
     * Any id other than tv_date_from is treated as the to-date field.
     */
    private void refreshDate(int buttonId, String dateStr) {
        for(EventsView view : views) {
            if (buttonId == R.id.tv_date_from) view.setFromDate(dateStr);
            else view.setToDate(dateStr);
        }
    }

    /**
     * Gives the day/month/year text of an instant in the default time zone.
     */
    private String formatDateHuman(long epoch) {
        return formatHuman.format(new Date(epoch));
    }

    private String formatDateMachine(long epoch) {
        return formatMachine.format(new Date(epoch));
    }

    /**
     * Reorders day/month/year text into year-month-day, so the same day, month and year come back
     * in reverse order with the same zero padding. SimpleDateFormat is lenient by default, so an
     * out-of-range day such as 32 rolls into the next month instead of failing.
     */
    private String convertHumanMachineDate(String human) {
        try {
            Date date = formatHuman.parse(human);
            return formatDateMachine(date.getTime());
        } catch (ParseException e) {
            // Text that cannot be parsed ends the search with an unchecked exception whose message
            // includes the bad text.
            throw new RuntimeException("Wrong human date: " + human);
        }
    }

    /**
     * Gives year, zero-based month and day of month for a date button, ready to seed a date
     * picker. The value is the one onDateSet saved for that id, or the current time when none was
     * saved.
     */
    public int[] getYearMonthDay(int buttonId) {
        int[] ymd = new int[3];
        long time = mapSavedDates.containsKey(buttonId) ? mapSavedDates.get(buttonId) : new Date().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        ymd[0] = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same form that onDateSet receives.
        ymd[1] = cal.get(Calendar.MONTH);
        ymd[2] = cal.get(Calendar.DAY_OF_MONTH);
        return ymd;
    }
}
