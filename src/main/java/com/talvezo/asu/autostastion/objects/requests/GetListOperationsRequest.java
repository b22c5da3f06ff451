/*
 * Authorized request for cshr.list_operations, carrying only the id, method and lhash keys.
 */
package com.talvezo.asu.autostastion.objects.requests;

public class GetListOperationsRequest extends BasicRequestAuthorized{
    private static String METHOD ="cshr.list_operations";

    public GetListOperationsRequest(String id, String lhash) {
        super(GetListOperationsRequest.METHOD, id, lhash);
    }
}
