/*
 * Hosts a screen of printer tasks: X and Z reports, reprinting the last document, a periodic
 * report over a picked date range, printing of cancelled tickets, and links to the balance
 * comparison and printer command screens. Each printer action runs off the UI thread. It first
 * calls fiscalService.checkFiscal() and reads btAvailable, and if no printer link is available it
 * shows the noBT dialog and stops. Results come back through noBT, showNotify and showDetails,
 * which run on the UI thread. The two services and the cancelled-ticket DAO are shared state that
 * is filled in before any click handler can run.
 */
package com.talvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.PrinterCommands_;
import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.service.ASUService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Printer reports and system tasks, opened from the main screen.
 */
@EActivity(R.layout.systemtasks)
public class Additional extends Activity {

	/**
	 * Supplies the printer link state (checkFiscal, btAvailable), the printer balance and the
	 * commandService that sends every printer command used here.
	 */
	@Bean
	FiscalService fiscalService;

	/**
	 * Server side: it receives the report type with the printer balance and holds the last error
	 * that is shown to the user.
	 */
	@Bean
	ASUService asuService;

	/**
	 * Cancelled-ticket rows keyed by String. printCanceledDocs reads the rows whose printed column
	 * is false and writes each one back after it prints.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = InternalAnnulRecord.class)
	RuntimeExceptionDao<InternalAnnulRecord, String> canceledTicketsDao;

	@ViewById(R.id.systemTasksDetails)
	LinearLayout detailLayout;

	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;
	@StringRes(R.string.ErrorTitle)
	String errorTitle;

	/**
	 * The dialog is not cancelable, so back or an outside touch will not close it. The user must
	 * press Ok, which only dismisses it.
	 */
	@UiThread
	public void noBT() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(errorTitle);
		builder.setCancelable(false);
		builder.setMessage(noBtErrorMessage);
		builder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	@UiThread
	void showNotify(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces the panel's contents instead of appending: old lines are removed first, so an empty
	 * list leaves the panel blank.
	 */
	@UiThread
	void showDetails(List<String> lines) {
		detailLayout.removeAllViews();
		for (String line : lines) {
			TextView v = new TextView(this);
			v.setText(line);
			detailLayout.addView(v);
		}
	}

	@Click(R.id.additionalPrintXReport)
	@Background
	void printXReport() {
		printReport("X", FiscalService.XReportCommand);
	}

	@Click(R.id.additionalZReport)
	@Background
	void printZReport() {
		printReport("Z", FiscalService.ZReportCommand);
	}

	/**
	 * The printer's balance goes to the server first: a Z report closes the printer's day.
	 */
	void printReport(String type, String reportCommand) {
		// checkFiscal refreshes btAvailable, so it must run before the flag is read.
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		// Read before the report command at the end, so the server receives the balance as it
		// stood before printing.
		BalanceStructure balance = fiscalService.getBalance();
		try {
			// A null balance short-circuits the server call. A null balance, a null server reply
			// or an exception each show the server's last error.
			if (balance == null || asuService.printReport(type, balance) == null) {
				showNotify(asuService.getLastError().getLocalizedMessage(this));
			}
		} catch (Exception e) {
			showNotify(asuService.getLastError().getLocalizedMessage(this));
		}
		fiscalService.commandService.printReport(reportCommand);
	}

	@Click(R.id.additionalCompare)
	void compareBalance() {
		// Starts CompareBalance_ so that screen gets its injected services and bound views.
		CompareBalance_.intent(this).start();
	}

	/**
	 * No listener for this is set in Additional_.onViewChanged. Its public View-parameter
	 * signature fits a layout onClick attribute.
	 */
	public void openPrinterCommands(View view) {
		PrinterCommands_.intent(this).start();
	}

	/**
	 * Each cancelled ticket not printed yet goes on a free document and is then marked printed.
	 */
	@Click(R.id.printCanceledDocs)
	@Background
	void printCanceledDocs() {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		List<String> printed = new ArrayList<String>();
		// Only rows with printed false are fetched. Each row becomes its own free document, opened
		// here and closed below.
		for (InternalAnnulRecord record : canceledTicketsDao.queryForEq("printed", false)) {
			fiscalService.commandService.openFreeDoc(false);
			fiscalService.commandService.printText("АНУЛЬОВАНИЙ КВИТОК;");
			fiscalService.commandService.printText("Квиток №" + record.innerNumber + ";");
			fiscalService.commandService.printText("Документ №" + record.outerNumber + ";");
			fiscalService.commandService.printText("Рейс " + record.tripNumber + " " + record.tripName + ";");
			fiscalService.commandService.printText(record.from + " --> " + record.to + ";");
			fiscalService.commandService.printText("Місце " + record.seatDescription + ";");
			fiscalService.commandService.printText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(record.date) + ";");
			// A record is marked and saved only when closeDoc returns non-null. A failed print
			// therefore stays unprinted and is picked up again on the next run.
			if (fiscalService.commandService.closeDoc("0;") != null) {
				record.printed = true;
				canceledTicketsDao.update(record);
				// Summary line; for example, ticket 15 from A to B gives "15 A --> B".
				printed.add(record.innerNumber + " " + record.from + " --> " + record.to);
			}
		}
		showDetails(printed);
	}

	@Click(R.id.printFiscalPeriodicReportButton)
	void askPeriod() {
		// The first picker gives the start day and the second gives the end day. Hiding the
		// calendar view leaves only the compact spinners.
		final DatePicker first = new DatePicker(this);
		final DatePicker last = new DatePicker(this);
		first.setCalendarViewShown(false);
		last.setCalendarViewShown(false);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(first);
		layout.addView(last);
		new AlertDialog.Builder(this)
				.setTitle(R.string.printFiscalPeriodicReportButtonLabel)
				.setView(layout)
				.setPositiveButton(R.string.okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This callback runs on the UI thread. printPeriodicReport is a background
						// method, so the printer I/O moves off the UI thread.
						printPeriodicReport(day(first), day(last));
					}
				})
				.setNegativeButton(R.string.cancelText, null)
				.show();
	}

	/**
	 * DatePicker and Calendar both count months from zero, so the values pass straight through.
	 * The current time of day left in the Calendar is dropped by the ddMMyy pattern. For example,
	 * day 5 of the third month gives 0503 followed by the year's last two digits.
	 */
	static String day(DatePicker picker) {
		Calendar day = Calendar.getInstance();
		day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return new SimpleDateFormat("ddMMyy").format(day.getTime());
	}

	@Background
	void printPeriodicReport(String firstDay, String lastDay) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		fiscalService.commandService.printPeriodicReport(firstDay, lastDay, false);
	}

	@Click(R.id.repeatLastDoc)
	@Background
	void repeatLastDoc() {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		// A null counter reply prints nothing. Otherwise the ';' is stripped and the same number
		// is used as both ends of the range, giving a one-document range.
		String last = fiscalService.commandService.getDayCounters(3);
		if (last != null) {
			last = last.replace(";", "");
			fiscalService.commandService.printPreviousChecksByNumberRange(last, last);
		}
	}
}
