/*
 * Creates a new interceptor on each getInstance_ call and fills its logger1 field from the stored
 * Context in init_. rebind swaps the Context and fetches the logger again.
 */
package com.talvezo.asu.autostastion.service;

import android.content.Context;

import com.talvezo.amrm.autostation.Logger1_;

public final class ASURestServiceInterceptor_
    extends ASURestServiceInterceptor
{

    private Context context_;

    private ASURestServiceInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static ASURestServiceInterceptor_ getInstance_(Context context) {
        return new ASURestServiceInterceptor_(context);
    }

    private void init_() {
        logger1 = Logger1_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
