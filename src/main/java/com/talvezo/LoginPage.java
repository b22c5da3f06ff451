/*
 * Runs the login screen: the user picks a server profile in the spinner, types a login and
 * password, and taps the login button. The tap shows a progress dialog, then on a background
 * thread connects to the Bluetooth fiscal printer (unless disableFiscal is set), copies the
 * credentials into currentProfile and asks ASUService to switch to that server. An active session
 * opens MainActivity at the same spinner position; otherwise a toast shows ASUService's last
 * error. The options menu exits, stores the printer's Bluetooth address, or saves a new server
 * profile through the ORMLite DAO and reloads the spinner.
 */
package com.talvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.adapters.ServerListAdapter;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.service.ASUService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemSelect;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.loginpage)
@OptionsMenu(R.menu.loginmenu)
public class LoginPage extends Activity {

	@StringRes(R.string.noBtPresent)
	String noBtErrorMessage;

	@StringRes(R.string.ErrorTitle)
	String errorTitle;

	@OrmLiteDao(helper = DatabaseHelper.class, model = ServerRecord.class)
	RuntimeExceptionDao<ServerRecord, Integer> serverDao;

	@ViewById(R.id.loginPageLoginField)
	EditText loginField;

	@ViewById(R.id.loginPagePasswordField)
	EditText passwordField;

	@ViewById(R.id.loginPageServerListSpinner)
	Spinner profileSpinner;

	@Bean
	FiscalService fiscalService;
	@Bean
	ASUService asuService;
	@Bean
	ServerListAdapter serverListAdapter;

	/**
	 * Built in initUi and shown by doLogin; it is dismissed when the printer is missing and on
	 * each outcome of beginSession.
	 */
	ProgressDialog progressDialog;

	/**
	 * Set by onProfileSelect; still null if no spinner item was selected, and then onLoginButton
	 * creates a "Demo" record with only a name.
	 */
	ServerRecord currentProfile;

	Boolean testRunning = false;

	/**
	 * When true, login skips the printer connect and reset and goes straight to the server.
	 */
	private static boolean disableFiscal = false;

	/**
	 * Spinner index handed to MainActivity so it opens on the same profile; 0 until a selection
	 * happens.
	 */
	Integer curentProfilePosition = 0;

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
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@AfterInject
	public void initLoginPage() {
	}

	@AfterViews
	public void initUi() {
		// Runs after views are bound, so profileSpinner is non-null here; the adapter's items are
		// the ServerRecord objects that onProfileSelect receives.
		this.profileSpinner.setAdapter(serverListAdapter);
		this.progressDialog = new ProgressDialog(this);

		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("Виконую процедуру входу");
	}

	@OptionsItem(R.id.loginMenuExit)
	void onExit() {
		// The Bluetooth link is closed before System.exit ends the process.
		fiscalService.closeConnection();
		System.exit(0);
	}

	@Click(R.id.loginButton)
	void doLogin() {
		// Runs on the UI thread and shows the dialog before the work starts; onLoginButton is
		// @Background, so the slow printer and network calls leave the UI thread.
		progressDialog.setProgress(0);
		progressDialog.show();
		onLoginButton();
	}

	@Background
	void onLoginButton() {
		String fiscalNum = "АО401600112";
		// btAvailable is read again after tryAndInitFiscal; if the printer still did not connect,
		// the link is closed, the alert is posted to the UI thread and login stops before any
		// server call.
		if (!disableFiscal) {
			tryAndInitFiscal();
			if (!fiscalService.btAvailable) {
				fiscalService.closeConnection();
				noBT();
				progressDialog.dismiss();
				return;
			}

			if (fiscalService.btAvailable) {
				fiscalService.resetFiscalToDefault();
			}
		}
		// Without a selected profile the session is tried with a record that has a name but no
		// url.
		if (currentProfile == null) {
			currentProfile = new ServerRecord();
			currentProfile.name = "Demo";
		}

		currentProfile.login = loginField.getText().toString();
		currentProfile.password = passwordField.getText().toString();

		asuService.setFiscaNumber(fiscalNum);
		// The id is the current epoch milliseconds, so every attempt sends a new value.
		asuService.setId(System.currentTimeMillis());
		// beginSession is also @Background, so it is queued on the background executor rather than
		// run inline.
		beginSession();
	}

