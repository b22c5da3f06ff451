/*
 * Lists ASU operations, regular or "various" depending on the intent extra, and runs the one the
 * user taps against the Bluetooth fiscal printer, the ASU server, or both. After the views are
 * bound the list is fetched on a background thread and attached on the UI thread. A tap opens a
 * dialog for amount, comment and two target checkboxes; OK stores the input in the buffer fields,
 * doOperation may ask for confirmation, and executeOperation does the work in the background. The
 * buffers, currentOperation and the two execute flags are the shared state that carries one
 * operation from the dialog to execution. A fiscal document is opened first; a failed ASU step
 * then cancels it, and a successful one closes it.
 */
package com.talvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.adapters.OperationListAdapter;
import com.talvezo.asu.autostastion.objects.replays.OperationReplay;
import com.talvezo.asu.autostastion.objects.structures.OperationStructure;
import com.talvezo.asu.autostastion.service.ASUService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.operations)
public class OperationListActivity extends Activity {

	@Bean
	OperationListAdapter adapter;

	@ViewById
	ListView operationsList;

	@Bean
	ASUService asuService;

	@Bean
	FiscalService fiscalService;

	/**
	 * Must be supplied by the starting intent; it is unboxed in each if that reads it.
	 */
	@Extra("variousMode")
	Boolean variousOperationMode;

	/**
	 * Fetched once per executeOperation, from the printer when it is used, else from ASU state,
	 * and passed to makeOperation in regular mode.
	 */
	BalanceStructure balance;

	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;

	@StringRes(R.string.ErrorTitle)
	String errorTitle;

	/**
	 * Reset to "-" at the start of each execution; makeOperationOnASU sets it to "" on success or
	 * null on failure, and the various-mode receipt prints its value.
	 */
	private String innerNumberBuffer;

	private String commentBuffer;

	/**
	 * Signed amount of the operation: negative when the operation type is "-".
	 */
	private Float summaBuffer = 0f;

	private String nameBuffer;

	private String codeBuffer;
	/**
	 * Last dictionary entry chosen in the spinner; becomes the comment for edit type "=".
	 */
	String pickedComment;

	Boolean fiscalOperationSuccessfull = false;

	Boolean executeOnASU;

