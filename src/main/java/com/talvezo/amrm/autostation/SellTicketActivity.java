package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Sell screen of one trip: the trip arrives as JSON in TRIP_INFO_MESSAGE.
 */
@EActivity(R.layout.sellticket)
@OptionsMenu(R.menu.sellticketmenu)
public class SellTicketActivity extends Activity {

	public static String TRIP_INFO_MESSAGE = "com.talvezo.amrm.tripinfo.complete";

	@ViewById(R.id.baggage)
	CheckBox baggage;
	@ViewById(R.id.sellTicket)
	Button sellButton;
	@ViewById(R.id.sellTicketTripArrivalTime)
	TextView tripArrivalTime;
	@ViewById(R.id.sellTicketTripDepartureTime)
	TextView tripDepartureTime;
	@ViewById(R.id.sellTicketButtonReplacementText)
	TextView sellTicketButtonReplacementText;

	@StringRes(R.string.strahSumma)
	String strahSumma;
	@StringRes(R.string.strahVid1)
	String strahVid1;
	@StringRes(R.string.strahVid2)
	String strahVid2;
	@StringRes(R.string.strahVid3)
	String strahVid3;
	@StringRes(R.string.destination)
	String endStation;
	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;
	@StringRes(R.string.seatLabel)
	String seatLabel;
	@StringRes(R.string.fiscalExpeditor)
	String expeditor;
	@StringRes(R.string.ErrorTitle)
	String errorTitle;
	@StringRes(R.string.rejsName)
	String rejsLabel;

	@Bean
	ASUService asuService;
	@Bean
	Logger1 logger1;
	@Bean
	FiscalService fiscalService;
	@Bean
	SettingsClass settingsClass;

	@OrmLiteDao(helper = DatabaseHelper.class, model = TripBillStructure.class)
	RuntimeExceptionDao<TripBillStructure, String> tripBillDao;
	@OrmLiteDao(helper = DatabaseHelper.class, model = InternalAnnulRecord.class)
	RuntimeExceptionDao<InternalAnnulRecord, String> canceledTicketsDao;
	@OrmLiteDao(helper = DatabaseHelper.class, model = FiscalDataRecord.class)
	RuntimeExceptionDao<FiscalDataRecord, String> fiscalDataDao;

	@OptionsMenuItem(R.id.sellTicketOpenBillMenuItem)
	MenuItem openBillItemMenu;
	@OptionsMenuItem(R.id.sellTicketCloseBillMenuItem)
	MenuItem closeBillItemMenu;

	@AfterViews
	void mainInit() {
	}

	@Click(R.id.callCalc)
	void callCalc() {
	}

	@OptionsItem(R.id.sellTicketOpenBillMenuItem)
	void openBill() {
	}

	@OptionsItem(R.id.sellTicketShowBill)
	void showBill() {
	}

	@OptionsItem(R.id.sellTicketCloseBillMenuItem)
	void closeBill() {
	}

	@UiThread
	void enableSales() {
	}

	@UiThread
	void disableSales() {
	}

	@UiThread
	void disableBaggage() {
	}

	@UiThread
	void noBT() {
	}

	@UiThread
	void closeProgress() {
	}

	@UiThread
	void showNotify(String title, int type) {
	}

	@UiThread
	void showProgress(String title) {
	}

	@Background(serial = "check")
	public void onSellTicket(View view) {
	}

	@Background
	void callTripClosure() {
	}
}
