/*
 * Bean whose setRestErrorHandler accepts a handler but keeps no state at all.
 */
package com.talvezo.asu.autostastion.service;

import org.androidannotations.annotations.EBean;
import org.androidannotations.api.rest.RestErrorHandler;

@EBean
public class ASURestErrorHandler {

    public void setRestErrorHandler(RestErrorHandler restErrorHandler) {
    }
}
