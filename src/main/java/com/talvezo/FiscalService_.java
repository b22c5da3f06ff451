/*
 * Provides the singleton scope for FiscalService: getInstance_ creates the instance on the first
 * call, bound to the application context, and injects its SettingsClass through init_. Later calls
 * return the same object. The view-change notifier is detached during construction and then
 * restored.
 */
package com.talvezo;

import android.content.Context;

import com.talvezo.amrm.autostation.SettingsClass_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FiscalService_
    extends FiscalService
{

    private Context context_;
    private static FiscalService_ instance_;

    private FiscalService_(Context context) {
        context_ = context;
    }

    public static FiscalService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FiscalService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        settingsClass = SettingsClass_.getInstance_(context_);
    }

}
