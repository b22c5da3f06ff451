/*
 * Authorized request for cshr.list_points; the public METHOD_NAME constant lets other code refer
 * to the method string.
 */
package com.talvezo.asu.autostastion.objects.requests;

public class ListPointsRequest extends BasicRequestAuthorized {
    public static final String METHOD_NAME="cshr.list_points";
    public ListPointsRequest(String id, String lhash) {
        super(ListPointsRequest.METHOD_NAME, id, lhash);
    }
}
