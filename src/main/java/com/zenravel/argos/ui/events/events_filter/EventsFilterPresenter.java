/*
 * Backs a screen that lists alarm event types and lets the user mark each one as filtered, keeping
 * each mark in a boolean field of SharedSettings. When onCreate() runs, loadData() builds one
 * Event per hard-coded code and copies that code's saved flag onto the item. The view then reads
 * the list through getEventTypesList() and reports each toggle by position to
 * onEventTypeFilterChanged(), which updates the item, writes the matching settings field and
 * saves. The settings object is static and shared by every instance, so onCreate() must run on
 * some instance before any toggle is reported.
 */
package com.zenravel.argos.ui.events.events_filter;

import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.model.Event;
import com.zenravel.argos.util.SharedSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter built on BasePresenter, which supplies the context field and getApp() used in
 * loadData(); the view is handed to the base class and is not stored here.
 */
public class EventsFilterPresenter extends BasePresenter{

    /**
     * Key under which newEventsFilterActivity() stores the event list; whatever reads that extra
     * has to use this same key.
     */
    private static final String EXTRA_EVENT_TYPES = "extra_event_types";
    private static final String EXTRA_OUTPUTS = "extra_outputs";
    /**
     * Instance kept by getSharedInstance() until delInstance() clears it; instances from
     * getNewInstance() are never stored here.
     */
    private static EventsFilterPresenter sInstance;
    /**
     * Static, so every presenter, including ones from getNewInstance(), reads and writes the same
     * settings object. It is assigned only in loadData(), so onEventTypeFilterChanged() needs
     * onCreate() to have run on some instance first, or it hits a null _set.
     */
    private static SharedSettings _set = null;

    /**
     * The list object itself is never replaced: it is empty until loadData() runs and is
     * afterwards only cleared and refilled, which keeps references handed out earlier valid.
     */
    private List<Event> eventTypes = new ArrayList<>();

    /**
     * Private, so instances come only from getSharedInstance() or getNewInstance(); note the base
     * constructor takes the context first and the view second, the reverse of this signature.
     */
    private EventsFilterPresenter(EventsFilterView view, Context context){
        super(context, view);
    }
    /**
     * Because ArrayList is Serializable, this call resolves to Intent.putExtra(String,
     * Serializable), so the Event elements must be serializable when the intent is parceled. The
     * launch intent carries the list, but onCreate() here does not read it.
     */
    public static Intent newEventsFilterActivity(Context context, ArrayList<Event> eventTypes) {
        final Intent intent = new Intent(context, EventsFilterActivity.class);
        intent.putExtra(EXTRA_EVENT_TYPES, eventTypes);
        return intent;
    }
    /**
     * Lazily creates the shared instance on the first call; every later call returns that same
     * object and ignores the view and context passed in, so the view bound on the first call stays
     * bound until delInstance() runs.
     */
    public static EventsFilterPresenter getSharedInstance(EventsFilterView view, Context context) {
        if (sInstance == null) {
            sInstance = new EventsFilterPresenter(view, context);
        }

        return sInstance;
    }
    /**
     * Drops only the stored reference: callers that still hold the old presenter keep using it,
     * and the static settings assigned in loadData() are not reset. The next getSharedInstance()
     * call then builds a fresh presenter around the view it is given.
     */
    public static void delInstance(){
        sInstance = null;
    }
    /**
     * Returns a presenter that is never cached, with its own event list; it still shares the
     * static settings object with every other instance, so a toggle on one is saved for all.
     */
    public static EventsFilterPresenter getNewInstance(EventsFilterView view, Context context) {
        return new EventsFilterPresenter(view, context);
    }

