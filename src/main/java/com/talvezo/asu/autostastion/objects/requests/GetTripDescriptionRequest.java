/*
 * Builds a cshr.trip_description request for one trip on one departure date, optionally narrowed
 * by a from code.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.util.MultiValueMap;

public class GetTripDescriptionRequest extends BasicRequestAuthorized{
    private static String serverMethod ="cshr.trip_description";
    String tripNumber;
    Date departureDate;
    String fromCode;

    /**
     * Short form: departure date defaults to the current moment and fromCode to an empty string,
     * so from_code is omitted.
     */
    public GetTripDescriptionRequest(String id, String lhash, String tripNumber) {
        super(GetTripDescriptionRequest.serverMethod, id, lhash);
        this.departureDate=new Date();
        this.fromCode="";
        this.tripNumber=tripNumber;
    }

    public GetTripDescriptionRequest(String id, String lhash, String tripNumber, Date date, String fromCode) {
        super(GetTripDescriptionRequest.serverMethod, id, lhash);
        this.departureDate=date;
        this.fromCode=fromCode;
        this.tripNumber=tripNumber;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("trip_number", getTripNumber());
        // Only the date part is sent, as two-digit day, month and year separated by dots; any time
        // of day in departureDate is dropped.
        result.add("date", new SimpleDateFormat("dd.MM.yy").format(getDepartureDate()));
        // fromCode is checked only for emptiness, so it must not be null; the long constructor and
        // the setter store it unchanged.
        if(!getFromCode().isEmpty()) {
            result.add("from_code", getFromCode());
        }
        return result;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public Date getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(Date departureDate) {
        this.departureDate = departureDate;
    }

    public String getFromCode() {
        return fromCode;
    }

    public void setFromCode(String fromCode) {
        this.fromCode = fromCode;
    }
}
