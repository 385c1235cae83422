/*
 * Models one alarm-panel event and translates its three-character code into something the app can
 * show. Public string fields hold the event's data, and the constants name every code the two
 * lookup methods recognise. getIconFromEventCode takes a code with a one-character prefix, strips
 * the prefix, and picks an icon resource; for arming codes the prefix also decides between the
 * armed and disarmed icon. getInfoFromCode takes the bare code and returns a new Event whose
 * Description is a localized string from the given Context and whose SoundType is 1 or 2.
 * getFormattedCreatedDate hands the Created string to DateUtils for display.
 */
package com.zenravel.argos.model;

import android.content.Context;

import com.zenravel.argos.R;
import com.zenravel.argos.util.DateUtils;

import java.io.Serializable;

/**
 * Implements Serializable, and every field is a String, boolean or int, so default Java
 * serialization covers the whole object. No explicit serialVersionUID is declared, so the JVM
 * computes one from the class structure, and adding or removing fields changes that id for any
 * stored serialized form.
 */
public class Event implements Serializable {

    /**
     * The codes are Strings rather than ints because the two switches below use them as case
     * labels, and a few values, such as "003" and "35E", would lose a leading zero or a letter as
     * numbers. Each value must stay distinct among the constants used in one switch, because Java
     * rejects duplicate case labels at compile time.
     */
    public static final String EMERGENCIA_MEDICA = "100";
    public static final String ALARMA_FUEGO = "110";
    public static final String ALARMA_HUMO = "111";
    public static final String ALARMA_COMBUSTION = "112";
    public static final String ALARMA_INUNDACION = "113";
    public static final String ALARMA_TEMPERATURA = "114";
    public static final String PULSADOR_INCENDIO = "115";
    public static final String PREALARMA_FUEGO = "118";
    public static final String ATRACO = "120";
    public static final String ATRACO_CON_COACCION = "121";
    public static final String ATRACO_SILENCIOSO = "122";
    public static final String ROBO = "130";
    public static final String ROBO_PERIMETRAL = "131";
    public static final String ROBO_INTERIOR = "132";
    public static final String SABOTAJE_24H = "133";
    public static final String ROBO_ENTRADA_SALIDA = "134";
    public static final String ROBO_DIA = "135";
    public static final String ROBO_EXTERIOR = "136";
    public static final String TAMPER = "137";
    public static final String PREALARMA_ROBO = "138";
    public static final String ROBO_GENERICO = "140";
    public static final String AVERIA_LAZO_ABIERTO = "141";
    public static final String AVERIA_LAZO_CORTOCIRCUITADO = "142";
    public static final String AVERIA_MODULO_EXPANSION = "143";
    public static final String TAMPER_MODULO_EXPANSION = "145";
    public static final String ALARMA_DETECTOR_GAS = "151";
    public static final String ALARMA_REFRIGERACION = "152";
    public static final String ALARMA_ESCAPE_AGUA = "154";
    public static final String ROTURA_CRISTAL = "155";
    public static final String ALARMA_BAJO_NIVEL_CO = "157";
    public static final String ALARMA_ALTA_TEMPERATURA = "158";
    public static final String ALARMA_BAJA_TEMPERATURA = "159";
    public static final String ALARMA_VENTILACION = "161";
    public static final String ALARMA_PRESION_AGUA = "201";
    public static final String ALARMA_BAJO_NIVEL_CO2 = "202";
    public static final String ALARMA_VALVULA_ESCAPE = "203";
    public static final String ALARMA_BAJO_NIVEL_AGUA = "204";
    public static final String ALARMA_BOMBA_ACTIVADA = "205";
    public static final String ALARMA_FALLO_BOMBA = "206";
    public static final String AVERIA_SISTEMA = "300";
    public static final String FALLO_RED_ELECTRICA = "301";
    public static final String BATERIA_BAJA = "302";
    public static final String RESET_SISTEMA = "305";
    public static final String CAMBIO_PROGRAMACION_PANEL = "306";
    public static final String FALLO_VIGILANCIA_ZONA = "307";
    public static final String REINICIO_SISTEMA = "308";
    public static final String FALLO_TEST_BATERIA = "309";
    public static final String AVERIA_RELE_SISTEMA = "320";
    public static final String AVERIA_SIRENA_1 = "321";
    public static final String AVERIA_SIRENA_2 = "322";
    public static final String FALLO_MODULO_EXPANSION = "333";
    public static final String FALLO_REPETIDOR = "334";
    public static final String FALLO_PAPEL_IMPRESORA  = "335";
    public static final String FALLO_GENERAL_IMPRESORA  = "336";
    public static final String AVERIA_SISTEMA_PERIMETRAL = "340";
    public static final String SISTEMA_RADIO_INTERFERIDO = "344";
    public static final String FALLO_LINEA_TELEFONICA_TELCO_1 = "351";
    public static final String FALLO_LINEA_GSM_GPRS_TELCO_2 = "352";
    public static final String FALLO_COMUNICACION_AL_REPORTAR = "354";
    public static final String FALLO_POLLING = "356";
    public static final String FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO = "357";
    public static final String FALLO_COMUNICACION_BUS_RS485 = "359";
    public static final String AVERIA_PULSADOR_ATRACO  = "376";
    public static final String AVERIA_SENSOR = "380";
    public static final String AVERIA_BAJA_SENSIBILIDAD_DETECTOR = "388";
    /**
     * This value contains a letter, so it can only be kept as a String. It is the one non-numeric
     * code in the set, and getInfoFromCode still matches it by exact string equality.
     */
    public static final String FALLO_SISTEMA_ETHERNET = "35E";
    public static final String PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO = "381";
    public static final String BATERIA_BAJA_SENSOR_INALAMBRICO = "384";
    public static final String TAMPER_SENSOR = "383";
    public static final String ARMADO_DESARMADO = "400";
    public static final String ARMADO_DESARMADO_USUARIO = "401";
    public static final String ARMADO_DESARMADO_GRUPO = "402";
    public static final String ARMADO_DESARMADO_AUTOMATICO = "403";
    public static final String DESARMADO_CON_ANULACION_ALARMA = "406";
    public static final String ARMADO_DESARMADO_REMOTO = "407";
    public static final String ARMADO_RAPIDO = "408";
    public static final String ARMADO_DESARMADO_POR_LLAVE = "409";
    public static final String CONTROL_ACCESO = "420";
    public static final String ACCESO_DENEGADO = "421";
    public static final String ACCESO_LOGRADO = "422";
    public static final String SIRENA_1_DESHABILITADA = "521";
    public static final String SIRENA_2_DESHABILITADA = "522";
    public static final String RELE_ALARMA_ANULADO = "523";
    public static final String SISTEMA_PERIMETRAL_ANULADO = "530";
    public static final String COMUNICACION_ANULADA = "550";
    public static final String COMUNICADOR_TELEFONICO_ANULADO = "551";
    public static final String TRANSMISOR_RADIO_ANULADO = "552";
    public static final String ZONA_ANULADA = "570";
    public static final String ZONA_FUEGO_ANULADA = "571";
    public static final String ZONA_24H_ANULADA = "572";
    public static final String ZONA_ROBO_ANULADA = "573";
    public static final String TEST_MANUAL = "601";
    public static final String TEST_PERIODICO = "602";
    public static final String TEST_PERIODICO_RADIO = "603";
    public static final String TEST_FUEGO = "604";
    public static final String ESCUCHA_ACTIVADA = "606";
    public static final String RUTA_VERIFICACION_ACTIVADA = "607";
    public static final String EVENTO_VIDEO = "609";
    public static final String EVENTO_TEST_IP="610";
    public static final String ACTIVACION_SALIDA = "700";
    public static final String ACTIVACION_RELE = "701";
    /**
     * Keeping this as a String preserves the leading zeros. The code "003" would become 3 as a
     * number and no longer match a three-character code read from an event.
     */
    public static final String INVITACION = "003";
    public static final String SOBRECARGA_LLAMADAS = "903";
    public static final String DOWNLOAD_ACCESS = "412";
    public static final String INVALIDADA_FECHA_HORA = "626";
    public static final String ENTRADA_MODO_PROGRAMACION = "627";
    public static final String MARCA_FECHA_HORA = "629";
    public static final String AJUSTE_FECHA_HORA = "625";
    public static final String CAMBIO_CALENDARIO = "630";