    @Override
    public void onCreate(Intent intent) {
        loadData();
    }
    @Override
    public void refresh() {
    }
    /**
     * Builds the whole list from the code array and the saved flags, then swaps it into eventTypes
     * in one step.
     */
    private void loadData() {
        // The no-argument getInstance() is asked first, and the context-taking overload is used
        // only when that returns null, with the application's base context taken from getApp().
        _set = SharedSettings.getInstance();
        if (_set == null) _set = SharedSettings.getInstance(getApp().getBaseContext());

        List<Event> newEventTypes = new ArrayList<>();
        // The order of this array sets the display order and the meaning of hitIndex in
        // onEventTypeFilterChanged(): position i in the list is the code at position i here. Codes
        // stay strings because "35E" is not numeric. A new code has to be added here, to both
        // switches below and as a field on SharedSettings. Without its cases, a code shows as
        // unfiltered, and toggling it changes only the in-memory item, not the saved settings.
        String[] arrEventTypeCodes = {"003","100",
                "110","111","112","113","115","118","114",
                "120","121","122",
                "130","131","132","133","134","135","136","137","138","140",
                "141","142","143","145",
                "151","152","154","155","157","158","159","161",
                "201","202","203","204","205","206",
                "300","301","302","305","306","307","308","309",
                "320","321","322",
                "333","334","335","336",
                "340",
                "344",
                "351","352","354","356","357","359",
                "35E",
                "376",
                "380","381","383","384",
                "388",
                "400","401","402","403",
                "406","407","408","409",
                "412",
                "420","421","422",
                "521","522","523",
                "530",
                "550","551","552",
                "570","571","572","573",
                "601","602","603","604","606","607","609","610",
                "625","626","627","629","630",
                "700","701",
                "903"
        };
        // Walking the array by index keeps the list order equal to the array order, which is what
        // lets onEventTypeFilterChanged() treat hitIndex as an array position.
        for (int i = 0; i < arrEventTypeCodes.length; i++){
            // The code is set after the lookup so that Code always equals the array entry, which
            // is the key the switch in onEventTypeFilterChanged() matches on.
            Event item = Event.getInfoFromCode(arrEventTypeCodes[i], context);
            item.Code = arrEventTypeCodes[i];
            boolean event_filtered;
            // A string switch compares with equals(), so each case must match the array entry
            // character for character. For example, "35E" reads FALLO_SISTEMA_ETHERNET. The order
            // of the cases does not matter: "118" is listed before "115" here although the array
            // has them the other way round.
            switch (arrEventTypeCodes[i]){
                case "003": event_filtered = _set.INVITACION; break;
                case "100": event_filtered = _set.EMERGENCIA_MEDICA; break;
                case "110": event_filtered = _set.ALARMA_FUEGO; break;
                case "111": event_filtered = _set.ALARMA_HUMO; break;
                case "112": event_filtered = _set.ALARMA_COMBUSTION; break;
                case "113": event_filtered = _set.ALARMA_INUNDACION; break;
                case "118": event_filtered = _set.PREALARMA_FUEGO; break;
                case "115": event_filtered = _set.PULSADOR_INCENDIO; break;
                case "114": event_filtered = _set.ALARMA_TEMPERATURA; break;
                case "120": event_filtered = _set.ATRACO; break;
                case "121": event_filtered = _set.ATRACO_CON_COACCION; break;
                case "122": event_filtered = _set.ATRACO_SILENCIOSO; break;
                case "130": event_filtered = _set.ROBO; break;
                case "131": event_filtered = _set.ROBO_PERIMETRAL; break;
                case "132": event_filtered = _set.ROBO_INTERIOR; break;
                case "133": event_filtered = _set.SABOTAJE_24H; break;
                case "134": event_filtered = _set.ROBO_ENTRADA_SALIDA; break;
                case "135": event_filtered = _set.ROBO_DIA; break;
                case "136": event_filtered = _set.ROBO_EXTERIOR; break;
                case "137": event_filtered = _set.TAMPER; break;
                case "138": event_filtered = _set.PREALARMA_ROBO; break;
                case "140": event_filtered = _set.ROBO_GENERICO; break;
                case "141": event_filtered = _set.AVERIA_LAZO_ABIERTO; break;
                case "142": event_filtered = _set.AVERIA_LAZO_CORTOCIRCUITADO; break;
                case "143": event_filtered = _set.AVERIA_MODULO_EXPANSION; break;
                case "145": event_filtered = _set.TAMPER_MODULO_EXPANSION; break;
                case "151": event_filtered = _set.ALARMA_DETECTOR_GAS; break;
                case "152": event_filtered = _set.ALARMA_REFRIGERACION; break;
                case "154": event_filtered = _set.ALARMA_ESCAPE_AGUA; break;
                case "155": event_filtered = _set.ROTURA_CRISTAL; break;
                case "157": event_filtered = _set.ALARMA_BAJO_NIVEL_CO; break;
                case "158": event_filtered = _set.ALARMA_ALTA_TEMPERATURA; break;
                case "159": event_filtered = _set.ALARMA_BAJA_TEMPERATURA; break;
                case "161": event_filtered = _set.ALARMA_VENTILACION; break;
                case "201": event_filtered = _set.ALARMA_PRESION_AGUA; break;
                case "203": event_filtered = _set.ALARMA_VALVULA_ESCAPE; break;
                case "202": event_filtered = _set.ALARMA_BAJO_NIVEL_CO2; break;
                case "204": event_filtered = _set.ALARMA_BAJO_NIVEL_AGUA; break;
                case "205": event_filtered = _set.ALARMA_BOMBA_ACTIVADA; break;
                case "206": event_filtered = _set.ALARMA_FALLO_BOMBA; break;
                case "300": event_filtered = _set.AVERIA_SISTEMA; break;
                case "301": event_filtered = _set.FALLO_RED_ELECTRICA; break;
                case "302": event_filtered = _set.BATERIA_BAJA; break;
                case "305": event_filtered = _set.RESET_SISTEMA; break;
                case "306": event_filtered = _set.CAMBIO_PROGRAMACION_PANEL; break;
                case "307": event_filtered = _set.FALLO_VIGILANCIA_ZONA; break;
                case "308": event_filtered = _set.REINICIO_SISTEMA; break;
                case "309": event_filtered = _set.FALLO_TEST_BATERIA; break;
                case "320": event_filtered = _set.AVERIA_RELE_SISTEMA; break;
                case "321": event_filtered = _set.AVERIA_SIRENA_1; break;
                case "322": event_filtered = _set.AVERIA_SIRENA_2; break;
                case "333": event_filtered = _set.FALLO_MODULO_EXPANSION; break;
                case "334": event_filtered = _set.FALLO_REPETIDOR; break;
                case "335": event_filtered = _set.FALLO_PAPEL_IMPRESORA; break;
                case "336": event_filtered = _set.FALLO_GENERAL_IMPRESORA; break;
                case "340": event_filtered = _set.AVERIA_SISTEMA_PERIMETRAL; break;
                case "344": event_filtered = _set.SISTEMA_RADIO_INTERFERIDO; break;
                case "351": event_filtered = _set.FALLO_LINEA_TELEFONICA_TELCO_1; break;
                case "352": event_filtered = _set.FALLO_LINEA_GSM_GPRS_TELCO_2; break;
                case "354": event_filtered = _set.FALLO_COMUNICACION_AL_REPORTAR; break;
                case "356": event_filtered = _set.FALLO_POLLING; break;
                case "357": event_filtered = _set.FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO; break;
                case "359": event_filtered = _set.FALLO_COMUNICACION_BUS_RS485; break;
                case "35E": event_filtered = _set.FALLO_SISTEMA_ETHERNET; break;
                case "376": event_filtered = _set.AVERIA_PULSADOR_ATRACO; break;
                case "380": event_filtered = _set.AVERIA_SENSOR; break;
                case "381": event_filtered = _set.PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO; break;
                case "383": event_filtered = _set.TAMPER_SENSOR; break;
                case "384": event_filtered = _set.BATERIA_BAJA_SENSOR_INALAMBRICO; break;
                case "388": event_filtered = _set.AVERIA_BAJA_SENSIBILIDAD_DETECTOR; break;
                case "400": event_filtered = _set.ARMADO_DESARMADO; break;
                case "401": event_filtered = _set.ARMADO_DESARMADO_USUARIO; break;
                case "402": event_filtered = _set.ARMADO_DESARMADO_GRUPO; break;
                case "403": event_filtered = _set.ARMADO_DESARMADO_AUTOMATICO; break;
                case "406": event_filtered = _set.DESARMADO_CON_ANULACION_ALARMA; break;
                case "407": event_filtered = _set.ARMADO_DESARMADO_REMOTO; break;
                case "408": event_filtered = _set.ARMADO_RAPIDO; break;
                case "409": event_filtered = _set.ARMADO_DESARMADO_POR_LLAVE; break;
                case "412": event_filtered = _set.DOWNLOAD_ACCESS; break;
                case "420": event_filtered = _set.CONTROL_ACCESO; break;
                case "421": event_filtered = _set.ACCESO_DENEGADO; break;
                case "422": event_filtered = _set.ACCESO_LOGRADO; break;
                case "521": event_filtered = _set.SIRENA_1_DESHABILITADA; break;
                case "522": event_filtered = _set.SIRENA_2_DESHABILITADA; break;
                case "523": event_filtered = _set.RELE_ALARMA_ANULADO; break;
                case "530": event_filtered = _set.SISTEMA_PERIMETRAL_ANULADO; break;
                case "550": event_filtered = _set.COMUNICACION_ANULADA; break;
                case "551": event_filtered = _set.COMUNICADOR_TELEFONICO_ANULADO; break;
                case "552": event_filtered = _set.TRANSMISOR_RADIO_ANULADO; break;
                case "570": event_filtered = _set.ZONA_ANULADA; break;
                case "571": event_filtered = _set.ZONA_FUEGO_ANULADA; break;
                case "572": event_filtered = _set.ZONA_24H_ANULADA; break;
                case "573": event_filtered = _set.ZONA_ROBO_ANULADA; break;
                case "601": event_filtered = _set.TEST_MANUAL; break;
                case "602": event_filtered = _set.TEST_PERIODICO; break;
                case "603": event_filtered = _set.TEST_PERIODICO_RADIO; break;
                case "604": event_filtered = _set.TEST_FUEGO; break;
                case "606": event_filtered = _set.ESCUCHA_ACTIVADA; break;
                case "607": event_filtered = _set.RUTA_VERIFICACION_ACTIVADA; break;
                case "609": event_filtered = _set.EVENTO_VIDEO; break;
                case "610": event_filtered = _set.EVENTO_TEST_IP; break;
                case "625": event_filtered = _set.AJUSTE_FECHA_HORA; break;
                case "626": event_filtered = _set.INVALIDADA_FECHA_HORA; break;
                case "627": event_filtered = _set.ENTRADA_MODO_PROGRAMACION; break;
                case "629": event_filtered = _set.MARCA_FECHA_HORA; break;
                case "630": event_filtered = _set.CAMBIO_CALENDARIO; break;
                case "700": event_filtered = _set.ACTIVACION_SALIDA; break;
                case "701": event_filtered = _set.ACTIVACION_RELE; break;
                case "903": event_filtered = _set.SOBRECARGA_LLAMADAS; break;
                // The array holds 109 codes and this switch has 109 cases, one for each of them,
                // so this branch is reached only when a code is added to the array without a case
                // here; such an item then starts as not filtered.
                default:
                    event_filtered = false;
            }
            // The saved flag becomes the item's starting state. From then on the list and the
            // settings are kept in step only through onEventTypeFilterChanged().
            item.filtered = event_filtered;
            // Items go into a local list first, so a failure part way through the loop leaves
            // eventTypes exactly as it was.
            newEventTypes.add(item);
        }

        // Clearing before addAll() also covers a second onCreate(): without it, each reload would
        // append another full set of items and shift every hitIndex.
        eventTypes.clear();
        // The list is refilled in place rather than replaced, so a caller that already holds the
        // reference from getEventTypesList() sees the new items. The full list is built first, so
        // eventTypes is never seen half-filled.
        eventTypes.addAll(newEventTypes);

    }
    /**
     * This returns the live list, not a copy. Changing an item's filtered field directly bypasses
     * the settings save in onEventTypeFilterChanged().
     */
    public List<Event> getEventTypesList() {
        return eventTypes;
    }