	OperationStructure currentOperation;
	Boolean executeOnFiscal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Same fetch as initAdapter but asks for the various list with false, and only prints a
	 * failure without telling the user.
	 */
	@Background
	public void onRefresh(View v) {
		try {
			this.asuService.startSessionIfRequired();
			if (this.variousOperationMode) {
				this.adapter.operations = this.asuService
						.getListVariousOperations(false).getResult()
						.getOperation();
			} else {

				this.adapter.operations = asuService.getListOperations()
						.getResult().getOperation();
			}
			setAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Background
	void initAdapter() {

		try {
			// A session is opened if needed before any list call, so the activity works after the
			// session has lapsed.
			asuService.startSessionIfRequired();

			if (this.variousOperationMode) {
				adapter.operations = asuService.getListVariousOperations(true)
						.getResult().getOperation();
			} else {
				adapter.operations = asuService.getListOperations()
						.getResult().getOperation();
			}

			setAdapter();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the user sees ASUService's stored error, localised with this activity.
			showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
		}
	}

	/**
	 * The ListView is only touched on the UI thread, while the data is fetched in the background.
	 */
	@UiThread
	void setAdapter() {
		this.operationsList.setAdapter(adapter);
	}

	/**
	 * Runs after view injection, so operationsList exists by the time setAdapter is posted.
	 */
	@AfterViews
	void bindAdapter() {
		initAdapter();
	}

	/**
	 * Builds the dialog by edit type: " " shows only the amount and clears commentBuffer, "=" adds
	 * the dictionary spinner, "*" adds free text plus the spinner when the dictionary has entries,
	 * "+" adds both spinner and free text.
	 */
	@ItemClick
	void operationsListItemClicked(final OperationStructure opertion) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage(R.string.requestSumm);
		builder1.setTitle(R.string.operationTitle);
		final TextView name = new TextView(this);
		name.setText(opertion.getName());

		final EditText summ = new EditText(this);
		summ.setRawInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		summ.setText(opertion.getDefaultAmount());
		summ.setHint(R.string.requestSummHint);
		final CheckBox alsoASU = new CheckBox(this);
		final EditText freeComment = new EditText(this);
		

		final Spinner pickComment = new Spinner(this);
		pickComment
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View v,
							int i, long l) {

						// For "+" and "*" a picked entry is copied into the free-text field so it
						// can be edited; pickedComment is updated for every type.
						if (opertion.getEditType().equals("+")
								|| opertion.getEditType().equals("*")) {
							freeComment.setText(parent.getItemAtPosition(i)
									.toString());
						}
						pickedComment = parent.getItemAtPosition(i).toString();

					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		ArrayAdapter<String> commentAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, opertion.getDictionary());
		commentAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pickComment.setAdapter(commentAdapter);
		final TextView commentLabel = new TextView(this);
		commentLabel.setText("Коментар");
		alsoASU.setChecked(true);
		alsoASU.setText("Провести по АРМ");

		final CheckBox alsoFiscal = new CheckBox(this);
		alsoFiscal.setChecked(true);
		alsoFiscal.setText("Провести по фіскальнику");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		layout.addView(name);
		layout.addView(summ);
		if (opertion.getEditType().equals(" ")) {
			commentBuffer = "";
		}
		if (opertion.getEditType().equals("=")) {
			layout.addView(commentLabel);
			layout.addView(pickComment);

		}
		if (opertion.getEditType().equals("*")) {
			layout.addView(commentLabel);
			if (opertion.getDictionary() != null
					&& opertion.getDictionary().size() > 0) {
				layout.addView(pickComment);
			}
			layout.addView(freeComment);

		}
		if (opertion.getEditType().equals("+")) {
			layout.addView(commentLabel);
			layout.addView(pickComment);
			layout.addView(freeComment);
		}

		layout.addView(alsoASU);
		layout.addView(alsoFiscal);

		summ.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Code and name are buffered at tap time; the OK handler reads currentOperation, which
		// holds the most recently tapped item.
		codeBuffer = opertion.getCode();
		nameBuffer = opertion.getName();
		builder1.setView(layout);
		currentOperation = opertion;
		// In various mode both targets are forced on and locked, so the operation goes to both
		// printer and ASU.
		if (this.variousOperationMode) {
			alsoFiscal.setChecked(true);
			alsoASU.setChecked(true);
			alsoFiscal.setEnabled(false);
			alsoASU.setEnabled(false);
		}

		builder1.setPositiveButton(R.string.okText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A comma is accepted as the decimal separator, so "12,50" becomes 12.5.
						// An empty or non-numeric field runs nothing.
						String summaStr = summ.getText().toString()
								.replace(",", ".");
						Float summa;
						try {
							summa = new Float(summaStr);
						} catch (NumberFormatException e) {
							showNotify("Невірна сума: " + summaStr, Toast.LENGTH_LONG);
							return;
						}
						// Outgoing operations are stored negative: "12,50" on a "-" operation
						// becomes -12.5.
						if (currentOperation.getType()
								.equals("-")) {

							summa = summa * -1;
						}
						summaBuffer = summa;

						// Edit type "=" takes the spinner choice; every other type takes the
						// free-text field, which is empty when that field is not shown.
						if (currentOperation.getEditType().equals(
								"=")) {
							commentBuffer = pickedComment;
						} else {
							commentBuffer = freeComment.getText().toString();
						}
						executeOnASU = alsoASU.isChecked();
						executeOnFiscal = alsoFiscal.isChecked();
						// doOperation is @UiThread, so the confirmation dialog can be shown from
						// here.
						doOperation();

					}

				});

		builder1.setNegativeButton(R.string.cancelText, null);
		builder1.show();
	}

	/**
	 * When the operation asks for confirmation, the work starts only on Yes; No leaves the buffers
	 * set and runs nothing.
	 */
	@UiThread
	void doOperation() {
		if (currentOperation.getConfirmation()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.confirmTitle)
					.setMessage(R.string.confirmOperation)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									executeOperation();
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
		} else {
			executeOperation();
		}

	}

	@Background
	void executeOperation() {
		// If the printer is used, its balance is read; otherwise ASU state supplies it. Either
		// failure toasts and returns before any document is opened.
		innerNumberBuffer = "-";
		// один раз запрашиваем баланс- и работаем с ним

		if (this.fiscalService.btAvailable && executeOnFiscal) {
			balance = this.fiscalService.getBalance();
			if (balance == null) {
				showNotify("Неможливо отримати банс з фіскального апарату",
						Toast.LENGTH_LONG);
				return;
			}
		} else {
			try {
				balance = this.asuService.getState().getResult();
			} catch (Exception e) {
				showNotify(this.asuService.getLastError().getMessage(),
						Toast.LENGTH_LONG);
				return;
			}

		}

		// If the printer step fails, only a log line is written and ASU is not attempted; without
		// the printer, ASU runs alone and its error is toasted.
		if (executeOnFiscal) {
			if (makeOperationOnFiscal()) {
				if (executeOnASU) {
					if (makeOperationOnASU()) {
						finalizeOperationOnFiscal();
					} else {
						cancelOperationOnFiscal();
						showNotify(
								"Чек Анульовано ! "
										+ this.asuService.getLastError()
												.getMessage(),
								Toast.LENGTH_LONG);
					}
				} else {
					finalizeOperationOnFiscal();
				}
			} else {
				Log.d("com.talvezo.OperationListActivity",
						"Операція на фіскальну реєстраторі була не успішна");
			}
		} else {
			// Short-circuit: makeOperationOnASU is called only when ASU was chosen.
			if (executeOnASU && !makeOperationOnASU()) {
				showNotify(this.asuService.getLastError().getMessage(),
						Toast.LENGTH_LONG);
			}

		}
	}

	@UiThread
	public void noBT() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(errorTitle);
		builder.setCancelable(false);
		builder.setMessage(noBtErrorMessage);
		builder.setNegativeButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * closeDoc's reply string is returned, and executeOperation does not use it.
	 */
	String finalizeOperationOnFiscal() {
		return fiscalService.commandService
				.closeDoc(FiscalService.CloseFiscalDocCommand);
	}

	boolean cancelOperationOnFiscal() {

		return fiscalService.commandService
				.cancelDoc(FiscalService.CancelDocCommand);
	}

	/**
	 * Re-checks the device first and shows the no-Bluetooth alert if it is gone; returns true only
	 * when the fiscal document opened.
	 */
	boolean makeOperationOnFiscal() {
		Boolean operationResult;

		operationResult = false;
		this.fiscalService.checkFiscal();
		if (this.fiscalService.btAvailable) {

			if (variousOperationMode) {
				// Operator line is "0;000000;Касир " plus the employee code and ";", e.g. code 15
				// gives "0;000000;Касир 15;".
				fiscalService.commandService.setOperator("0;000000;"
						+ "Касир ".concat(this.asuService.getEmployee_code())
						+ ";");
				fiscalService.resetFiscalToDefault();
				Boolean docTemp = fiscalService.commandService
						.openFiscalDoc(fiscalService.operator,
								fiscalService.kassaNum, fiscalService.kassaType);

				if (docTemp) {
					fiscalService.commandService
							.printLongText("Номер: ".concat(innerNumberBuffer));
					fiscalService.commandService.printLongText(nameBuffer);
					fiscalService.commandService.printLongText(commentBuffer);
					// The whole amount is printed as one free item "Інше" with quantity 1 and
					// price summaBuffer.
					fiscalService.commandService.addFreeTovar("98989898",
							"Інше", 1, 1, "00", "", 1f, summaBuffer);
					// The printed total comes back with ";" separators, e.g. "12.50;" becomes
					// "12.50", which is then paid in full as payment type 0.
					String summaFiscal = fiscalService.commandService
							.printSumm().replace(";", "");
					fiscalService.commandService.payment(0, new Float(
							summaFiscal));

					operationResult = true;
				}
			} else {
				fiscalService.commandService.setOperator("0;000000;"
						+ "Касир ".concat(this.asuService.getEmployee_code())
						+ ";");
				fiscalService.resetFiscalToDefault();
				Boolean docTemp = fiscalService.commandService
						.openFiscalDoc(fiscalService.operator,
								fiscalService.kassaNum, "2");
				if (docTemp) {
					// Regular mode opens document type "2" and records a money movement of
					// summaBuffer instead of a sale.
					fiscalService.commandService.moneyMovement(
							fiscalService.operator, summaBuffer);
					operationResult = true;
				}

			}
		} else {

			operationResult = false;
			noBT();

		}
		return operationResult;
	}

	/**
	 * A session is opened if needed, and the printer's next document number is sent as the outer
	 * number.
	 */
	boolean makeOperationOnASU() {
		Boolean operationResult = false;
		try {

			this.asuService.startSessionIfRequired();
			String outerNumber = fiscalService.getNextDocumentNumber();
			if (this.variousOperationMode) {
				OperationReplay asuOperationResult = asuService
						.makeVariousOperation(codeBuffer, summaBuffer,
								commentBuffer, outerNumber);

				// Success means a non-null reply whose error is null; various operations are sent
				// without the balance.
				if (asuOperationResult != null
						&& asuOperationResult.getError() == null) {
					innerNumberBuffer = "";
					operationResult = true;
				} else {
					innerNumberBuffer = null;
				}

			} else {
				OperationReplay asuOperationResult = asuService.makeOperation(
						codeBuffer, summaBuffer, commentBuffer, outerNumber,
						balance);
				if (asuOperationResult != null
						&& asuOperationResult.getError() == null) {
					innerNumberBuffer = "";
					operationResult = true;
				} else {
					innerNumberBuffer = null;
				}
			}
			// Only success toasts here; callers report failures through ASUService's last error,
			// and exceptions are just printed with false returned.
			if (operationResult) {

				showNotify(
						"Проведено сумму по ASU:" + summaBuffer.toString(),
						Toast.LENGTH_LONG);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operationResult;
	}

	/**
	 * Posted to the UI thread because executeOperation and the list loaders call it from
	 * background threads.
	 */
	@UiThread
	void showNotify(String message, int length) {
		Toast myToast = Toast.makeText(getApplicationContext(), message, length);
		myToast.show();
	}

}