    /**
     * The fields from here through areaRf are public and unvalidated. Within this class, only the
     * constructor and getInfoFromCode write any of them (Description, filtered and SoundType), and
     * only getFormattedCreatedDate reads one (Created). Whatever code fills the other fields
     * decides their format.
     */
    public String __V;
    public String _id;
    public String Area;
    public String Type;
    public String Code;
    public String Created;
    public String Extended;
    public String Version;
    public String Source;
    public String Subscriber;
    public String Zone;
    public String Date1;
    public String Date2;
    public String Event;
    public String Description;
    public String subscriberName;
    public String subscriberSerial;
    public String subscriberCode;
    public String subscriberCompany;
    /**
     * Starts false in the constructor. Nothing in this class reads it or sets it to true.
     */
    public boolean filtered;
    // 1 = alarm sound, 2 = regular event sound
    public int SoundType;
    public String areaRf;

    /**
     * Sets defaults, so an Event built directly or by getInfoFromCode never has a null Description
     * and starts with the regular sound. All other String fields stay null until some caller
     * assigns them.
     */
    public Event()
    {
        // Description starts as an empty string rather than null, so callers can concatenate or
        // display it before any lookup has filled it in.
        Description = new String("");
        filtered = false;
        // Defaults to the regular-event sound (2). getInfoFromCode overwrites this in every case,
        // including its default branch.
        this.SoundType = 2;
    }

