/*
 * Main screen that lists trips between the service's current station and a chosen destination, and
 * leads from each trip to a ticket-sale, trip-info or trip-bill screen. Service calls run in
 * @Background methods, which usually start a session first. Their results go back to @UiThread
 * methods through the fields tripList, selectedStation, currentServer and voucherNumber, or
 * through toasts showing the service's last error. Server profiles come from an ORMLite table
 * shown in a spinner. Choosing a profile, or a new departure station, switches the service to that
 * record. Vouchers are typed or scanned, then checked and opened in their own screen.
 */
package com.talvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talvezo.amrm.autostation.AmrmSharedSettings_;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.Logger1;
import com.talvezo.amrm.autostation.PointList2_;
import com.talvezo.amrm.autostation.SellTicketActivity;
import com.talvezo.amrm.autostation.SellTicketActivity_;
import com.talvezo.amrm.autostation.SettingsClass;
import com.talvezo.amrm.autostation.TrinInfo;
import com.talvezo.amrm.autostation.TripBillActivity;
import com.talvezo.amrm.autostation.TripBillActivity_;
import com.talvezo.amrm.autostation.VouchherActivity_;
import com.talvezo.amrm.autostation.adapters.PointListFilterableAdapter;
import com.talvezo.amrm.autostation.adapters.ServerListAdapter;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.amrm.autostation.dialogs.ServerDialog_;
import com.talvezo.asu.autostastion.objects.replays.TripDescriptionReplay;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.objects.structures.TripCompleteDescription;
import com.talvezo.asu.autostastion.objects.structures.TripListStructure;
import com.talvezo.asu.autostastion.objects.structures.TripStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.main)
@OptionsMenu(R.menu.mainmenu)
public class MainActivity extends Activity {

	/**
	 * Log tag used for the battery and trip-row debug lines.
	 */
	static private String TAG = "com.talvezo.MainActivity";
	/**
	 * Holds the list window as minute counts (beginShift, endShift) and the row limit
	 * (listRangeCount), read by getTripList, defineRanges and updateRangeButton.
	 */
	@Pref
	AmrmSharedSettings_ preferences;
	@OrmLiteDao(helper = DatabaseHelper.class, model = PointRecord.class)
	RuntimeExceptionDao<PointRecord, String> pointDb;

	/**
	 * Used to persist the edited current server record and to delete the selected one.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = ServerRecord.class)
	RuntimeExceptionDao<ServerRecord, Integer> serverDao;
	/**
	 * Spinner position applied by selectProfile. When it is null the spinner keeps its default
	 * selection.
	 */
	@Extra("selectedProfile")
	Integer startProfileForSpinner;
	/**
	 * Not read or written anywhere in this class.
	 */
	private  Intent commService; 
	@Bean
	ASUService asuService;
	@Bean
	FiscalService fiscalService;
	@Bean
	SettingsClass settingsClass;
	@Bean
	PointListFilterableAdapter pointListAdapter;
	@Bean
	ServerListAdapter serverListAdapter;
	@Bean
	DatabaseHelper db;
	
	@Bean
	Logger1 logger1;
	@ViewById(R.id.loadingProgressBar)
	ProgressBar loadingProgressBar;

	ProgressDialog loadingDialog;

	@ViewById
	DatePicker fromDatePicker;

	@ViewById(R.id.mainRangeButton)
	Button rangeButton;
	@ViewById(R.id.leavingStationBtn)
	Button leavingStationBtn;

	@ViewById(R.id.seekPoints)
	AutoCompleteTextView seekPoint;

	@ViewById(R.id.mainTripList)
	LinearLayout tripListLinearLayout;

	@ViewById(R.id.batteryStatus)
	ProgressBar progressBar;
	/**
	 * Each spinner row view carries its ServerRecord as the view tag, which the selection listener
	 * and removeServerStation read back.
	 */
	@ViewById(R.id.serverSelect)
	Spinner serverSelect;
	SharedPreferences settings;
	/**
	 * Destination station code passed to the trip list request. It is set from the autocomplete or
	 * the point picker, and cleared to an empty string by clearSelectedStation.
	 */
	String selectedStation;
	/**
	 * Written by the background callTripList and read by drawTripList on the UI thread. A null
	 * value makes drawTripList show the last service error.
	 */
	TripListStructure tripList;
	ProgressDialog progressDialog;
	/**
	 * Intent extra key under which showTripInfo passes the trip description as JSON.
	 */
	public static String TripInfoMessage = "com.talvezo.amrm.tripinfo.message1";

