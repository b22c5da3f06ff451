/*
 * Fills the screen from the trip decoded in mainInit and starts with sales off. pickStop stores
 * the stop code in routeAdapter.selectedCode and shows the sell button. onSellTicket then sends
 * that code, ticketType() and the baggage box to the server and prints the reply. The menu items
 * open, show or close the trip's bill through asuService. A closed bill is stored in tripBillDao,
 * and openBill later reads it back for its secret. billStatus comes from the trip, is replaced by
 * openBill, and decides the blocked flag of each sale; failures are read from
 * asuService.getLastError().
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.amrm.autostation.Utility.PrintTicketOnFiscal;
import com.talvezo.amrm.autostation.adapters.RouteListAdapter;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.BillStatusStructure;
import com.talvezo.asu.autostastion.objects.structures.BuyedTicketStructure;
import com.talvezo.asu.autostastion.objects.structures.RouteStructure;
import com.talvezo.asu.autostastion.objects.structures.SeatsStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TripCompleteDescription;
import com.talvezo.asu.autostastion.objects.structures.TripDescriptionBenefit;
import com.talvezo.asu.autostastion.service.ASUService;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * Sell screen of one trip: the trip arrives as JSON in TRIP_INFO_MESSAGE. A ticket is sold on the
 * server, then printed as a fiscal check; a check the printer fails is cancelled and the ticket
 * returned.
 */
@EActivity(R.layout.sellticket)
@OptionsMenu(R.menu.sellticketmenu)
public class SellTicketActivity extends Activity implements PrintTicketOnFiscal.Screen {

	/**
	 * Key of the intent extra; its value must be the JSON of a TripCompleteDescription, since
	 * mainInit dereferences the parsed trip with no null check.
	 */
	public static String TRIP_INFO_MESSAGE = "com.talvezo.amrm.tripinfo.complete";
	/**
	 * Ticket type of a full fare, sent when no benefit is picked.
	 */
	public static String FULL_FARE = "ПВ";
	/**
	 * Tag for Log and for logger1 entries.
	 */
	private static String TAG = SellTicketActivity.class.getCanonicalName();

	/**
	 * Sent as a baggage count of 1 when checked and 0 otherwise.
	 */
	@ViewById(R.id.baggage)
	CheckBox baggage;
	@ViewById(R.id.sellTicket)
	Button sellButton;
	@ViewById(R.id.sellTicketTripArrivalTime)
	TextView tripArrivalTime;
	@ViewById(R.id.sellTicketTripDepartureTime)
	TextView tripDepartureTime;
	/**
	 * Shown in place of the sell button; enableSales and disableSales always swap the two.
	 */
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
	/**
	 * Prefix put before the picked stop's name in pickStop.
	 */
	@StringRes(R.string.destination)
	String endStation;
	/**
	 * Message of the noBT dialog, shown when the printer is unreachable or gives no document
	 * number.
	 */
	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;
	@StringRes(R.string.seatLabel)
	String seatLabel;
	@StringRes(R.string.fiscalExpeditor)
	String expeditor;
	@StringRes(R.string.ErrorTitle)
	String errorTitle;
	/**
	 * Prefix put before the trip number in the header.
	 */
	@StringRes(R.string.rejsName)
	String rejsLabel;

	/**
	 * Server calls return null or throw on failure, and the reason is then read from
	 * getLastError().
	 */
	@Bean
	ASUService asuService;
	@Bean
	Logger1 logger1;
	/**
	 * Printer link: checkFiscal refreshes btAvailable, and getNextDocumentNumber supplies the
	 * number sent with each sale.
	 */
	@Bean
	FiscalService fiscalService;
	@Bean
	SettingsClass settingsClass;

