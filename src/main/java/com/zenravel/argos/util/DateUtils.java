/*
 * Converts timestamps from the API's UTC text format into a day-first format in the device's zone,
 * using two shared formatters.
 */
package com.zenravel.argos.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    /**
     * The single 'S' reads the fraction after the seconds as milliseconds.
     */
    public static SimpleDateFormat formatDateApi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S'Z'");
    public static SimpleDateFormat formatDateUser = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    // API times are in UTC, as their 'Z' says; they are shown in the device's zone.
    static { formatDateApi.setTimeZone(TimeZone.getTimeZone("UTC")); }

    public static String getCurrentDateHuman()
    {
        return formatDateUser.format(new Date());
    }

    public static String convertDateApiToUserFormat(String dateApi)
    {
        // Any parse failure, null input included, returns the input unchanged instead of throwing.
        String ret = dateApi;

        try
        {
            Date d = formatDateApi.parse(dateApi);
            ret = formatDateUser.format(d);
        }
        catch(Exception err){}

        return ret;
    }
}