	/**
	 * Reconnects only when the printer is not available: the old link is closed, the service
	 * re-initialised and connected; the device is checked only if that connect set btAvailable.
	 * Callers read btAvailable afterwards to learn the result.
	 */
	void tryAndInitFiscal() {
		if (!fiscalService.btAvailable) {
			fiscalService.closeConnection();
			fiscalService.init();
			fiscalService.connectFiscal();
		}
		if (fiscalService.btAvailable) {
			fiscalService.checkFiscal();
		}

	}

	/**
	 * If switchServer throws, an error is shown and login stops there.
	 */
	@Background
	void beginSession() {
		try {

			asuService.switchServer(currentProfile);
		} catch (Exception e) {
			progressDialog.dismiss();
			callErrorLogin();
			return;
		}

		// switchServer returning without an exception is not enough; success is judged by whether
		// ASUService now reports a session in progress.
		if (asuService.getSessionInProgress()) {

			progressDialog.dismiss();
			callMainActivity();
		} else {
			progressDialog.dismiss();
			callErrorLogin();

		}

	}

	@UiThread
	void callMainActivity() {
		// The generated MainActivity_ builder carries the spinner position as an extra.
		MainActivity_.intent(this).startProfileForSpinner(curentProfilePosition)
				.start();
	}

	/**
	 * Posted to the UI thread so the background login methods can call it directly.
	 */
	@UiThread
	void showNotify(String message, int length) {
		Toast myToast = Toast.makeText(getApplicationContext(), message, length);
		myToast.show();
	}

	void callErrorLogin() {
		// Runs on whichever thread calls it and reads the error ASUService stored during the
		// failed attempt, localised with the application context.
		showNotify("Error: "
				+ asuService.getLastError().getLocalizedMessage(
						getApplicationContext()), Toast.LENGTH_LONG);
	}

	/**
	 * Asks for the printer's Bluetooth address; the next connect uses it.
	 */
	@OptionsItem(R.id.loginMenuSetMAC)
	void requestMac() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.setMac);
		final EditText mac = new EditText(this);
		mac.setHint("00:00:00:00:00:00");
		builder.setView(mac);
		builder.setPositiveButton(R.string.okText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Surrounding spaces are trimmed and letters upper-cased before the
						// address is stored for the next connect.
						fiscalService.setDeviceMac(mac.getText().toString().trim().toUpperCase());
					}
				});
		builder.setNegativeButton(R.string.cancelText, null);
		builder.show();
	}

	@OptionsItem(R.id.loginMenuCreateProfile)
	void onCreateProfile() {

		// Name and URL fields are stacked vertically; OK inserts a new ServerRecord, toasts
		// "name:url" and refreshes the spinner.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.inputServerUrl);
		builder.setTitle(R.string.createProfile);
		final EditText url = new EditText(this);
		url.setHint(R.string.ServerURL);
		final EditText name = new EditText(this);
		name.setHint(R.string.ServerName);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(name);
		layout.addView(url);
		url.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		builder.setView(layout);
		builder.setPositiveButton(R.string.okText,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ServerRecord newRec = new ServerRecord();
						newRec.url = url.getText().toString();
						newRec.name = name.getText().toString();
						// RuntimeExceptionDao turns a database failure into an unchecked exception
						// thrown from this click handler.
						serverDao.create(newRec);
						showNotify(name.getText() + ":" + url.getText(),
								Toast.LENGTH_LONG);
						notifyServerList();
					}
				});
		builder.setNegativeButton(R.string.cancelText, null);
		builder.show();
	}

	@UiThread
	void notifyServerList() {
		// The list is reloaded from storage before notifying, so the spinner redraws with the new
		// row.
		this.serverListAdapter.populateServerList();
		this.serverListAdapter.notifyDataSetChanged();
	}

	@ItemSelect(R.id.loginPageServerListSpinner)
	void onProfileSelect(boolean selected, ServerRecord profile) {
		// Both the record and its position are kept because login uses the record and MainActivity
		// gets the position.
		currentProfile = profile;
		showNotify(currentProfile.name, Toast.LENGTH_LONG);
		this.curentProfilePosition = this.profileSpinner
				.getSelectedItemPosition();
	}

	void onTest() {
	}

	/**
	 * Reads the printer serial number 1000 times, logging each reply with a timestamp; the id
	 * groups the task so it can be cancelled by that id.
	 */
	@Background(id = "longTest")
	void startLongTest() {
		for (int i = 0; i < 1000; i++) {
			String res = fiscalService.commandService.getSerialNumber();
			Log.d("com.talvezo.LongTest", res.concat(new Date().toString()));

		}
	}

}
