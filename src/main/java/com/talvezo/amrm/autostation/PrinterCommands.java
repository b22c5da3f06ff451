/*
 * Screen of printer service actions. Each button handler asks the shared FiscalService to check
 * the printer and shows an error dialog when Bluetooth is not available. Otherwise it sends one
 * command or a fixed sequence through the service's commandService. Most handlers run on a
 * background thread through @Background, while noBT is moved onto the UI thread so they can still
 * show its dialog. readNalogs runs on the UI thread because it rebuilds the detail layout itself.
 * saveLog writes every stored log row to a timestamped text file, zips it, uploads the zip with
 * TransferManager and then deletes exactly the rows it wrote.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.amrm.autostation.db.LogRecording;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.printercommands)
public class PrinterCommands extends Activity {

	/**
	 * Shared printer access; its checkFiscal call refreshes btAvailable, which each printer
	 * handler reads before sending anything.
	 */
	@Bean
	FiscalService fiscalService;

	/**
	 * Source of the rows that saveLog writes out and later deletes by their _id.
	 */
	@OrmLiteDao(helper = DatabaseHelper.class, model = LogRecording.class)
	RuntimeExceptionDao<LogRecording, Integer> logerDao;

	@ViewById(R.id.printerCommandsDetailsLayout)
	LinearLayout detailLayout;

	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;
	@StringRes(R.string.ErrorTitle)
	String errorTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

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
		final AlertDialog dialog = builder.create();

		dialog.show();

	}

	@Background
	public void saveLog() {
		try {
			OutputStreamWriter osw;
			// The stamp resolves to the second and names both files, so the .log entry and the
			// .zip share a base name; two runs in the same second reuse and overwrite the same
			// files.
			String theDate = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String ZipFileName = theDate.concat(".zip");
			theDate = theDate.concat(".log");
			FileOutputStream fOut = openFileOutput(theDate, MODE_PRIVATE);
			int count;
			byte data[] = new byte[2048];
			osw = new OutputStreamWriter(fOut);
			// Only the rows written here are deleted after the upload.
			List<Integer> written = new ArrayList<Integer>();
			try {
				// Walks the whole table; each line is single-quoted fields joined by semicolons:
				// the date to milliseconds, the module, then the message.
				for (LogRecording logLine : logerDao) {
					written.add(logLine._id);
					osw.write("'"
							+ new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS")
									.format(logLine.date) + "';'"
							+ logLine.module + "';'" + logLine.message
							+ "'\n");
				}

				// The writer must be flushed and closed before the file is reopened for reading,
				// or the zip could miss buffered text.
				osw.flush();
				osw.close();
				fOut.close();
				FileInputStream fInput = openFileInput(theDate);
				BufferedInputStream fBufInput = new BufferedInputStream(fInput,
						2048);
				FileOutputStream fZipOut = openFileOutput(ZipFileName,
						MODE_PRIVATE);
				ZipOutputStream zipOut = new ZipOutputStream(
						new BufferedOutputStream(fZipOut));
				// The archive holds one entry named after the log file; the loop copies it in
				// 2048-byte chunks until read returns -1.
				zipOut.putNextEntry(new ZipEntry(theDate));
				while ((count = fBufInput.read(data, 0, 2048)) != -1) {
					zipOut.write(data, 0, count);
				}
				fBufInput.close();
				zipOut.close();

				AWSCredentials credentials = new BasicAWSCredentials(
						"YOUR_AWS_ACCESS_KEY_ID",
						"YOUR_AWS_SECRET_KEY");
				TransferManager transferManager = new TransferManager(
						credentials);
				// waitForUploadResult blocks this background thread until the upload ends, and
				// shutdownNow in finally releases the transfer manager even when waiting throws.
				try {
					transferManager.upload("amrm-logs", ZipFileName,
							getFileStreamPath(ZipFileName)).waitForUploadResult();
				} finally {
					transferManager.shutdownNow();
				}
				// clear the rows written to the log file
				for (Integer id : written) {
					// Reached only after the upload returned, so an IOException or interrupt above
					// leaves the table untouched; rows added during the upload are not in written
					// and survive.
					logerDao.deleteById(id);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void logger1(View view) {
		saveLog();
	}

	@Background
	public void showDemo(View view) {
		// Each handler below repeats this check-then-bail pattern; noBT only posts the dialog, so
		// the return is what stops the command.
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}

		fiscalService.commandService.showDemo();

	}

	@Background
	public void printZReport(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}

		// The Z, X and annul reports all go through printReport and differ only in the
		// FiscalService command constant.
		fiscalService.commandService
				.printReport(FiscalService.ZReportCommand);
	}

	@Background
	public void printXReport(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		fiscalService.commandService
				.printReport(FiscalService.XReportCommand);
	}

	@Background
	public void printDigitalLine(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		// The order matters: a free document is opened, the control line is printed into it, and
		// the document is closed with CancelDocCommand.
		fiscalService.commandService.openFreeDoc(false);
		fiscalService.commandService.printAdditionalReport(FiscalService.PrintDigitalControlLine);
		fiscalService.commandService.closeDoc(FiscalService.CancelDocCommand);

	}

	@Background
	public void clearControlList(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		fiscalService.commandService
				.printReport(FiscalService.AnnulReportCommand);
	}

	@Background
	public void anullCheck(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		// Cancels the current document with CancelDocCommand, the same constant printDigitalLine
		// uses to close its document.
		fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
	}

	public void readNalogs(View view) {
		fiscalService.checkFiscal();
		if (!fiscalService.btAvailable) {
			noBT();
			return;
		}
		// Cleared first so repeated taps replace the list rather than append to it; an empty
		// nalogList yields a single fixed message line.
		detailLayout.removeAllViews();
		if (fiscalService.nalogList.isEmpty()) {
			TextView v = new TextView(this);
			v.setText("Налоги недоступні");
			detailLayout.addView(v);
		} else {
			for (FiscalNalog nalog : fiscalService.nalogList) {
				TextView v = new TextView(this);
				v.setText(nalog.nalogId + " - " + nalog.name + " ставка:"
						+ nalog.perc + " тип:" + nalog.nalogType
						+ " наступний:" + nalog.connectedNalog);
				detailLayout.addView(v);
			}
		}
		
	}
}
