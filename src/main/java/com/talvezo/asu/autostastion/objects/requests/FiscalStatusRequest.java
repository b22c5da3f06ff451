/*
 * Authorized request for the cshr.get_state method, sending nothing beyond id, method and lhash.
 */
package com.talvezo.asu.autostastion.objects.requests;

public class FiscalStatusRequest extends BasicRequestAuthorized {

    public FiscalStatusRequest(String id, String lhash) {
        super("cshr.get_state", id, lhash);
    }
}
