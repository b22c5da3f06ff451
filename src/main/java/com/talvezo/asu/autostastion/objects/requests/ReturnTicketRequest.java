/*
 * Builds the parameters of the cshr.return_ticket call. The ticket numbers and the payment flag
 * are held in fields, filled by the four-argument constructor or by the setters, and getValueMap
 * appends them to the map the parent class builds.
 */
package com.talvezo.asu.autostastion.objects.requests;

import org.springframework.util.MultiValueMap;

/**
 * Запрос данных на возврат билетa
 */

public class ReturnTicketRequest extends BasicRequestAuthorized {
    private static String METHOD = "cshr.return_ticket";
    Boolean cash = true;
    String outerNumber;
    String innerNumber;

    public ReturnTicketRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }

    public ReturnTicketRequest(String id, String lhash, String outerNumber, String innerNumber) {
        super(METHOD, id, lhash);
        this.outerNumber = outerNumber;
        this.innerNumber = innerNumber;
    }

    public void setOuterNumber(String outerNumber) {
        this.outerNumber = outerNumber;
    }

    public void setInnerNumber(String innerNumber) {
        this.innerNumber = innerNumber;
    }

    public void setCash(Boolean cash) {
        this.cash = cash;
    }

    @Override
    public MultiValueMap<String, Object> getValueMap() {
        MultiValueMap<String, Object> result = super.getValueMap();
        result.add("outer_number", outerNumber);
        result.add("inner_number", innerNumber);
        // cash starts as true and is sent as "yes" or "no". It must not be null when this runs,
        // because the ternary unboxes it.
        result.add("cash", (cash) ? "yes" : "no");
        return result;
    }
}