    /**
     * Returns a drawable resource id for a code that carries one extra leading character, for
     * example "3401". The method does not check length: a null argument throws
     * NullPointerException, and an empty string throws StringIndexOutOfBoundsException at the
     * substring call. A one-character string becomes "" and falls through to the default user
     * icon.
     */
    public static int getIconFromEventCode(String fullEvCode)
    {
        // This starting value matters for arming codes. Their branch assigns an icon only when the
        // prefix is '3' or '1', so a prefix such as '5' with code "401" returns this user icon.
        int intRes = R.mipmap.user;
        // Drops the first character so the remainder can be compared with the three-character
        // constants. For example, "1110" becomes "110", which is ALARMA_FUEGO and gives the fire
        // icon.
        String evCode = fullEvCode.substring(1);
        // A String switch compares with equals(). The remainder is never null here, because
        // substring returns a string or throws before this point.
        switch (evCode)
        {
            case ARMADO_DESARMADO_POR_LLAVE:
            case ARMADO_DESARMADO:
            case ARMADO_DESARMADO_USUARIO:
            case ARMADO_DESARMADO_GRUPO:
            case ARMADO_DESARMADO_AUTOMATICO:
            case DESARMADO_CON_ANULACION_ALARMA:
            case ARMADO_DESARMADO_REMOTO:
            case ARMADO_RAPIDO:
                // The dropped prefix character carries the arm or disarm state for these eight
                // arming codes. "3401" gives ic_event_armed, and "1401" gives ic_event_disarmed.
                // Any other first character leaves intRes at its initial user icon.
                if (fullEvCode.charAt(0) == '3') {intRes = R.mipmap.ic_event_armed;}
                else if (fullEvCode.charAt(0) == '1') {intRes = R.mipmap.ic_event_disarmed;}
                break;
            case EMERGENCIA_MEDICA:
                intRes = R.mipmap.ic_event_medical;
                break;
            // Only the fire codes listed here get the fire icon, and the fire test code 604 is
            // among them. Other fire-related codes not listed, such as PREALARMA_FUEGO ("118") and
            // ALARMA_TEMPERATURA ("114"), reach the default branch and get the user icon.
            case ALARMA_FUEGO:
            case ALARMA_COMBUSTION:
            case ALARMA_ALTA_TEMPERATURA:
            case ALARMA_HUMO:
            case PULSADOR_INCENDIO:
            case TEST_FUEGO:
                intRes = R.mipmap.ic_event_fire;
                break;
            // Robbery and hold-up codes share one icon. ROBO_INTERIOR ("132") and SABOTAJE_24H
            // ("133") are not in this group, so they get the user icon through the default branch.
            case ATRACO:
            case ATRACO_CON_COACCION:
            case ATRACO_SILENCIOSO:
            case ROBO:
            case ROBO_PERIMETRAL:
            case ROBO_GENERICO:
            case ROBO_DIA:
            case ROBO_ENTRADA_SALIDA:
            case ROBO_EXTERIOR:
            case PREALARMA_ROBO:
                intRes = R.mipmap.ic_event_robo;
                break;
            case TAMPER:
            case TAMPER_SENSOR:
            case TAMPER_MODULO_EXPANSION:
                intRes = R.mipmap.ic_event_tamper;
                break;
            // Only the IP test code "610" maps to the polling icon. FALLO_POLLING ("356") is not
            // listed and gets the user icon.
            case EVENTO_TEST_IP:
                intRes = R.mipmap.ic_event_polling;
                break;
            case DOWNLOAD_ACCESS:
                intRes = R.mipmap.ic_event_download;
                break;
            // Any remainder not listed above, including every fault, bypass, access and test code
            // outside these groups, gets the same icon as the initial value.
            default:
                intRes = R.mipmap.user;

        }
        return intRes;
    }

