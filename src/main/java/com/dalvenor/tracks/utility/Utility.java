/*
 * Formats an epoch-millisecond value as day/month/year hours:minutes:seconds text, reusing one
 * shared Date and formatter.
 */
package com.dalvenor.tracks.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

    static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    static Date reusedDate = new Date();
    public static String formatDate(Long date){
        reusedDate.setTime(date);
        return dateFormat.format(reusedDate);
    }
}