	/**
	 * Request codes that let onActivityResult tell the destination picker from the departure
	 * picker. Both launch the same PointList2_ screen.
	 */
	private final int ACTIVITY_RESULT_FOR_DESTINATION_STATION = 1;
	private final int ACTIVITY_RESULT_FOR_SOURCE_STATION = 2;
	/**
	 * Chooses the trip-bill path over the ticket-sale path in openTripBg. It starts false and is
	 * not changed in this class.
	 */
	private Boolean managerModeEnabled = false;
	/**
	 * The server profile the service is switched to. The spinner replaces it with the tapped row's
	 * record, and setNewSourceStation edits and saves it.
	 */
	private ServerRecord currentServer = new ServerRecord();
	/**
	 * Shared between the voucher dialog, the scanner result and callCheckVoucher, which reads it
	 * on a background thread.
	 */
	String voucherNumber = "";
	/**
	 * Constant true, so onCreate always turns on developer mode in settingsClass.
	 */
	private static final boolean DEVELOPER_MODE = true;

	@AfterInject
	@Background(delay = 100, serial = "init")
	public void initSystems() {

	}

	/**
	 * Runs off the UI thread. A failed switch shows its error, and a switch that ends with no
	 * session shows the service's last error.
	 */
	@Background
	void switchSeverToAnother() {
		try {
			// If the switch throws, the catch returns early, so the leaving-station button keeps
			// its old text.
			asuService.switchServer(currentServer);
			updateStartStation();
		} catch (Exception e) {
			e.printStackTrace();
			showNotify("Error:" + e.getMessage(), Toast.LENGTH_LONG);
			return;
		}
		// Reached only when the switch did not throw.
		if (!asuService.getSessionInProgress()) {
			showNotify(
					"Error:" + asuService.getLastError().getLocalizedMessage(this),
					Toast.LENGTH_LONG);
		}
	}

	@AfterExtras
	@UiThread
	public void selectProfile() {

		// Runs once after extras, when the spinner may not be bound yet, and again from updateUI
		// once it is. Without the extra the spinner keeps its first profile.
		if (serverSelect != null && startProfileForSpinner != null)
			serverSelect.setSelection(startProfileForSpinner);
	}

	@Click(R.id.batteryStatus)
	@UiThread
	public void callPrinterStatus() {

		// The battery level is read only when the fiscal service reports Bluetooth available.
		// Otherwise the bar keeps its previous value.
		if (fiscalService.btAvailable) {
			Log.d(TAG, "Updating battery status");
			progressBar.setProgress(fiscalService.getLastBatteryStatus());
		}

	}

	@UiThread
	public void updateStartStation() {
		// Builds the button text as the leavingStation resource, then the station name, a colon
		// and the station code.
		String text1 = getResources().getString(R.string.leavingStation);
		leavingStationBtn.setText(text1.concat(asuService.getStationName())
				.concat(":").concat(asuService.getStationCode()));
	}

	@Click(R.id.leavingStationBtn)
	public void leavingStationBtn() {
		try {
			// A failed session start only shows a toast. The departure picker still opens, and its
			// result arrives in onActivityResult under ACTIVITY_RESULT_FOR_SOURCE_STATION.
			asuService.startSessionIfRequired();
		} catch (Exception e) {
			showNotify(asuService.getLastError().getLocalizedMessage(this),
					Toast.LENGTH_LONG);
		}
		PointList2_.intent(this).startForResult(ACTIVITY_RESULT_FOR_SOURCE_STATION);
	}

