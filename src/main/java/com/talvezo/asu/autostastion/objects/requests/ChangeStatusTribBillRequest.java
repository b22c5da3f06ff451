/*
 * Builds a cshr.open_bill request on top of TripBillRequest's trip number and departure date,
 * adding a secret and the new bill status.
 */
package com.talvezo.asu.autostastion.objects.requests;

import java.util.Date;

import org.springframework.util.MultiValueMap;

public class ChangeStatusTribBillRequest extends TripBillRequest {
    private static String method="cshr.open_bill";
    private String secret;
    private String newBillStatus;

    public ChangeStatusTribBillRequest(String id, String lhash, String tripNumber, Date departureDate, String secret, String newBillStatus) {
        super(method, id, lhash, tripNumber, departureDate);
        this.newBillStatus=newBillStatus;
        this.secret=secret;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        // The parent map with whatever TripBillRequest adds comes first; secret and bill_status
        // are appended last.
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("secret",secret);
        result.add("bill_status", newBillStatus);
        return result;
    }
}