    /**
     * hitIndex is a position in eventTypes, so it must lie between 0 and size minus one; otherwise
     * List.get() throws IndexOutOfBoundsException, and before onCreate() the list is empty, so any
     * index throws. Example: hitIndex 0 is code "003", and a change to true sets INVITACION to
     * true and then saves.
     */
    public void onEventTypeFilterChanged(int hitIndex, boolean newValue) {
        final Event eventType = eventTypes.get(hitIndex);

        // When the item already holds newValue, nothing is written or saved, so the view can
        // repeat the same value, for instance while rebinding a row, at no cost.
        if (eventType.filtered != newValue) {
            // The item is updated before the settings, so the list the view holds already shows
            // the new state by the time the save runs.
            eventType.filtered = newValue;
            // This is matched against the Code that loadData() set from the array; it is not
            // matched against anything returned by getInfoFromCode(), so both switches stay keyed
            // on the same strings.
            switch (eventType.Code){
                case "003": _set.INVITACION = newValue; break;
                case "100": _set.EMERGENCIA_MEDICA = newValue; break;
                case "110": _set.ALARMA_FUEGO = newValue; break;
                case "111": _set.ALARMA_HUMO = newValue; break;
                case "112": _set.ALARMA_COMBUSTION = newValue; break;
                case "113": _set.ALARMA_INUNDACION = newValue; break;
                case "118": _set.PREALARMA_FUEGO = newValue; break;
                case "115": _set.PULSADOR_INCENDIO = newValue; break;
                case "114": _set.ALARMA_TEMPERATURA = newValue; break;
                case "120": _set.ATRACO = newValue; break;
                case "121": _set.ATRACO_CON_COACCION = newValue; break;
                case "122": _set.ATRACO_SILENCIOSO = newValue; break;
                case "130": _set.ROBO = newValue; break;
                case "131": _set.ROBO_PERIMETRAL = newValue; break;
                case "132": _set.ROBO_INTERIOR = newValue; break;
                case "133": _set.SABOTAJE_24H = newValue; break;
                case "134": _set.ROBO_ENTRADA_SALIDA = newValue; break;
                case "135": _set.ROBO_DIA = newValue; break;
                case "136": _set.ROBO_EXTERIOR = newValue; break;
                case "137": _set.TAMPER = newValue; break;
                case "138": _set.PREALARMA_ROBO = newValue; break;
                case "140": _set.ROBO_GENERICO = newValue; break;
                case "141": _set.AVERIA_LAZO_ABIERTO = newValue; break;
                case "142": _set.AVERIA_LAZO_CORTOCIRCUITADO = newValue; break;
                case "143": _set.AVERIA_MODULO_EXPANSION = newValue; break;
                case "145": _set.TAMPER_MODULO_EXPANSION = newValue; break;
                case "151": _set.ALARMA_DETECTOR_GAS = newValue; break;
                case "152": _set.ALARMA_REFRIGERACION = newValue; break;
                case "154": _set.ALARMA_ESCAPE_AGUA = newValue; break;
                case "155": _set.ROTURA_CRISTAL = newValue; break;
                case "157": _set.ALARMA_BAJO_NIVEL_CO = newValue; break;
                case "158": _set.ALARMA_ALTA_TEMPERATURA = newValue; break;
                case "159": _set.ALARMA_BAJA_TEMPERATURA = newValue; break;
                case "161": _set.ALARMA_VENTILACION = newValue; break;
                case "201": _set.ALARMA_PRESION_AGUA = newValue; break;
                case "203": _set.ALARMA_VALVULA_ESCAPE = newValue; break;
                case "202": _set.ALARMA_BAJO_NIVEL_CO2 = newValue; break;
                case "204": _set.ALARMA_BAJO_NIVEL_AGUA = newValue; break;
                case "205": _set.ALARMA_BOMBA_ACTIVADA = newValue; break;
                case "206": _set.ALARMA_FALLO_BOMBA = newValue; break;
                case "300": _set.AVERIA_SISTEMA = newValue; break;
                case "301": _set.FALLO_RED_ELECTRICA = newValue; break;
                case "302": _set.BATERIA_BAJA = newValue; break;
                case "305": _set.RESET_SISTEMA = newValue; break;
                case "306": _set.CAMBIO_PROGRAMACION_PANEL = newValue; break;
                case "307": _set.FALLO_VIGILANCIA_ZONA = newValue; break;
                case "308": _set.REINICIO_SISTEMA = newValue; break;
                case "309": _set.FALLO_TEST_BATERIA = newValue; break;
                case "320": _set.AVERIA_RELE_SISTEMA = newValue; break;
                case "321": _set.AVERIA_SIRENA_1 = newValue; break;
                case "322": _set.AVERIA_SIRENA_2 = newValue; break;
                case "333": _set.FALLO_MODULO_EXPANSION = newValue; break;
                case "334": _set.FALLO_REPETIDOR = newValue; break;
                case "335": _set.FALLO_PAPEL_IMPRESORA = newValue; break;
                case "336": _set.FALLO_GENERAL_IMPRESORA = newValue; break;
                case "340": _set.AVERIA_SISTEMA_PERIMETRAL = newValue; break;
                case "344": _set.SISTEMA_RADIO_INTERFERIDO = newValue; break;
                case "351": _set.FALLO_LINEA_TELEFONICA_TELCO_1 = newValue; break;
                case "352": _set.FALLO_LINEA_GSM_GPRS_TELCO_2 = newValue; break;
                case "354": _set.FALLO_COMUNICACION_AL_REPORTAR = newValue; break;
                case "356": _set.FALLO_POLLING = newValue; break;
                case "357": _set.FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO = newValue; break;
                case "359": _set.FALLO_COMUNICACION_BUS_RS485 = newValue; break;
                case "35E": _set.FALLO_SISTEMA_ETHERNET = newValue; break;
                case "376": _set.AVERIA_PULSADOR_ATRACO = newValue; break;
                case "380": _set.AVERIA_SENSOR = newValue; break;
                case "381": _set.PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO = newValue; break;
                case "383": _set.TAMPER_SENSOR = newValue; break;
                case "384": _set.BATERIA_BAJA_SENSOR_INALAMBRICO = newValue; break;
                case "388": _set.AVERIA_BAJA_SENSIBILIDAD_DETECTOR = newValue; break;
                case "400": _set.ARMADO_DESARMADO = newValue; break;
                case "401": _set.ARMADO_DESARMADO_USUARIO = newValue; break;
                case "402": _set.ARMADO_DESARMADO_GRUPO = newValue; break;
                case "403": _set.ARMADO_DESARMADO_AUTOMATICO = newValue; break;
                case "406": _set.DESARMADO_CON_ANULACION_ALARMA = newValue; break;
                case "407": _set.ARMADO_DESARMADO_REMOTO = newValue; break;
                case "408": _set.ARMADO_RAPIDO = newValue; break;
                case "409": _set.ARMADO_DESARMADO_POR_LLAVE = newValue; break;
                case "412": _set.DOWNLOAD_ACCESS = newValue; break;
                case "420": _set.CONTROL_ACCESO = newValue; break;
                case "421": _set.ACCESO_DENEGADO = newValue; break;
                case "422": _set.ACCESO_LOGRADO = newValue; break;
                case "521": _set.SIRENA_1_DESHABILITADA = newValue; break;
                case "522": _set.SIRENA_2_DESHABILITADA = newValue; break;
                case "523": _set.RELE_ALARMA_ANULADO = newValue; break;
                case "530": _set.SISTEMA_PERIMETRAL_ANULADO = newValue; break;
                case "550": _set.COMUNICACION_ANULADA = newValue; break;
                case "551": _set.COMUNICADOR_TELEFONICO_ANULADO = newValue; break;
                case "552": _set.TRANSMISOR_RADIO_ANULADO = newValue; break;
                case "570": _set.ZONA_ANULADA = newValue; break;
                case "571": _set.ZONA_FUEGO_ANULADA = newValue; break;
                case "572": _set.ZONA_24H_ANULADA = newValue; break;
                case "573": _set.ZONA_ROBO_ANULADA = newValue; break;
                case "601": _set.TEST_MANUAL = newValue; break;
                case "602": _set.TEST_PERIODICO = newValue; break;
                case "603": _set.TEST_PERIODICO_RADIO = newValue; break;
                case "604": _set.TEST_FUEGO = newValue; break;
                case "606": _set.ESCUCHA_ACTIVADA = newValue; break;
                case "607": _set.RUTA_VERIFICACION_ACTIVADA = newValue; break;
                case "609": _set.EVENTO_VIDEO = newValue; break;
                case "610": _set.EVENTO_TEST_IP = newValue; break;
                case "625": _set.AJUSTE_FECHA_HORA = newValue; break;
                case "626": _set.INVALIDADA_FECHA_HORA = newValue; break;
                case "627": _set.ENTRADA_MODO_PROGRAMACION = newValue; break;
                case "629": _set.MARCA_FECHA_HORA = newValue; break;
                case "630": _set.CAMBIO_CALENDARIO = newValue; break;
                case "700": _set.ACTIVACION_SALIDA = newValue; break;
                case "701": _set.ACTIVACION_RELE = newValue; break;
                case "903": _set.SOBRECARGA_LLAMADAS = newValue; break;
            }
            // Runs once for each real change, after the field is written, so whatever
            // savePrefSettings() stores already includes newValue; it is reached only from inside
            // the change check above.
            _set.savePrefSettings();
        }
    }
}