	/**
	 * Runs once the views are bound. It sets up the widgets in order and ends with selectProfile,
	 * which can only set the spinner once it exists.
	 */
	@AfterViews
	public void updateUI() {

		updateRangeButton();
		// One dialog instance is reused for both the trip-list and the open-trip loading messages.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		callPrinterStatus();
		serverSelect.setAdapter(serverListAdapter);
		serverSelect
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The view can be null for a selection made without a row view. Such
						// events and rows without a ServerRecord tag are ignored.
						if (view != null) {
							if (view.getTag() instanceof ServerRecord) {
								// The tagged record object itself becomes currentServer. Copying
								// the service's current login and password into it lets the switch
								// reuse the credentials already in use.
								currentServer = (ServerRecord) view.getTag();
								currentServer.login = asuService.getLogin();
								currentServer.password = asuService.getPassword();
								switchSeverToAnother();
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		seekPoint.setAdapter(pointListAdapter);
		seekPoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the chosen station name as the hint and clears the typed text so the hint
				// is visible. The station code is kept for the trip request that follows right
				// away.
				seekPoint.setHint(pointListAdapter.getItem(position).name);
				selectedStation = pointListAdapter.getItem(position).code;
				seekPoint.setText("");
				getTripList();
				try {

					// Hides the soft keyboard. If no view has focus, getCurrentFocus returns null
					// and the resulting exception is only printed.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		selectProfile();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Main-thread disk and network access is only logged. A leaked SQLite object kills the
		// process because of penaltyDeath.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());

		StrictMode
				.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());

		// Developer mode is set before super.onCreate.
		if (DEVELOPER_MODE) {
			settingsClass.setDEVELOPER_MODE(true);
		}
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);

	}

	@OptionsItem(R.id.mainMenuMoneyInputOutput)
	void callMoneyInputOutpu() {
		// Opens the operation list in money in/out mode. The menu item below opens the same screen
		// with the flag set to true.
		OperationListActivity_.intent(this)
				.variousOperationMode(false).start();
	}


	@OptionsItem(R.id.mainMenuVariousOperations)
	void callVariousOperatios() {
		OperationListActivity_.intent(this).variousOperationMode(true).start();
	}

	@OptionsItem(R.id.mainMenuVoucher)
	void callVoucherProcessing() {
		
		// Voucher dialog with a numeric field. OK checks the typed number, and Scan opens the
		// barcode scanner, whose result comes back through onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Введіть код ваучеру");

		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
	    builder.setView(input);

	    builder.setNegativeButton(R.string.cancelText, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	        }
	    });

