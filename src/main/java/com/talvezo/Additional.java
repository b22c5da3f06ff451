package com.talvezo;

import android.app.Activity;

import org.androidannotations.annotations.EActivity;

/**
 * Printer reports and system tasks, opened from the main screen.
 */
@EActivity(R.layout.systemtasks)
public class Additional extends Activity {
}
