/*
 * Sits in the rest template's interceptor chain and logs each outgoing request body, with two
 * credential fields masked, to the Android log and to logger1. It then adds a gzip Accept-Encoding
 * header, runs the request, reads the reply body into one string, logs it to both places, and
 * returns the same response object. logger1 is filled in by ASURestServiceInterceptor_ before this
 * runs.
 */
package com.talvezo.asu.autostastion.service;

import android.util.Log;

import com.talvezo.amrm.autostation.Logger1;

import java.io.IOException;
import java.util.Scanner;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

@EBean
public class ASURestServiceInterceptor implements ClientHttpRequestInterceptor {

    @Bean
    Logger1 logger1;

    /**
     * Tag for Log.d, built from the class name.
     */
    private static String TAG = ASURestServiceInterceptor.class.getName();
    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

        // A request may carry no body, so logging is skipped then. Passwords and secrets are
        // not written to the logs.
        if (body != null) {
            // For "employee_password=abc&secret=x&id=7" this yields
            // "employee_password=***&secret=***&id=7"; only the logged copy changes, and the bytes
            // sent stay as they are.
            String logged = new String(body).replaceAll("(employee_password|secret)=[^&]*", "$1=***");
            Log.d(TAG, logged);
            logger1.log("REQUEST", logged);
        }

        // Set before execute so the header goes out with this request.
        request.getHeaders().set("Accept-Encoding", "gzip");

        ClientHttpResponse response = execution.execute(request, body);
        // read the whole response body as one token
        Scanner s = new Scanner(response.getBody()).useDelimiter("\\A");

        String replay;

        // An empty body gives no token, so the placeholder text is logged instead.
        if(s.hasNext())
            replay = s.next();
        else
            replay = "No data";

        logger1.log("REPLAY", replay);

        Log.d(TAG, replay);

        return response;
    }

}
