/*
 * Keeps one SettingsClass_ per process: getInstance_ builds it on the first call and returns the
 * same instance afterwards.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsClass_
    extends SettingsClass
{

    private Context context_;
    private static SettingsClass_ instance_;

    private SettingsClass_(Context context) {
        context_ = context;
    }

    /**
     * Built on the first call only, keeping the application context.
     */
    public static SettingsClass_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while building and then restored, so no view listener is
            // registered here.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SettingsClass_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
