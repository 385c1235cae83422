/*
 * App settings kept on the device: the alarm ringtone, hiding excluded zones, and one flag per
 * event type (true = events of that code are hidden; the codes are those of the events filter).
 * One instance is shared: getInstance() gives it or null if not loaded yet, getInstance(Context)
 * loads it from the preferences. savePrefSettings() stores every field.
 */
package com.zenravel.argos.util;

import android.content.Context;

import com.google.gson.Gson;
import com.zenravel.argos.App;

/**
 * Stored as one JSON string under a single preferences key, written and read by Gson. Each public
 * field's name is its JSON key, so renaming a field loses its stored value, and a flag missing
 * from older JSON reads as false.
 */
public class SharedSettings {

    /**
     * Changing this key leaves the settings already stored under the old key unread, so every flag
     * starts from its default again.
     */
    private static final String SHARED_APP_SETTINGS = App.PREFIX + "app_settings";

    /**
     * Null until getInstance(Context) first runs; from then on it is the one object that every
     * caller shares.
     */
    private static SharedSettings instance;

    /**
     * Transient, so Gson neither writes it to the JSON nor restores it. It is set only in
     * getInstance(Context), and savePrefSettings() needs it, so an instance from any other path
     * cannot save.
     */
    private transient Context context;

    /** Plays the ringtone on alarm pushes */
    public boolean AllowSoundRingTonesForAlarms;
    /** Leaves excluded zones out of the zone lists */
    public boolean HideExcludedZones;

