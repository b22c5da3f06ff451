/*
 * Builds the parameters of a trip-bill call, which is cshr.print_bill unless the five-argument
 * constructor passes another method name; getValueMap appends the trip number and a formatted date
 * to the parent's map.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.util.MultiValueMap;

/**
 * Запрос данных рейса
 */

public class TripBillRequest extends BasicRequestAuthorized {
    private  static String method = "cshr.print_bill";
    private String tripNumber;
    private Date date;

    public TripBillRequest(String id, String lhash) {
        super(method, id, lhash);
    }

    public TripBillRequest(String id, String lhash, String tripNumber, Date date) {
        super(method, id, lhash);
        this.tripNumber = tripNumber;
        this.date = date;
    }

    /**
     * The method parameter shadows the static default, so this constructor sends whatever call
     * name the caller gives.
     */
    public TripBillRequest(String method, String id, String lhash, String tripNumber, Date date) {
        super(method, id, lhash);
        this.tripNumber = tripNumber;
        this.date = date;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        // date must be set before this runs. It is written as two-digit day, month and year joined
        // by dots, in the JVM default time zone.
        result.add("date", new SimpleDateFormat("dd.MM.yy").format(date));
        result.add("trip_number", tripNumber);
        return result;
    }
}
