/*
 * Tax description filled from a semicolon-separated string of type, percentage, name and linked
 * tax id.
 */
package com.talvezo.amrm.autostation.fiscalClasses;

import android.util.Log;

public class FiscalNalog {
	public Integer nalogId;
	public Integer nalogType;
	public Float perc;
	public String name;

	public Integer connectedNalog;

	private static String TAG = "com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog";

	public FiscalNalog() {

	}

	/**
	 * Returns false unless the string splits into exactly four parts, e.g. "1;20.0;VAT;0"; nalogId
	 * is set either way, and a non-numeric part throws NumberFormatException.
	 */
	public Boolean setNalogFromString(Integer code, String nalogStr){
		nalogId = code;

		Log.d(TAG, "Get string for setting: " + nalogStr);

		String[] dev = nalogStr.split(";");

		if(dev.length != 4){
			Log.d(TAG, "Incorect string passed");
            return false;
		} else {
			this.nalogType = new Integer(dev[0]);
			this.perc = new Float(dev[1]);
			this.name = dev[2];
			this.connectedNalog = new Integer(dev[3]);
            return true;
		}
    }
}
