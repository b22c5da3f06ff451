/*
 * A Serializable date and time stored as strings. getDate and getTime parse them into epoch
 * milliseconds, while getDates and getTimeS return the raw text.
 */
package com.talvezo.asu.autostastion.objects.structures;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Дата+Время
 */

public class DateTimeStructure implements Serializable {
    String date;
    String time;

    public Long getTime() {
        Long time = null;
        try {
            // The text is parsed as a time on the epoch day in the default zone, so "08:30" in UTC
            // gives 30600000. Only a ParseException is caught, and it yields null.
            time = new SimpleDateFormat("HH:mm").parse(this.time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public String getTimeS() {
        return time;
    }

    public Long getDate() {
        Long date = null;
        try {
            // SimpleDateFormat places a two-digit year within 80 years before and 20 years after
            // the current time.
            date = new SimpleDateFormat("dd.MM.yy").parse(this.date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String getDates() {
        return date;
    }
}
