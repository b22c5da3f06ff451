/*
 * Subclass that makes a new ASURestErrorHandler instance on each getInstance_ call and keeps the
 * given Context. init_ has nothing to fill in, so rebind only swaps the stored Context.
 */
package com.talvezo.asu.autostastion.service;

import android.content.Context;

public final class ASURestErrorHandler_
    extends ASURestErrorHandler
{

    private Context context_;

    private ASURestErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static ASURestErrorHandler_ getInstance_(Context context) {
        return new ASURestErrorHandler_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
