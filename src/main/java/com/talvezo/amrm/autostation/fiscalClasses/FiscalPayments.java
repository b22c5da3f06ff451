/*
 * Payment method parsed from "hexFlags;name", where bits of the hex flags allow selling, returning
 * and cash returns.
 */
package com.talvezo.amrm.autostation.fiscalClasses;

import android.util.Log;

public class FiscalPayments {
	private static String TAG = "com.talvezo.amrm.autostation.fiscalClasses.FiscalPayments";
    public String name;

	public Boolean allowSell;
	public Boolean allowReturn;
	public Boolean allowReturnCash;

    public int id;

    public FiscalPayments(int id, String paymentString) {
		this.name = "";
		this.allowSell = this.allowReturn = this.allowReturnCash = false;
        this.id = id;
        String[] devider = paymentString.split(";");
		Log.d(TAG, "processing string:"+paymentString);
        // A malformed string is only logged, leaving an empty name and every flag false.
        if(devider.length != 2) {
            Log.e(TAG, "Failed to process payment: "+paymentString);
		} else {
			this.name = devider[1];
			// Adding 0x100 and dropping the first character gives eight binary digits for flags up
			// to FF. E.g. "83" gives 0x183, "110000011", then "10000011", so index 7 (bit 0),
			// index 6 (bit 1) and index 0 (bit 7) are all 1.
			String hardBin = Integer.toBinaryString(Integer.parseInt(devider[0], 16) + 0x100).substring(1);

			Log.d(TAG, "Processing binnary:"+hardBin);
			if(hardBin.substring(7, 8).equals("1")) {
				allowSell = true;
			}
			if(hardBin.substring(6, 7).equals("1")) {
				allowReturn = true;
			}
			if(hardBin.substring(0, 1).equals("1")) {
				allowReturnCash = true;
			}
			Log.d(TAG, "Paymetnt Method parsed:"+this.id+" "+this.name+" Sell/Return/ReturnCash"+
						this.allowSell+this.allowReturn+this.allowReturnCash);
		}
    }

}
