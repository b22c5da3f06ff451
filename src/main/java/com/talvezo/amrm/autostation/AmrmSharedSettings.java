/*
 * Declares the app's persisted settings and their defaults; AmrmSharedSettings_ reads and writes
 * these under the same key names, with unset keys falling back to the values given here.
 */
package com.talvezo.amrm.autostation;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface AmrmSharedSettings {

    /**
     *   Ограничитель количества записей для выборки из БД
     * для отображения в списке 
     */
    @DefaultInt(30)
    int listRangeCount();
    
    @DefaultInt(30)
    int beginShift();
    
    @DefaultInt(90)
    int endShift();
    @DefaultString("")
    String stationFromCode();
    
}
