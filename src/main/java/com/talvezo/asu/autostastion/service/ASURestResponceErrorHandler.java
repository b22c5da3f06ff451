package com.talvezo.asu.autostastion.service;

import java.io.IOException;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

/**
 * Lets every reply through to the message converters, whatever its HTTP status, so the error
 * object the server puts in its JSON body reaches ASUService as the reply's error.
 */
public class ASURestResponceErrorHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return false;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
    }
}
