package com.talvezo.asu.autostastion.objects.requests;

/**
 * Same method name as FiscalStatusRequest, so both build identical maps.
 */
public class GetStateRequest extends BasicRequestAuthorized {
    private static String METHOD="cshr.get_state";

    /**
     * Запрос на получение информации о состоянии
     */
    public GetStateRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }
}