	/**
	 * Bills closed here, looked up by the "tripnum" column in openBill.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = TripBillStructure.class)
	RuntimeExceptionDao<TripBillStructure, String> tripBillDao;
	/**
	 * Gets one record per ticket whose check failed to print.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = InternalAnnulRecord.class)
	RuntimeExceptionDao<InternalAnnulRecord, String> canceledTicketsDao;
	/**
	 * Passed to PrintTicketOnFiscal for each sale.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = FiscalDataRecord.class)
	RuntimeExceptionDao<FiscalDataRecord, String> fiscalDataDao;

	@OptionsMenuItem(R.id.sellTicketOpenBillMenuItem)
	MenuItem openBillItemMenu;
	@OptionsMenuItem(R.id.sellTicketCloseBillMenuItem)
	MenuItem closeBillItemMenu;

	/**
	 * Parsed once in mainInit; every server call takes the trip number and departure from it.
	 */
	TripCompleteDescription trip;
	/**
	 * A sale sends true as its last buyTicket argument only while this equals
	 * BillStatusStructure.blockedBills.
	 */
	String billStatus;
	/**
	 * Its selectedCode is the destination code sent by onSellTicket.
	 */
	RouteListAdapter routeAdapter;
	/**
	 * Position 0 is the hint entry, so position n maps to benefit index n - 1.
	 */
	Spinner benefits;
	ProgressDialog progressDialog;

	@AfterViews
	void mainInit() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Gson returns null for a missing extra, and the next line would then fail.
		trip = new Gson().fromJson(getIntent().getStringExtra(TRIP_INFO_MESSAGE), TripCompleteDescription.class);
		billStatus = trip.getTrip_info().getBillStatus();

		setText(R.id.sellTicketRejsNom, rejsLabel + trip.getTrip().getNumber());
		setText(R.id.sellTicketRejsFrom, trip.getTrip().getStartName());
		setText(R.id.sellTicketRejsTo, trip.getTrip().getEndName());
		setText(R.id.sellTicketTripDepartureFrom, trip.getTrip().getFrom().getName());
		// Departure shows as dates and time joined by one space.
		tripDepartureTime.setText(trip.getTrip().getFrom().getDeparture().getDates() + " "
				+ trip.getTrip().getFrom().getDeparture().getTimeS());
		setText(R.id.sellTicketTripCarrier, trip.getTrip().getCarrierName());
		setText(R.id.sellTicketBus, trip.getTrip_info().getBus().getName() + " "
				+ trip.getTrip_info().getBus().getStateNumber());

		// The busy seats, e.g. "1, 2"
		List<String> seats = new ArrayList<String>();
		for (SeatsStructure seat : trip.getTrip_info().getSeats()) {
			seats.add(seat.getNumber());
		}
		setText(R.id.sellTicketSeats, TextUtils.join(", ", seats));

