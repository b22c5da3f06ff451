/*
 * Each getInstance_ call makes a new OperationListAdapter with the given context; rebind swaps
 * that context later.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;

public final class OperationListAdapter_
    extends OperationListAdapter
{

    private Context context_;

    private OperationListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OperationListAdapter_ getInstance_(Context context) {
        return new OperationListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
