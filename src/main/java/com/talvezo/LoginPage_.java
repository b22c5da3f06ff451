/*
 * Subclass of LoginPage that injects its strings, services, the server-list adapter and the
 * server-record DAO, then calls initLoginPage before LoginPage.onCreate runs. Setting the
 * loginpage layout binds the login and password fields and the profile spinner, wires the login
 * button and spinner selection, and then calls initUi once the views exist. The options menu maps
 * three items to exit, MAC entry and profile creation. noBT, callMainActivity, showNotify and
 * notifyServerList are posted to the main looper, while onLoginButton, beginSession and
 * startLongTest run on BackgroundExecutor.
 */
package com.talvezo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.adapters.ServerListAdapter_;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginPage_
    extends LoginPage
    implements HasViews, OnViewChangedListener
{

    /**
     * Held from init_ until onDestroy releases it.
     */
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that the four UI-thread overrides post through.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with the current notifier, so this activity's notifier is installed for
        // that call and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The login fields and spinner stay null until this line binds them.
        setContentView(R.layout.loginpage);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        fiscalService = FiscalService_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
        // Injected before initLoginPage, so the adapter is already present when that method runs.
        serverListAdapter = ServerListAdapter_.getInstance_(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // A SQLException is only logged, which leaves serverDao null.
            serverDao = new RuntimeExceptionDao(databaseHelper_.getDao(ServerRecord.class));
        } catch (SQLException e) {
            Log.e("LoginPage_", "Could not create DAO serverDao", e);
        }
        // Runs after every injected field is set, but before super.onCreate and before any view is
        // bound, so loginField, passwordField and profileSpinner are still null here.
        initLoginPage();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation that satisfies HasViews.
        return super.findViewById(id);
    }

    public static LoginPage_.IntentBuilder_ intent(Context context) {
        return new LoginPage_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // The three field lookups are not null-checked. The button and spinner listeners below are
        // set only when the view is found.
        loginField = ((EditText) hasViews.findViewById(R.id.loginPageLoginField));
        passwordField = ((EditText) hasViews.findViewById(R.id.loginPagePasswordField));
        profileSpinner = ((Spinner) hasViews.findViewById(R.id.loginPageServerListSpinner));
        View view__loginButton = (hasViews.findViewById(R.id.loginButton));
        if (view__loginButton!= null) {
            view__loginButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // doLogin has no override here and runs on the UI thread.
                    LoginPage_.this.doLogin();
                }

            }
            );
        }
        if (profileSpinner!= null) {
            profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Casts the adapter's item to ServerRecord, so the spinner's adapter must hold
                    // ServerRecord items. The first argument says whether a profile is selected.
                    LoginPage_.this.onProfileSelect(true, ((ServerRecord) parent.getAdapter().getItem(position)));
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // When the selection becomes empty, this passes false with a null record.
                    LoginPage_.this.onProfileSelect(false, null);
                }

            }
            );
        }
        // Called last, so every view field and listener is already in place.
        initUi();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates loginmenu before deferring to the base, whose return value decides whether the
        // menu is shown.
        getMenuInflater().inflate(R.menu.loginmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so a matched id counts as handled and only unmatched ids take the base's
        // answer.
        boolean result_ = true;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.loginMenuExit) {
            onExit();
        } else {
            if (itemId_ == R.id.loginMenuSetMAC) {
                requestMac();
            } else {
                if (itemId_ == R.id.loginMenuCreateProfile) {
                    onCreateProfile();
                } else {
                    result_ = super.onOptionsItemSelected(item);
                }
            }
        }
        return result_;
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in init_ before super.onDestroy.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void noBT() {
        // Posted, so a background caller returns before the dialog is shown.
        handler_.post(new Runnable() {


            public void run() {
                LoginPage_.super.noBT();
            }

        }
        );
    }

    @Override
    public void callMainActivity() {
        handler_.post(new Runnable() {


            public void run() {
                // Posting means a background caller returns before the next activity is started on
                // the main thread.
                LoginPage_.super.callMainActivity();
            }

        }
        );
    }

    @Override
    public void showNotify(final String message, final int length) {
        handler_.post(new Runnable() {


            public void run() {
                // message and length are captured for the later call on the main thread.
                LoginPage_.super.showNotify(message, length);
            }

        }
        );
    }

    @Override
    public void notifyServerList() {
        handler_.post(new Runnable() {


            public void run() {
                LoginPage_.super.notifyServerList();
            }

        }
        );
    }

    @Override
    public void onLoginButton() {
        // Runs on the executor with no delay and no serial queue, so repeated calls give separate
        // tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    LoginPage_.super.onLoginButton();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void beginSession() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    LoginPage_.super.beginSession();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void startLongTest() {
        // The id longTest lets BackgroundExecutor find or cancel this task by that id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("longTest", 0, "") {


            public void execute() {
                try {
                    LoginPage_.super.startLongTest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginPage_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, LoginPage_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context gets startActivityForResult. Any other context starts the intent
            // plainly and requestCode is ignored.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
