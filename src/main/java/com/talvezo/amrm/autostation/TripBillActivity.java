/*
 * Shows a trip bill passed in as JSON and lets the user print it on a fiscal printer or reopen it
 * through the ASU service. onCreate parses the bill and builds every display line into billText.
 * After the views are bound, showBill turns those lines into TextViews, and onPrint later sends
 * the same lines to the printer. tripBillPrintAllowed is read from the intent and decides whether
 * the print button appears; it is cleared once printing finishes.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.asu.autostastion.objects.structures.TicketBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.tripbill)
public class TripBillActivity extends Activity{
	/**
	 * Intent extra key whose value is the JSON form of a TripBillStructure.
	 */
	public static String ExtraData = "data";
	/**
	 * Intent extra key for a boolean; when the extra is absent, printing stays disabled.
	 */
	public static String ExtraPrintAllowed = "tripBillPrintAllowed";
	@ViewById(R.id.blankTripList) LinearLayout layout; 
	@ViewById(R.id.tripBillPrintButton) Button printButton;
	@Bean ASUService asuService;
	@Bean FiscalService fiscalService;
	TripBillStructure bill;
	
	/**
	 * Filled once in onCreate and read by both showBill and onPrint, so the screen and the
	 * printout show identical lines.
	 */
	ArrayList<String> billText = new ArrayList<String>();
	Boolean tripBillPrintAllowed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later step reads this parsed object, so it must be set before any line is built.
        bill = new Gson().fromJson(getIntent().getStringExtra(ExtraData), TripBillStructure.class);
        billText.add("Дата:" + bill.getDate());
        if(bill.additionalBill)
        	billText.add("Додаткова Відомість №:" + bill.getInnerNumber());
        else billText.add("Відомість №:" + bill.getInnerNumber());
        // The code line is added only when the bill carries a secret.
        if(bill.getSecret() != null)
        	billText.add("Код відомості:" + bill.getSecret());
        billText.add("Номер шляхового документу:" + bill.getTSA());
        billText.add("Станція:" + bill.bsCode + " " + bill.getBsName());
        billText.add("Рейс:" + bill.getTripNumber() + " " + bill.getTripName());
        billText.add("Перевізник:" + bill.getCarrierName());
        billText.add("Прибув:" + bill.getArrivalTime().getActual());
        billText.add("Відбув:"
        		+ " Розклад:" + bill.getDepartureTime().getPlanned()
        		+ " Факт:" + bill.getDepartureTime().getActual() );
        billText.add("Автобус:" + bill.getBus().getType() + " " + bill.getBus().getName());
        billText.add("Автобус №:" + bill.getBus().getStateNumber());
        billText.add("Водій:" + bill.getBus().getDriver());
        // One line per ticket. Baggage is compared as the exact string "0", so a value such as
        // "0.00" still adds the +Б marker.
        for(TicketBillStructure ticket: bill.getTicket()){
        	String line = "Місце:"+ticket.getSeat();
        	if(!ticket.getBaggage().equals("0"))
        		line = line.concat("+Б");
        	line = line.concat(" - " + ticket.toName);
        	billText.add(line);
        }
    	billText.add("Білетів загалом:" + bill.getTicket().size());
        billText.add(getTicketSumm());
        ArrayList<String> tickets = combineTickets();
        for(String tick: tickets){
        	billText.add(tick);
        }
        // Read after the lines are built; showBill checks it when the views are ready.
        tripBillPrintAllowed = getIntent().getBooleanExtra(ExtraPrintAllowed, false);
    }

    /**
     * Groups tickets by origin in first-seen order, then by distinct destination, and counts each
     * pair. For tickets A->B, A->B and A->C it yields "A ->", "B - 2" and "C - 1".
     */
    private ArrayList<String> combineTickets() {
		ArrayList<String> combined = new ArrayList<String>();
		ArrayList<String> arrayFrom = new ArrayList<String>();
		Map<String, String> map = new HashMap<String, String>();
		for(TicketBillStructure tick: bill.getTicket()){
			map.put(tick.fromName,  tick.toName);
			if(!arrayFrom.contains(tick.fromName)){
				arrayFrom.add(tick.fromName);
			}
		}
		for(String from: arrayFrom){
			ArrayList<String> arrayTo = new ArrayList<String>();
			for(TicketBillStructure tick: bill.getTicket()){
				if(tick.fromName.equals(from))
					if(!arrayTo.contains(tick.toName)){
						arrayTo.add(tick.toName);
					}
			}
			if(arrayTo.size() > 0){
				combined.add(from + " ->");
			}
			for(String to: arrayTo){
				Integer i = 0;
				for(TicketBillStructure tick: bill.getTicket()){
					if(tick.fromName.equals(from))
						if(tick.toName.equals(to)){
							i++;
						}
				}
				if(i > 0){
					combined.add("         " + to + " - " + i.toString());
				}
			}
			
		}
		return combined;
	}

	/**
	 * Adds up price, tariff and baggage across all tickets. Each field goes through
	 * Float.parseFloat, which throws NumberFormatException on non-numeric text. Prices "10.5" and
	 * "4.5" give "БІЛ:15.00"; String.format uses the default locale, so the decimal separator can
	 * be a comma.
	 */
	private String getTicketSumm() {
		Float price = 0f;
		Float trf = 0f;
		Float bgz = 0f;
		for(TicketBillStructure tick: bill.getTicket()){
			price += Float.parseFloat(tick.getPrice());
			trf += Float.parseFloat(tick.getTariff());
			bgz += Float.parseFloat(tick.getBaggage());
		}
		return "БІЛ:" + String.format("%.2f", price) + " ТРФ:" + String.format("%.2f", trf) + " БГЖ:" + String.format("%.2f", bgz);
	}
    
    /**
     * AndroidAnnotations calls this after the layout views are injected, which happens after
     * onCreate has filled billText.
     */
    @AfterViews
    void showBill(){
    	for(String text: billText){
    		TextView textView = new TextView(getApplicationContext());
    		textView.setText(text);
    		layout.addView(textView);
    	}
    	if(tripBillPrintAllowed){
    		printButton.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Runs off the UI thread because the printer commands block. The document is opened, each line
     * is sent with a ";" terminator, and the document is closed before the button is hidden.
     */
    @Background
    public void onPrint(View view) {
    	fiscalService.commandService.openFreeDoc(false);
    	for(String text: billText){
    		fiscalService.commandService.printText(text + ";");
    	}
    	fiscalService.commandService.closeDoc("0;");
    	hidePrintButton();
    }
    
    @UiThread
    public void hidePrintButton() {
    	tripBillPrintAllowed = false;
    	printButton.setVisibility(View.GONE);
    }
    
    @Click(R.id.triBillopenBill)
    public void openBill(View view) {
    	try {
    		// Makes sure an ASU session exists before the reopen request.
    		asuService.startSessionIfRequired();
			String res = asuService.reOpenTripBill(new java.util.Date(), bill.getTripNumber(), "0");
			Log.d(getClass().getName(), "Bill opened:" + res);
			if (res == null) {
				Toast.makeText(this, asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG).show();
		}
    }
}