    // Event types hidden by the user (event code)
    public boolean INVITACION; // 003
    /**
     * The order of these flags has no effect on storage, because Gson matches stored values to
     * fields by name, not by position.
     */
    public boolean EMERGENCIA_MEDICA; // 100
    public boolean ALARMA_FUEGO; // 110
    public boolean ALARMA_HUMO; // 111
    public boolean ALARMA_COMBUSTION; // 112
    public boolean ALARMA_INUNDACION; // 113
    public boolean PREALARMA_FUEGO; // 118
    public boolean PULSADOR_INCENDIO; // 115
    public boolean ALARMA_TEMPERATURA; // 114
    public boolean ATRACO; // 120
    public boolean ATRACO_CON_COACCION; // 121
    public boolean ATRACO_SILENCIOSO; // 122
    public boolean ROBO; // 130
    public boolean ROBO_PERIMETRAL; // 131
    public boolean ROBO_INTERIOR; // 132
    public boolean SABOTAJE_24H; // 133
    public boolean ROBO_ENTRADA_SALIDA; // 134
    public boolean ROBO_DIA; // 135
    public boolean ROBO_EXTERIOR; // 136
    public boolean TAMPER; // 137
    public boolean PREALARMA_ROBO; // 138
    public boolean ROBO_GENERICO; // 140
    public boolean AVERIA_LAZO_ABIERTO; // 141
    public boolean AVERIA_LAZO_CORTOCIRCUITADO; // 142
    public boolean AVERIA_MODULO_EXPANSION; // 143
    public boolean TAMPER_MODULO_EXPANSION; // 145
    public boolean ALARMA_DETECTOR_GAS; // 151
    public boolean ALARMA_REFRIGERACION; // 152
    public boolean ALARMA_ESCAPE_AGUA; // 154
    public boolean ROTURA_CRISTAL; // 155
    public boolean ALARMA_BAJO_NIVEL_CO; // 157
    public boolean ALARMA_ALTA_TEMPERATURA; // 158
    public boolean ALARMA_BAJA_TEMPERATURA; // 159
    public boolean ALARMA_VENTILACION; // 161
    public boolean ALARMA_PRESION_AGUA; // 201
    public boolean ALARMA_VALVULA_ESCAPE; // 203
    public boolean ALARMA_BAJO_NIVEL_CO2; // 202
    public boolean ALARMA_BAJO_NIVEL_AGUA; // 204
    public boolean ALARMA_BOMBA_ACTIVADA; // 205
    public boolean ALARMA_FALLO_BOMBA; // 206
    public boolean AVERIA_SISTEMA; // 300
    public boolean FALLO_RED_ELECTRICA; // 301
    public boolean BATERIA_BAJA; // 302
    public boolean RESET_SISTEMA; // 305
    public boolean CAMBIO_PROGRAMACION_PANEL; // 306
    public boolean FALLO_VIGILANCIA_ZONA; // 307
    public boolean REINICIO_SISTEMA; // 308
    public boolean FALLO_TEST_BATERIA; // 309
    public boolean AVERIA_RELE_SISTEMA; // 320
    public boolean AVERIA_SIRENA_1; // 321
    public boolean AVERIA_SIRENA_2; // 322
    public boolean FALLO_MODULO_EXPANSION; // 333
    public boolean FALLO_REPETIDOR; // 334
    public boolean FALLO_PAPEL_IMPRESORA; // 335
    public boolean FALLO_GENERAL_IMPRESORA; // 336
    public boolean AVERIA_SISTEMA_PERIMETRAL; // 340
    public boolean SISTEMA_RADIO_INTERFERIDO; // 344
    public boolean FALLO_LINEA_TELEFONICA_TELCO_1; // 351
    public boolean FALLO_LINEA_GSM_GPRS_TELCO_2; // 352
    public boolean FALLO_COMUNICACION_AL_REPORTAR; // 354
    public boolean FALLO_POLLING; // 356
    public boolean FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO; // 357
    public boolean FALLO_COMUNICACION_BUS_RS485; // 359
    public boolean FALLO_SISTEMA_ETHERNET; // 35E
    public boolean AVERIA_PULSADOR_ATRACO; // 376
    public boolean AVERIA_SENSOR; // 380
    public boolean PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO; // 381
    public boolean TAMPER_SENSOR; // 383
    public boolean BATERIA_BAJA_SENSOR_INALAMBRICO; // 384
    public boolean AVERIA_BAJA_SENSIBILIDAD_DETECTOR; // 388
    public boolean ARMADO_DESARMADO; // 400
    public boolean ARMADO_DESARMADO_USUARIO; // 401
    public boolean ARMADO_DESARMADO_GRUPO; // 402
    public boolean ARMADO_DESARMADO_AUTOMATICO; // 403
    public boolean DESARMADO_CON_ANULACION_ALARMA; // 406
    public boolean ARMADO_DESARMADO_REMOTO; // 407
    public boolean ARMADO_RAPIDO; // 408
    public boolean ARMADO_DESARMADO_POR_LLAVE; // 409
    public boolean DOWNLOAD_ACCESS; // 412
    public boolean CONTROL_ACCESO; // 420
    public boolean ACCESO_DENEGADO; // 421
    public boolean ACCESO_LOGRADO; // 422
    public boolean SIRENA_1_DESHABILITADA; // 521
    public boolean SIRENA_2_DESHABILITADA; // 522
    public boolean RELE_ALARMA_ANULADO; // 523
    public boolean SISTEMA_PERIMETRAL_ANULADO; // 530
    public boolean COMUNICACION_ANULADA; // 550
    public boolean COMUNICADOR_TELEFONICO_ANULADO; // 551
    public boolean TRANSMISOR_RADIO_ANULADO; // 552
    public boolean ZONA_ANULADA; // 570
    public boolean ZONA_FUEGO_ANULADA; // 571
    public boolean ZONA_24H_ANULADA; // 572
    public boolean ZONA_ROBO_ANULADA; // 573
    public boolean TEST_MANUAL; // 601
    public boolean TEST_PERIODICO; // 602
    public boolean TEST_PERIODICO_RADIO; // 603
    public boolean TEST_FUEGO; // 604
    public boolean ESCUCHA_ACTIVADA; // 606
    public boolean RUTA_VERIFICACION_ACTIVADA; // 607
    public boolean EVENTO_VIDEO; // 609
    public boolean EVENTO_TEST_IP; // 610
    public boolean AJUSTE_FECHA_HORA; // 625
    public boolean INVALIDADA_FECHA_HORA; // 626
    public boolean ENTRADA_MODO_PROGRAMACION; // 627
    public boolean MARCA_FECHA_HORA; // 629
    public boolean CAMBIO_CALENDARIO; // 630
    public boolean ACTIVACION_SALIDA; // 700
    public boolean ACTIVACION_RELE; // 701
    public boolean SOBRECARGA_LLAMADAS; // 903

    /**
     * Private, so instances come only from getInstance(Context) or from Gson. A fresh one has
     * every flag false, so all event types are shown and both options are off.
     */
    private SharedSettings() {
    }

    /**
     * Does no loading and takes no lock. It returns null until some caller has passed a context to
     * the other overload, so callers must handle null.
     */
    public static SharedSettings getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two first calls at the same time cannot both load and then keep different
     * instances. Only the first call reads the preferences; the context passed to later calls is
     * ignored.
     */
    public static synchronized SharedSettings getInstance(Context context) {
        if (instance == null) {
            String json = App.getPrefs(context).getString(SHARED_APP_SETTINGS, null);
            // With nothing stored yet, the default instance is used. Otherwise the stored JSON
            // fills in the fields it names, and any other field keeps false.
            instance = json == null ? new SharedSettings() : new Gson().fromJson(json, SharedSettings.class);
            // Keeps the application context rather than the caller's, so the shared instance
            // holding it does not keep an activity alive.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Changes to the fields stay in memory only until this runs. It writes every non-transient
     * field, and commit() writes synchronously, so the calling thread waits until the write is
     * done.
     */
    public void savePrefSettings() {
        App.getPrefs(context).edit().putString(SHARED_APP_SETTINGS, new Gson().toJson(this)).commit();
    }
}
