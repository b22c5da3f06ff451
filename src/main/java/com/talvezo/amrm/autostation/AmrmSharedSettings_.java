/*
 * Gives typed access to the four settings declared in AmrmSharedSettings, kept in one private
 * shared preferences file named after that interface. Each getter returns a field object bound to
 * one key and its default, so reading a key never written yields 30, 30, 90 or an empty string.
 * edit() returns an editor over the same file whose fields return the editor itself, so several
 * values can be chained before they are saved.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AmrmSharedSettings_
    extends SharedPreferencesHelper
{


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads or writes the file.
     */
    public AmrmSharedSettings_(Context context) {
        super(context.getSharedPreferences("AmrmSharedSettings", 0));
    }

    public AmrmSharedSettingsEditor_ edit() {
        return new AmrmSharedSettingsEditor_(getSharedPreferences());
    }

    public IntPrefField listRangeCount() {
        return intField("listRangeCount", 30);
    }

    public IntPrefField beginShift() {
        return intField("beginShift", 30);
    }

    public IntPrefField endShift() {
        return intField("endShift", 90);
    }

    public StringPrefField stationFromCode() {
        return stringField("stationFromCode", "");
    }


    /**
     * The key strings here must match those in the outer class exactly, or values written through
     * the editor would never be read back by the getters.
     */
    public static final class AmrmSharedSettingsEditor_
        extends EditorHelper<AmrmSharedSettingsEditor_>
    {


        AmrmSharedSettingsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<AmrmSharedSettingsEditor_> listRangeCount() {
            return intField("listRangeCount");
        }

        public IntPrefEditorField<AmrmSharedSettingsEditor_> beginShift() {
            return intField("beginShift");
        }

        public IntPrefEditorField<AmrmSharedSettingsEditor_> endShift() {
            return intField("endShift");
        }

        public StringPrefEditorField<AmrmSharedSettingsEditor_> stationFromCode() {
            return stringField("stationFromCode");
        }

    }

}
