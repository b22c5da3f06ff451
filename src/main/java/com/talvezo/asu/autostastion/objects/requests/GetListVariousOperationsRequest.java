/*
 * Authorized request for cshr.list_various_operations; it overrides nothing, so its map holds just
 * id, method and lhash.
 */
package com.talvezo.asu.autostastion.objects.requests;

public class GetListVariousOperationsRequest extends BasicRequestAuthorized {
    private static String METHOD="cshr.list_various_operations";

    /**
     * Получение списка прочих операций
     */
    public GetListVariousOperationsRequest(String id, String lhash) {
        super(METHOD, id, lhash);
    }
}