    /**
     * Unlike getIconFromEventCode, this method takes the bare three-character code with no prefix.
     * Passing a prefixed value like "3401" matches no case and yields the unknown-event text. A
     * null evCode throws NullPointerException at the switch. myContext is dereferenced on every
     * path, including the default branch, so it must be non-null.
     */
    public static Event getInfoFromCode(String evCode, Context myContext)
    {
        // Always returns a fresh Event carrying only Description and SoundType. All the other
        // fields keep their constructor defaults, so callers must copy these two values onto the
        // event they are displaying.
        Event retEvent = new Event();
        // Every constant declared above has its own case in this switch. Adding a new code means
        // adding both a constant and a case, or the code falls into the default branch below.
        switch (evCode)
        {
            // SoundType 1 (alarm sound) is set for every code from "100" through "206" except
            // "141", "142" and "143". Outside that range, only "383" and "003" also get alarm
            // sound. Every other code, including unknown ones, gets the regular sound 2.
            case EMERGENCIA_MEDICA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_emergencia_medica);
                retEvent.SoundType = 1;
                break;
            case ALARMA_FUEGO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_fuego);
                retEvent.SoundType = 1;
                break;
            case ALARMA_HUMO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_humo);
                retEvent.SoundType = 1;
                break;
            case ALARMA_COMBUSTION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_combustion);
                retEvent.SoundType = 1;
                break;
            case ALARMA_INUNDACION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_inundacion);
                retEvent.SoundType = 1;
                break;
            case ALARMA_TEMPERATURA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_temperatura);
                retEvent.SoundType = 1;
                break;
            case PULSADOR_INCENDIO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_pulsador_incendio);
                retEvent.SoundType = 1;
                break;
            case PREALARMA_FUEGO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_prealarma_fuego);
                retEvent.SoundType = 1;
                break;
            case ATRACO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_atraco);
                retEvent.SoundType = 1;
                break;
            case ATRACO_CON_COACCION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_atraco_coaccion);
                retEvent.SoundType = 1;
                break;
            case ATRACO_SILENCIOSO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_atraco_silencioso);
                retEvent.SoundType = 1;
                break;
            case ROBO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo);
                retEvent.SoundType = 1;
                break;
            case ROBO_PERIMETRAL:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_perimetral);
                retEvent.SoundType = 1;
                break;
            case ROBO_INTERIOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_interior);
                retEvent.SoundType = 1;
                break;
            case SABOTAJE_24H:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_sabotaje);
                retEvent.SoundType = 1;
                break;
            case ROBO_ENTRADA_SALIDA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_entrada_salida);
                retEvent.SoundType = 1;
                break;
            case ROBO_DIA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_dia);
                retEvent.SoundType = 1;
                break;
            case ROBO_EXTERIOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_exterior);
                retEvent.SoundType = 1;
                break;
            case TAMPER:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_tamper);
                retEvent.SoundType = 1;
                break;
            case PREALARMA_ROBO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_prealarma_robo);
                retEvent.SoundType = 1;
                break;
            case ROBO_GENERICO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_robo_generico);
                retEvent.SoundType = 1;
                break;
            // The loop and expansion-module faults "141" to "143" are the only codes in the
            // 100–206 block that play the regular sound. Their neighbour "145", the
            // expansion-module tamper, plays the alarm sound.
            case AVERIA_LAZO_ABIERTO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_lazo_abierto);
                retEvent.SoundType = 2;
                break;
            case AVERIA_LAZO_CORTOCIRCUITADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_lazo_cortocircuitado);
                retEvent.SoundType = 2;
                break;
            case AVERIA_MODULO_EXPANSION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_modulo_expansion);
                retEvent.SoundType = 2;
                break;
            // This tamper code plays the alarm sound, like TAMPER ("137") and TAMPER_SENSOR
            // ("383"), even though the fault codes around it use the regular sound.
            case TAMPER_MODULO_EXPANSION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_tamper_modulo_expansion);
                retEvent.SoundType = 1;
                break;
            case ALARMA_DETECTOR_GAS:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_detector_gas);
                retEvent.SoundType = 1;
                break;
            case ALARMA_REFRIGERACION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_refrigeración);
                retEvent.SoundType = 1;
                break;
            case ALARMA_ESCAPE_AGUA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_escape_agua);
                retEvent.SoundType = 1;
                break;
            case ROTURA_CRISTAL:
                retEvent.Description = myContext.getResources().getString(R.string.msg_rotura_cristal);
                retEvent.SoundType = 1;
                break;
            case ALARMA_BAJO_NIVEL_CO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_bajo_nivel_CO);
                retEvent.SoundType = 1;
                break;
            case ALARMA_ALTA_TEMPERATURA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_temperatura_alta);
                retEvent.SoundType = 1;
                break;
            case ALARMA_BAJA_TEMPERATURA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_temperatura_baja);
                retEvent.SoundType = 1;
                break;
            case ALARMA_VENTILACION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_ventilacion);
                retEvent.SoundType = 1;
                break;
            case ALARMA_PRESION_AGUA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_presion_agua);
                retEvent.SoundType = 1;
                break;
            case ALARMA_BAJO_NIVEL_CO2:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_bajo_nivel_CO2);
                retEvent.SoundType = 1;
                break;
            case ALARMA_VALVULA_ESCAPE:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_valvula_escape);
                retEvent.SoundType = 1;
                break;
            case ALARMA_BAJO_NIVEL_AGUA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_bajo_nivel_agua);
                retEvent.SoundType = 1;
                break;
            case ALARMA_BOMBA_ACTIVADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_bomba_activada);
                retEvent.SoundType = 1;
                break;
            case ALARMA_FALLO_BOMBA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_alarma_fallo_bomba);
                retEvent.SoundType = 1;
                break;
            case AVERIA_SISTEMA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_sistema);
                retEvent.SoundType = 2;
                break;
            case FALLO_RED_ELECTRICA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_red_electrica);
                retEvent.SoundType = 2;
                break;
            case BATERIA_BAJA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_bateria_baja);
                retEvent.SoundType = 2;
                break;
            case RESET_SISTEMA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_reset_sistema);
                retEvent.SoundType = 2;
                break;
            case CAMBIO_PROGRAMACION_PANEL:
                retEvent.Description = myContext.getResources().getString(R.string.msg_cambio_programacion_panel);
                retEvent.SoundType = 2;
                break;
            case FALLO_VIGILANCIA_ZONA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_vigilancia_zona);
                retEvent.SoundType = 2;
                break;
            case REINICIO_SISTEMA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_reinicio_sistema);
                retEvent.SoundType = 2;
                break;
            case FALLO_TEST_BATERIA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_test_bateria);
                retEvent.SoundType = 2;
                break;
            case AVERIA_RELE_SISTEMA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_rele_sistema);
                retEvent.SoundType = 2;
                break;
            case AVERIA_SIRENA_1:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_sirena_1);
                retEvent.SoundType = 2;
                break;
            case AVERIA_SIRENA_2:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_sirena_2);
                retEvent.SoundType = 2;
                break;
            case FALLO_MODULO_EXPANSION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_modulo_expansion);
                retEvent.SoundType = 2;
                break;
            case FALLO_REPETIDOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_repetidor);
                retEvent.SoundType = 2;
                break;
            case FALLO_PAPEL_IMPRESORA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_papel_impresora);
                retEvent.SoundType = 2;
                break;
            case FALLO_GENERAL_IMPRESORA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_general_impresora);
                retEvent.SoundType = 2;
                break;
            case AVERIA_SISTEMA_PERIMETRAL:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_sistema_perimetral);
                retEvent.SoundType = 2;
                break;
            case SISTEMA_RADIO_INTERFERIDO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_sistema_radio_interferido);
                retEvent.SoundType = 2;
                break;
            case FALLO_LINEA_TELEFONICA_TELCO_1:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_telco_1);
                retEvent.SoundType = 2;
                break;
            case FALLO_LINEA_GSM_GPRS_TELCO_2:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_telco_2);
                retEvent.SoundType = 2;
                break;
            case FALLO_COMUNICACION_AL_REPORTAR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_comunicacion_al_reportar);
                retEvent.SoundType = 2;
                break;
            case FALLO_POLLING:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_polling);
                retEvent.SoundType = 2;
                break;
            case FALLO_ROE_ANTENA_SISTEMA_INALAMBRICO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_ROE_antena_sistema_inalambrico);
                retEvent.SoundType = 2;
                break;
            case FALLO_COMUNICACION_BUS_RS485:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_RS485);
                retEvent.SoundType = 2;
                break;
            // This case compares against the alphanumeric code "35E" exactly, so a lower-case
            // "35e" would not match and would fall to the default branch.
            case FALLO_SISTEMA_ETHERNET:
                retEvent.Description = myContext.getResources().getString(R.string.msg_fallo_ethernet);
                retEvent.SoundType = 2;
                break;
            case AVERIA_PULSADOR_ATRACO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_pulsador_atraco);
                retEvent.SoundType = 2;
                break;
            case AVERIA_SENSOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_sensor);
                retEvent.SoundType = 2;
                break;
            case PERDIDA_SUPERVISION_TRANSMISOR_INALAMBRIO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_perdida_supervision_transmisor_inalambrico);
                retEvent.SoundType = 2;
                break;
            // This is the only code in the 300 block that plays the alarm sound. Every other fault
            // there gets sound type 2.
            case TAMPER_SENSOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_tamper_sensor);
                retEvent.SoundType = 1;
                break;
            case BATERIA_BAJA_SENSOR_INALAMBRICO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_bateria_baja_sensor_inalambrico);
                retEvent.SoundType = 2;
                break;
            case AVERIA_BAJA_SENSIBILIDAD_DETECTOR:
                retEvent.Description = myContext.getResources().getString(R.string.msg_averia_baja_sensibilidad);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO_USUARIO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado_usuario);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO_GRUPO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado_grupo);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO_AUTOMATICO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado_automatico);
                retEvent.SoundType = 2;
                break;
            case DESARMADO_CON_ANULACION_ALARMA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_desarmado_con_anulacion_alarma);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO_REMOTO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado_remoto);
                retEvent.SoundType = 2;
                break;
            case ARMADO_RAPIDO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_rapido);
                retEvent.SoundType = 2;
                break;
            case ARMADO_DESARMADO_POR_LLAVE:
                retEvent.Description = myContext.getResources().getString(R.string.msg_armado_desarmado_llave);
                retEvent.SoundType = 2;
                break;
            case CONTROL_ACCESO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_control_acceso);
                retEvent.SoundType = 2;
                break;
            case ACCESO_DENEGADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_acceso_denegado);
                retEvent.SoundType = 2;
                break;
            case ACCESO_LOGRADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_acceso_permitido);
                retEvent.SoundType = 2;
                break;
            case SIRENA_1_DESHABILITADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_sirena_1_deshabilitada);
                retEvent.SoundType = 2;
                break;
            case SIRENA_2_DESHABILITADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_sirena_2_deshabilitada);
                retEvent.SoundType = 2;
                break;
            case RELE_ALARMA_ANULADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_rele_alarma_anulado);
                retEvent.SoundType = 2;
                break;
            case SISTEMA_PERIMETRAL_ANULADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_sistema_perimetral_anulado);
                retEvent.SoundType = 2;
                break;
            case COMUNICACION_ANULADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_comunicacion_anulada);
                retEvent.SoundType = 2;
                break;
            case COMUNICADOR_TELEFONICO_ANULADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_comunicador_telefonico_anulado);
                retEvent.SoundType = 2;
                break;
            case TRANSMISOR_RADIO_ANULADO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_transmisor_radio_anulado);
                retEvent.SoundType = 2;
                break;
            case ZONA_ANULADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_zona_anulada);
                retEvent.SoundType = 2;
                break;
            case ZONA_FUEGO_ANULADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_zona_fuego_anulada);
                retEvent.SoundType = 2;
                break;
            case ZONA_24H_ANULADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_zona_24h_anulada);
                retEvent.SoundType = 2;
                break;
            case ZONA_ROBO_ANULADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_zona_robo_anulada);
                retEvent.SoundType = 2;
                break;
            case TEST_MANUAL:
                retEvent.Description = myContext.getResources().getString(R.string.msg_test_manual);
                retEvent.SoundType = 2;
                break;
            case TEST_PERIODICO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_test_periodico);
                retEvent.SoundType = 2;
                break;
            case TEST_PERIODICO_RADIO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_test_periodico_radio);
                retEvent.SoundType = 2;
                break;
            // The fire test plays the regular sound here, although getIconFromEventCode still
            // shows it with the fire icon.
            case TEST_FUEGO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_test_fuego);
                retEvent.SoundType = 2;
                break;
            case ESCUCHA_ACTIVADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_escucha_activada);
                retEvent.SoundType = 2;
                break;
            case RUTA_VERIFICACION_ACTIVADA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_ruta_verificacion_activada);
                retEvent.SoundType = 2;
                break;
            case EVENTO_VIDEO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_evento_video);
                retEvent.SoundType = 2;
                break;
            case EVENTO_TEST_IP:
                retEvent.Description = myContext.getResources().getString(R.string.msg_evento_test_ip);
                retEvent.SoundType = 2;
                break;
            case ACTIVACION_SALIDA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_activacion_salida);
                retEvent.SoundType = 2;
                break;
            case ACTIVACION_RELE:
                retEvent.Description = myContext.getResources().getString(R.string.msg_activacion_rele);
                retEvent.SoundType = 2;
                break;
            // The invitation code "003" is the one code outside the 100–206 and tamper groups that
            // plays the alarm sound.
            case INVITACION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_evento_invitacion);
                retEvent.SoundType = 1;
                break;
            case SOBRECARGA_LLAMADAS:
                retEvent.Description = myContext.getResources().getString(R.string.msg_sobrecarga_llamadas);
                retEvent.SoundType = 2;
                break;
            case DOWNLOAD_ACCESS:
                retEvent.Description = myContext.getResources().getString(R.string.msg_download_access);
                retEvent.SoundType = 2;
                break;
            case INVALIDADA_FECHA_HORA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_invalidada_fecha_hora);
                retEvent.SoundType = 2;
                break;
            case AJUSTE_FECHA_HORA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_ajuste_fecha_hora);
                retEvent.SoundType = 2;
                break;
            case ENTRADA_MODO_PROGRAMACION:
                retEvent.Description = myContext.getResources().getString(R.string.msg_entrada_modo_programacion);
                retEvent.SoundType = 2;
                break;
            case MARCA_FECHA_HORA:
                retEvent.Description = myContext.getResources().getString(R.string.msg_marca_fecha_hora);
                retEvent.SoundType = 2;
                break;
            case CAMBIO_CALENDARIO:
                retEvent.Description = myContext.getResources().getString(R.string.msg_cambio_calendario);
                retEvent.SoundType = 2;
                break;
            // Unknown codes still produce a readable description: the localized unknown-event
            // text, then " : ", then the raw code. For "999" the result is that text followed by "
            // : 999". The regular sound (2) is used for these.
            default:
                retEvent.Description = myContext.getResources().getString(R.string.msg_evento_desconocido).concat(" : ").concat(evCode);
                retEvent.SoundType = 2;
        }

        return retEvent;
    }

    public String getFormattedCreatedDate()
    {
        // Passes Created unchanged to DateUtils.convertDateApiToUserFormat. How a null or badly
        // formatted Created is handled is left to that method, since this one adds no checks.
        return DateUtils.convertDateApiToUserFormat(Created);
    }

}