	    builder.setPositiveButton(R.string.okText, new DialogInterface.OnClickListener() { 
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            // get input
	        	voucherNumber = input.getText().toString();
	            callCheckVoucher();
	        }
	    });

	    builder.setNeutralButton(R.string.scanText, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            callBeginScann();
	        }
	    });
	    builder.show();		
	}
	//Launch barcode scanner
	@UiThread
	public void callBeginScann(){
		// Limits the scan to product barcode formats. The scanned text comes back through
		// onActivityResult.
		final IntentIntegrator scanner = new IntentIntegrator(this);
		scanner.initiateScan(IntentIntegrator.PRODUCT_CODE_TYPES);
	}

	// This method invokes voucher validation and opens the voucher activity. Exceptions are only written to the log
	@Background
	public void callCheckVoucher(){
		 try {
			// A null or empty number, such as an empty OK in the dialog, stops here with a toast
			// and sends no request.
			if (voucherNumber == null || voucherNumber.isEmpty()) {
				showNotify("No Voucher Number", Toast.LENGTH_LONG);
				return;
			}
			// Request voucher information by voucher number
			TicketBuyReplayStructure replay = asuService.requestVoucher( voucherNumber, "", false);
			// A null reply means the service could not resolve the voucher, so its last error is
			// shown instead of opening the screen.
			if (replay == null) {
				showNotify(asuService.getLastError().getLocalizedMessage(this),	Toast.LENGTH_LONG);
			} else {
				//Open voucher information activity with filled data from replay
				VouchherActivity_.intent(this).voucherReplay(replay).start();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		
		super.onStop();

	}



	/**
	 * Same flow as leavingStationBtn, but on a background thread and for the destination. A failed
	 * session start still opens the picker.
	 */
	@Background
	public void selectPoint(View view) {
		try {
			asuService.startSessionIfRequired();
		} catch (Exception e) {
			showNotify(asuService.getLastError().getLocalizedMessage(this),
					Toast.LENGTH_LONG);
		}
		PointList2_.intent(this).startForResult(
				ACTIVITY_RESULT_FOR_DESTINATION_STATION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//parse scanned code as voucher number
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			voucherNumber = scanResult.getContents();
			if (scanResult.getContents() != null && !scanResult.getContents().isEmpty()) {
				callCheckVoucher();
			}			
		}
		// Get destination station
		if (requestCode == ACTIVITY_RESULT_FOR_DESTINATION_STATION
				&& resultCode == Activity.RESULT_OK) {
			// The picker returns the station code in "result" and its display name in
			// "resultName". Only the code is used for the trip request.
			String result = data.getStringExtra("result");
			selectedStation = result;
			seekPoint.setHint(data.getStringExtra("resultName"));
		}
		// get source Station
		if (requestCode == ACTIVITY_RESULT_FOR_SOURCE_STATION
				&& resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("result");
			// A new departure station is handled in the background because it writes to the
			// database and switches the server.
			setNewSourceStation(result);
		}
	}

	@Background
	// Функция выбора станции отправки
	public void setNewSourceStation(String station) {
		// The station becomes the profile's default departure and is saved before the switch, so
		// the switch and later loads of this profile use it.
		currentServer.defaultFromStation = station;
		serverDao.update(currentServer);

		switchSeverToAnother();
	}

	@UiThread
	public void openTrip(View view) {
		// The dialog is shown on the UI thread first. Every path in openTripBg that reaches the
		// service dismisses it through closeProgress.
		loadingDialog.setMessage("Завантажую інформацію про рейс");
		loadingDialog.show();
		openTripBg(view);
	}

	@UiThread
	void closeProgress() {
		loadingDialog.dismiss();
	}

	@Background
	public void openTripBg(View view) {
		// The buy button in each trip row is tagged with its TripStructure by drawTripList. Any
		// other view, or a view without that tag, does nothing and leaves the dialog open.
		if (view instanceof Button) {
			Button currentButton = (Button) view;
			Object buttonObject = currentButton.getTag();
			if (buttonObject instanceof TripStructure) {
				TripStructure trip = (TripStructure) buttonObject;
				try {
					asuService.startSessionIfRequired();
					if (managerModeEnabled) {
						TripBillStructure tripBill = null;
						Boolean enablePrintBill = false;
						// An empty bill status closes the trip bill now and allows printing.
						// Status "РО" fetches the existing bill without printing. Any other status
						// leaves tripBill null and shows the "unavailable" toast.
						if (trip.getBillStatus().isEmpty()) {
							tripBill = asuService.closeTripBill(new Date(), trip.getNumber());
							enablePrintBill = true;
						} else if (trip.getBillStatus().equals("РО")) {
							tripBill = asuService.getTripBill(new Date(),	trip.getNumber());
						}
						if (tripBill != null) {
							Intent bill = new Intent(this,TripBillActivity_.class);
							// The bill and, below, the trip description are passed as Gson JSON
							// strings, so the target activities must parse the same structure
							// types.
							bill.putExtra(TripBillActivity.ExtraData,new Gson().toJson(tripBill));
							bill.putExtra(	TripBillActivity.ExtraPrintAllowed, enablePrintBill);
							closeProgress();
							startActivity(bill);
						} else {
							showNotify("Відомість недоступна ! Спробуйте оновити список",Toast.LENGTH_LONG);
						}
						closeProgress();
					} else {
						Intent sellTicket = new Intent(this,SellTicketActivity_.class);
						// The description is looked up by trip number, departure date and
						// departure station code. The sale screen gets the trip and its
						// description together as one TripCompleteDescription.
						TripDescriptionReplay.TripDescription tripDescription = asuService.getTripDescription(
								trip.getNumber(), new Date(trip.getFrom().getDeparture().getDate()),trip.getFrom().getCode());
						if (tripDescription == null) {
							closeProgress();
							showNotify("Інформація відсутня !", Toast.LENGTH_LONG);

						} else {
							TripCompleteDescription tripDes = new TripCompleteDescription();
							tripDes.setTrip(trip);
							tripDes.setTrip_info(tripDescription);
							sellTicket.putExtra(SellTicketActivity.TRIP_INFO_MESSAGE,new Gson().toJson(tripDes));
							closeProgress();
							startActivity(sellTicket);
						}
					}
				} catch (Exception e) {
					// Any service failure, including a failed session start, closes the dialog and
					// shows the service's last error, not the exception's own message.
					closeProgress();
					showNotify(asuService.getLastError().getLocalizedMessage(this),Toast.LENGTH_LONG);
				}
			}
		}
	}

	@Background
	public void showTripInfo(View view) {
		// Reached from the row's info button, tagged with the same trip as the buy button.
		// Non-button views and untagged buttons fall through to the final "Info absent" toast.
		if (view instanceof Button) {
			Button currentButton = (Button) view;
			Object buttonObject = currentButton.getTag();
			if (buttonObject instanceof TripStructure) {
				TripStructure trip = (TripStructure) buttonObject;
				Intent intent = new Intent(this, TrinInfo.class);
				TripDescriptionReplay.TripDescription tripDescription;
				try {
					asuService.startSessionIfRequired();
					tripDescription = asuService.getTripDescription(trip.getNumber(),
											new Date(trip.getFrom().getDeparture().getDate()),trip.getFrom().getCode());
				} catch (Exception e) {
					showNotify(asuService.getLastError().getLocalizedMessage(this),Toast.LENGTH_LONG);
					return;
				}
				if (tripDescription == null) {
					showNotify("Info absent", Toast.LENGTH_LONG);
					return;
				}

				intent.putExtra(TripInfoMessage,new Gson().toJson(tripDescription));
				startActivity(intent);
				return;
			}
		}
		// Reached only when the clicked view is not a tagged trip button. The tagged path returns
		// before it.
		showNotify("Info absent", Toast.LENGTH_LONG);
	}

	@Background
	void updateProgressDialog() {
	}
	
	@Background
	public void callTripList(Date begin, Date end, Integer limit,
			String from, String to, String monitorContent) {
		// The list is kept in a field so drawTripList can read it on the UI thread. On failure
		// the loading dialog is closed, the error toast is shown and drawTripList is not called.
		try {
			// The session is started inside the try, so a failed session start takes the same
			// error path as a failed list request.
			asuService.startSessionIfRequired();
			this.tripList = asuService.getTripList(begin, end, limit, from, to, monitorContent);
		} catch (Exception e) {
        closeProgress();
        showNotify(asuService.getLastError().getLocalizedMessage(this),Toast.LENGTH_LONG);
        return;
		} 
 
		// Called only on success. It dismisses the loading dialog that getTripList opened.
		drawTripList();

	}

	public void getTripListButtonAction(View view) {
		getTripList();
	}

	@UiThread
	public void getTripList() {
		// The preferences keep times as minutes, which are split into hours and minutes. For
		// example, 90 gives bHour 1 and bMin 30.
		int bHour = preferences.beginShift().get() / 60;
		int bMin = preferences.beginShift().get() - (bHour * 60);
		int eHour = preferences.endShift().get() / 60;
		int eMin = preferences.endShift().get() - (eHour * 60);
		int counterLimit = preferences.listRangeCount().get();
		loadingDialog.setMessage("Завантажую рейси з серверу");
		loadingDialog.show();
		DatePicker datePicker = (DatePicker) findViewById(R.id.fromDatePicker);
		tripListLinearLayout.removeAllViews();

		Date begin, end;
		// By default the window is relative to now. With beginShift 90 and endShift 240 at 10:00,
		// begin is 08:30 and end is 14:00 today.
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.HOUR, -bHour);
		cal.add(Calendar.MINUTE, -bMin);

		begin = cal.getTime();
		cal = Calendar.getInstance(TimeZone.getDefault());
		cal.add(Calendar.HOUR, eHour);
		cal.add(Calendar.MINUTE, eMin);
		end = cal.getTime();

		// Если в календаре выбран другой день, берутся сутки выбранного дня
		Calendar today = Calendar.getInstance(TimeZone.getDefault());
		// If the date picker shows any other day, the window becomes that whole day, from 00:00 to
		// 23:59. Calendar and DatePicker both count months from zero, so the comparison lines up.
		if (today.get(Calendar.DAY_OF_MONTH) != datePicker.getDayOfMonth()

		|| today.get(Calendar.MONTH) != datePicker.getMonth()
				|| today.get(Calendar.YEAR) != datePicker.getYear()) {
			// Reuses the end calendar. set() replaces date, hour and minute, while seconds and
			// milliseconds keep the current clock's values.
			cal.set(datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), 0, 0);
			begin = cal.getTime();
			cal.set(datePicker.getYear(), datePicker.getMonth(),
					datePicker.getDayOfMonth(), 23, 59);
			end = cal.getTime();
		}

		String monitorContent = "*";
		// Departure is always the service's current station code. The destination is whatever is
		// in selectedStation at the time of the call.
		callTripList(begin, end, counterLimit, asuService.getStationCode(),
				selectedStation, monitorContent);
	}

	@UiThread
	public void drawTripList() {

		// Rows are appended to the list container. getTripList cleared it before the request, so
		// repeated loads do not pile up rows.
		if (tripList != null) {

			// This button gets a click listener but is not added to the layout here.
			Button loadPrev = new Button(this);
			loadPrev.setText(R.string.loadPreviousTrips);
			loadPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Calendar cal = Calendar.getInstance(TimeZone.getDefault());

				}
			});

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (TripStructure trip : tripList.getTrip()) {
				String labelText = trip.getStartName() + " - "
						+ trip.getEndName();
				
				// Formats the departure time as 24-hour HH:mm in the device's default time zone.
				String departureTime = new SimpleDateFormat("HH:mm").format(trip.getFrom().getDeparture().getTime() ); 
				
				// Joins label and value pairs for price, free seats, trip number and departure
				// time. The resource strings serve as the colon and the separator between pairs.
				String detailText = getResources().getString(
						R.string.price_label)
						+ getResources().getString(R.string.semicolon)
						+ trip.getPrice()
						+ getResources().getString(R.string.separator)
						+ getResources().getString(R.string.freeTicketLabel)
						+ getResources().getString(R.string.semicolon)
						+ trip.getFreeSeats()
						+ getResources().getString(R.string.separator)
						+ getResources().getString(R.string.tripNumber)
						+ getResources().getString(R.string.semicolon)
						+ trip.getNumber()
						+ getResources().getString(R.string.separator)
						+ getResources().getString(R.string.departure)
						+ getResources().getString(R.string.semicolon)
						+departureTime;
				View listItem = layoutInflater.inflate(R.layout.tripentry,null, true);

				TextView label = (TextView) listItem.findViewById(R.id.trip_routeLabel);
				label.setText(labelText);
				
				TextView billLabel = (TextView) listItem.findViewById(R.id.tripBillStatusText);
				billLabel.setText(trip.getBillStatus());
				
				TextView details = (TextView) listItem.findViewById(R.id.trip_routeDetail);
				details.setText(detailText);

				// The buy button and the info button both carry the trip as their tag, which
				// openTripBg and showTripInfo read back on click.
				Button info = (Button) listItem.findViewById(R.id.tripBuyButton);
				info.setTag(trip);
				listItem.findViewById(R.id.tripInfoButton).setTag(trip);
				Log.d(TAG, "Label: " + label.getText().toString());
				Log.d(TAG, "Detail: " + details.getText().toString());

				tripListLinearLayout.addView(listItem);
			}
		} else {
			showNotify(asuService.getLastError().getLocalizedMessage(this),
					Toast.LENGTH_LONG);
		}
		// Runs on success and on failure, closing the dialog opened by getTripList.
		loadingDialog.dismiss();
	}

	public void onAdditional(View view) {
		Additional_.intent(this).start();
	}

	public void addServerStation(View view) {
		/* open dialog for adding a server */
		Intent intentServerDialog = new Intent(this, ServerDialog_.class);
		// Request code 100 matches neither station branch in onActivityResult, so the dialog's
		// result is not read here. The adapter is notified right after launch.
		startActivityForResult(intentServerDialog, 100);
		notifyServerList();
	}

	@Background
	public void removeServerStation(View view) {
		// The row to delete is found through the selected view's tag. Without a ServerRecord tag,
		// a toast is shown and nothing is deleted.
		if (serverSelect.getSelectedView().getTag() instanceof ServerRecord) {
			serverDao.delete((ServerRecord) serverSelect.getSelectedView()
					.getTag());
			notifyServerList();
		} else {
			showNotify("Can`t delete", Toast.LENGTH_LONG);
		}
	}

	@UiThread
	void notifyServerList() {
		serverListAdapter.notifyDataSetChanged();
	}

	@UiThread
	void showNotify(String message, int Duration) {
		// Uses the application context, so the toast does not depend on this activity still being
		// shown.
		Context context = getApplicationContext();
		Toast toast = Toast.makeText(context, message, Duration);
		toast.show();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (hasFocus) {

			// Refreshes the battery bar each time the window regains focus, for example after
			// returning from another screen.
			callPrinterStatus();

		}
		super.onWindowFocusChanged(hasFocus);
	}


	@Click(R.id.mainRangeButton)
	public void defineRanges(View v) {
		// Starts the dialog's pickers from the saved minute counts, split the same way as in
		// getTripList.
		int bHour = preferences.beginShift().get() / 60;
		int bMin = preferences.beginShift().get() - (bHour * 60);
		int eHour = preferences.endShift().get() / 60;
		int eMin = preferences.endShift().get() - (eHour * 60);
		int counter = preferences.listRangeCount().get();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.requestRangeText);
		builder.setTitle(R.string.requestRangeTitle);

		LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

		final TimePicker beginShift = new TimePicker(this);
		beginShift.setIs24HourView(true);
		beginShift.setCurrentHour(bHour);
		beginShift.setCurrentMinute(bMin);
		
		final TimePicker endShift = new TimePicker(this);
		endShift.setIs24HourView(true); 	
		endShift.setCurrentHour(eHour);
		endShift.setCurrentMinute(eMin);
	
		final TextView textBefore =  new TextView(this);
		textBefore.setText(getString(R.string.preferenceSellTicketBeginText));
		final TextView textAfter =  new TextView(this);
		textAfter.setText(getString(R.string.preferencesSellTicketEndDescription));

		final TextView textCounter = new TextView(this);
		final TextView textCounterProgress = new TextView(this);
		textCounter.setText(getString(R.string.preferencesSellTicketCounterDescription));
		
		final SeekBar countSeeker = new SeekBar(this);

		// The row limit can be chosen from 0 to 200.
		countSeeker.setMax(200);
		countSeeker.setProgress(counter);
		countSeeker
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// The number label is updated only when the bar's progress changes.
						textCounterProgress
								.setText(String.valueOf(progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});

		layout.addView(textBefore);
		layout.addView(beginShift);
		layout.addView(textAfter);
		layout.addView(endShift);
		layout.addView(textCounter);
		layout.addView(countSeeker);
		layout.addView(textCounterProgress);

		builder.setView(layout);
		builder.setPositiveButton(R.string.okText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Saves both pickers back as minutes since midnight. For example, 1:30 is
						// stored as 90. Then the button text is refreshed and the trip list
						// reloaded with the new window.
						preferences.edit().beginShift()
								.put(beginShift.getCurrentHour() * 60 + beginShift.getCurrentMinute())
								.endShift()
								.put(endShift.getCurrentHour() * 60 + endShift.getCurrentMinute())
								.listRangeCount()
								.put(countSeeker.getProgress()).apply();
						updateRangeButton();
						getTripList();
					}
				});
		builder.setNegativeButton(R.string.cancelText, null);
		builder.show();
	}

	@UiThread
	public void updateRangeButton() {
		int bHour = preferences.beginShift().get() / 60;
		int bMin = preferences.beginShift().get() - (bHour * 60);
		int eHour = preferences.endShift().get() / 60;
		int eMin = preferences.endShift().get() - (eHour * 60);
		int counter = preferences.listRangeCount().get();
		String text;
		// Example: beginShift 90, endShift 240 and a count of 20 give "-01:30  +04:00  K:20".
		text = String.format("-%02d:%02d  +%02d:%02d  K:%d", bHour, bMin, eHour, eMin, counter);
		rangeButton.setText(text);
	}
	@Click (R.id.clearStationButton)
	public void clearSelectedStation(){
		// The empty code is what later trip requests send as the destination until a new station
		// is picked.
		selectedStation ="";
	    seekPoint.setHint(R.string.seekPointHint);		
	}

}