		// The first entry sells a full fare; the others are the trip's benefits.
		List<String> benefitNames = new ArrayList<String>();
		// This hint entry keeps spinner positions one ahead of the benefit list, which ticketType
		// undoes.
		benefitNames.add(getString(R.string.sellTicketPlgaInfoHint));
		for (TripDescriptionBenefit benefit : trip.getTrip_info().getBenefits()) {
			benefitNames.add(benefit.getName());
		}
		benefits = (Spinner) findViewById(R.id.sellTripPilga);
		ArrayAdapter<String> benefitAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, benefitNames);
		benefitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		benefits.setAdapter(benefitAdapter);

		// Stops without a price are not sold from this station, so the adapter keeps them
		// disabled.
		routeAdapter = new RouteListAdapter(this, trip.getTrip_info().getRoute());
		ListView stations = (ListView) findViewById(R.id.sellTicketStationList);
		stations.setAdapter(routeAdapter);
		stations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickStop(routeAdapter.getItem(position));
			}
		});
		// The sell button appears only once pickStop has set a destination code.
		disableSales();
	}

	/**
	 * Assumes the id belongs to a TextView in the current layout.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	void pickStop(RouteStructure stop) {
		// Redrawn so the adapter can mark the picked stop by its code.
		routeAdapter.selectedCode = stop.getCode();
		routeAdapter.notifyDataSetChanged();
		setText(R.id.sellTicketTripArrivalTo, endStation + stop.getName());
		tripArrivalTime.setText(stop.getArrivalTime());
		setText(R.id.sellTicketPrice, stop.getPrice());
		// enableSales is @UiThread, so this posts to the main thread.
		enableSales();
	}

	/**
	 * The ticket type of the picked benefit, or the full fare.
	 */
	String ticketType() {
		int position = benefits.getSelectedItemPosition();
		// Position 0, or -1 when nothing is selected, gives the full fare; position 2 gives
		// getBenefits().get(1).getTicketType().
		if (position <= 0) {
			return FULL_FARE;
		}
		return trip.getTrip_info().getBenefits().get(position - 1).getTicketType();
	}

	@Click(R.id.callCalc)
	void callCalc() {
		try {
			// Asks for any app in the calculator category; with none installed, the exception
			// message is shown instead.
			startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR));
		} catch (ActivityNotFoundException e) {
			showNotify(e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	Date tripDate() {
		// Date(long) takes the departure value as milliseconds since the epoch.
		return new Date(trip.getTrip().getFrom().getDeparture().getDate());
	}

	/**
	 * Opens a closed bill again for sale.
	 */
	@OptionsItem(R.id.sellTicketOpenBillMenuItem)
	void openBill() {
		try {
			List<TripBillStructure> closed = tripBillDao.queryForEq("tripnum", trip.getTrip().getNumber());
			// The last row returned supplies the secret; "0" is sent when no closed bill is stored
			// for this trip.
			String secret = closed.isEmpty() ? "0" : closed.get(closed.size() - 1).getSecret();
			String status = asuService.reOpenTripBill(tripDate(), trip.getTrip().getNumber(), secret);
			// A null status means the server refused, and the reason is in getLastError().
			if (status == null) {
				showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
			} else {
				// The new status decides the blocked flag of the next sale.
				billStatus = status;
				showNotify(getString(R.string.openBill) + ": " + status, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Shows the trip's bill as the server has it, without printing.
	 */
	@OptionsItem(R.id.sellTicketShowBill)
	void showBill() {
		try {
			TripBillStructure bill = asuService.getTripBill(tripDate(), trip.getTrip().getNumber());
			if (bill == null) {
				showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
				return;
			}
			// Passing false keeps printing disallowed on the bill screen.
			openTripBill(bill, false);
		} catch (Exception e) {
			showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
		}
	}

	void openTripBill(TripBillStructure bill, Boolean printAllowed) {
		// The bill travels as JSON under ExtraData, and the print permission under
		// ExtraPrintAllowed.
		Intent intent = new Intent(this, TripBillActivity_.class);
		intent.putExtra(TripBillActivity.ExtraData, new Gson().toJson(bill));
		intent.putExtra(TripBillActivity.ExtraPrintAllowed, printAllowed);
		startActivity(intent);
	}

	@OptionsItem(R.id.sellTicketCloseBillMenuItem)
	void closeBill() {
		// Only the OK button runs the closure; Cancel has no listener and just dismisses the
		// dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.closeBill)
				.setMessage(R.string.confirmOperation)
				.setPositiveButton(R.string.okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callTripClosure();
					}
				})
				.setNegativeButton(R.string.cancelText, null)
				.show();
	}

	/**
	 * Closes the trip's bill on the server, keeps it in TripBills and shows it ready to print.
	 */
	@Background
	void callTripClosure() {
		// Posted to the UI thread; each path below closes it before any message.
		showProgress(getString(R.string.closeBill));
		try {
			TripBillStructure bill = asuService.closeTripBill(tripDate(), trip.getTrip().getNumber());
			closeProgress();
			if (bill == null) {
				showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
				return;
			}
			// The JSON is made before billclosed is set, so it holds the bill as the server
			// returned it.
			bill.json = new Gson().toJson(bill);
			bill.billclosed = true;
			// Replaces any stored row with the same id; openBill reads these rows by trip number.
			tripBillDao.createOrUpdate(bill);
			// The sell button hides until pickStop shows it again.
			disableSales();
			// Passing true lets the bill screen print the closed bill.
			openTripBill(bill, true);
		} catch (Exception e) {
			closeProgress();
			showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
		}
	}

	@UiThread
	void enableSales() {
		sellButton.setVisibility(View.VISIBLE);
		sellTicketButtonReplacementText.setVisibility(View.GONE);
	}

	@UiThread
	void disableSales() {
		sellButton.setVisibility(View.GONE);
		sellTicketButtonReplacementText.setVisibility(View.VISIBLE);
	}

	/**
	 * Baggage is asked per ticket, so it is switched off after each sale.
	 */
	@UiThread
	void disableBaggage() {
		baggage.setChecked(false);
	}

	@UiThread
	void noBT() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(errorTitle);
		builder.setCancelable(false);
		builder.setMessage(noBtErrorMessage);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	@UiThread
	public void closeProgress() {
		// The check makes repeated calls harmless.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@UiThread
	public void showNotify(String title, int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Увага !");
		builder.setMessage(title);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

	@UiThread
	public void showProgress(String title) {
		progressDialog.setMessage(title);
		// An already showing dialog only gets its text changed, so the sale can switch from
		// selling to printing without reopening it.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Sells one ticket to the picked stop: the printer is checked, the server sells it with the
	 * next document number, then the check is printed. A check the printer fails is cancelled,
	 * and the ticket returned on the server and kept to be printed as cancelled.
	 */
	@Background(serial = "check")
	public void onSellTicket(View view) {
		// Refreshes btAvailable before it is read.
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		String documentNum = fiscalService.getNextDocumentNumber();
		// Document number "0" is treated as an unreachable printer.
		if (documentNum.equals("0")) {
			noBT();
			return;
		}
		showProgress("Продаю квиток");
		TicketBuyReplayStructure responce;
		try {
			// The blocked flag uses constant.equals, so a null billStatus sends false.
			responce = asuService.buyTicket(trip.getTrip().getNumber(),
					trip.getTrip().getFrom().getDeparture().getDates(), trip.getTrip().getFrom().getCode(),
					routeAdapter.selectedCode, ticketType(), documentNum, baggage.isChecked() ? 1 : 0,
					BillStatusStructure.blockedBills.equals(billStatus));
		} catch (Exception e) {
			// A thrown error is handled like a null reply, with the reason taken from
			// getLastError().
			responce = null;
		}
		if (responce == null) {
			closeProgress();
			showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
			return;
		}
		showProgress("Друкую квиток");
		// On a failed print, each ticket in the reply is returned on the server and recorded
		// locally.
		if (!new PrintTicketOnFiscal(this, fiscalService, logger1, fiscalDataDao)
				.printCheck(responce, asuService.getEmployee_code(), this)) {
			for (BuyedTicketStructure ticket : responce.getTicket()) {
				try {
					asuService.returnTicket(ticket.getOuterNumber(), ticket.getInnerNumber());
				} catch (Exception e) {
					// A failed return is only logged; the cancel record below is still created.
					Log.e(TAG, "Can`t return ticket " + ticket.getInnerNumber());
				}
				canceledTicketsDao.create(new InternalAnnulRecord().setValuesFromTicket(ticket,
						responce.getTrip(), responce.getTo(), responce.getFrom(), asuService.getEmployee_code()));
			}
			return;
		}
		closeProgress();
		disableBaggage();
		// Reads the first ticket, so a successful reply is expected to hold at least one.
		logger1.log(TAG, "Ticket sold: " + responce.getTicket().get(0).getInnerNumber());
	}
}
