/*
 * Subclass of MainActivity that fills its injected fields: settings, services, adapters, the
 * database helper bean, the logger, and DAOs for point and server records. During onCreate it
 * reads the selectedProfile extra and queues initSystems on BackgroundExecutor. It then runs
 * MainActivity.onCreate and sets the main layout, whose onViewChanged binds the date picker,
 * buttons, trip list, spinner and progress bars, wires four click listeners and calls updateUI.
 * Eleven UI methods are posted to the main looper through handler_, and ten others run on
 * BackgroundExecutor. IntentBuilder_ can carry the start profile as an extra, and setIntent reads
 * it again.
 */
package com.talvezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.talvezo.amrm.autostation.AmrmSharedSettings_;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.DatabaseHelper_;
import com.talvezo.amrm.autostation.Logger1_;
import com.talvezo.amrm.autostation.SettingsClass_;
import com.talvezo.amrm.autostation.adapters.PointListFilterableAdapter_;
import com.talvezo.amrm.autostation.adapters.ServerListAdapter_;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.Date;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.startProfileForSpinner. The value
     * travels as a Serializable Integer.
     */
    public static final String START_PROFILE_FOR_SPINNER_EXTRA = "selectedProfile";
    /**
     * Taken in init_ and released in onDestroy.
     */
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler that the eleven UI-thread overrides post through.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with the current notifier, so this activity's notifier is installed
        // around it and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound here. A selectProfile posted from injectExtras_ runs only after onCreate
        // returns, because both use the main thread, so it sees the bound views.
        setContentView(R.layout.main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Settings wrapper built fresh for this activity; the other beans come from getInstance_.
        preferences = new AmrmSharedSettings_(this);
        asuService = ASUService_.getInstance_(this);
        fiscalService = FiscalService_.getInstance_(this);
        settingsClass = SettingsClass_.getInstance_(this);
        pointListAdapter = PointListFilterableAdapter_.getInstance_(this);
        serverListAdapter = ServerListAdapter_.getInstance_(this);
        db = DatabaseHelper_.getInstance_(this);
        logger1 = Logger1_.getInstance_(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // Each DAO is built in its own try. A failure on points leaves pointDb null, but
            // serverDao is still attempted.
            pointDb = new RuntimeExceptionDao(databaseHelper_.getDao(PointRecord.class));
        } catch (SQLException e) {
            Log.e("MainActivity_", "Could not create DAO pointDb", e);
        }
        try {
            serverDao = new RuntimeExceptionDao(databaseHelper_.getDao(ServerRecord.class));
        } catch (SQLException e) {
            Log.e("MainActivity_", "Could not create DAO serverDao", e);
        }
        // Extras are read after all injection, so the selectProfile this may queue finds the
        // services already set.
        injectExtras_();
        // Returns at once. The work starts off the UI thread after a 100 ms delay.
        initSystems();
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

    /**
     * For example, MainActivity_.intent(context).startProfileForSpinner(2).start() opens this
     * screen with profile 2 preselected.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // Field lookups are not null-checked; click listeners are set only on views that exist.
        loadingProgressBar = ((ProgressBar) hasViews.findViewById(R.id.loadingProgressBar));
        fromDatePicker = ((DatePicker) hasViews.findViewById(R.id.fromDatePicker));
        rangeButton = ((Button) hasViews.findViewById(R.id.mainRangeButton));
        leavingStationBtn = ((Button) hasViews.findViewById(R.id.leavingStationBtn));
        seekPoint = ((AutoCompleteTextView) hasViews.findViewById(R.id.seekPoints));
        tripListLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.mainTripList));
        // The batteryStatus view is bound as progressBar and also gets the printer-status click
        // listener below.
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.batteryStatus));
        serverSelect = ((Spinner) hasViews.findViewById(R.id.serverSelect));
        View view__batteryStatus = (hasViews.findViewById(R.id.batteryStatus));
        if (view__batteryStatus!= null) {
            view__batteryStatus.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MainActivity_.this.callPrinterStatus();
                }

            }
            );
        }
        View view__leavingStationBtn = (hasViews.findViewById(R.id.leavingStationBtn));
        if (view__leavingStationBtn!= null) {
            view__leavingStationBtn.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MainActivity_.this.leavingStationBtn();
                }

            }
            );
        }
        View view__mainRangeButton = (hasViews.findViewById(R.id.mainRangeButton));
        if (view__mainRangeButton!= null) {
            view__mainRangeButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // defineRanges receives the clicked button itself.
                    MainActivity_.this.defineRanges(view);
                }

            }
            );
        }
        View view__clearStationButton = (hasViews.findViewById(R.id.clearStationButton));
        if (view__clearStationButton!= null) {
            view__clearStationButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    MainActivity_.this.clearSelectedStation();
                }

            }
            );
        }
        // Runs after every field and listener above has been set.
        updateUI();
    }

    private void injectExtras_() {
        // A missing bundle skips everything. A bundle without the key still calls selectProfile
        // and leaves startProfileForSpinner unchanged. With selectedProfile=2, the field becomes 2
        // before selectProfile is queued. A value that is not an Integer makes the cast throw.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(START_PROFILE_FOR_SPINNER_EXTRA)) {
                startProfileForSpinner = ((Integer) extras_.getSerializable(START_PROFILE_FOR_SPINNER_EXTRA));
            }
            selectProfile();
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again whenever the intent is replaced, so a new selectedProfile value
        // reaches startProfileForSpinner and selectProfile is queued again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates mainmenu before the base decides whether the menu shows.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the three matched ids count as handled and only other ids take the
        // base's answer.
        boolean result_ = true;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.mainMenuMoneyInputOutput) {
            callMoneyInputOutpu();
        } else {
            if (itemId_ == R.id.mainMenuVariousOperations) {
                callVariousOperatios();
            } else {
                if (itemId_ == R.id.mainMenuVoucher) {
                    callVoucherProcessing();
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
    public void selectProfile() {
        // Posted rather than called directly, so when injectExtras_ queues it during onCreate, it
        // runs only after the layout is set.
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.selectProfile();
            }

        }
        );
    }

    @Override
    public void callPrinterStatus() {
        // Reached from the battery view's click on the main thread. Posting still defers the call
        // to a later pass of the message loop.
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.callPrinterStatus();
            }

        }
        );
    }

    @Override
    public void updateStartStation() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.updateStartStation();
            }

        }
        );
    }

    @Override
    public void callBeginScann() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.callBeginScann();
            }

        }
        );
    }

    @Override
    public void openTrip(final View view) {
        // The view is captured for the posted call. openTripBg takes the same kind of argument but
        // runs on the executor.
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.openTrip(view);
            }

        }
        );
    }

    @Override
    public void closeProgress() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.closeProgress();
            }

        }
        );
    }

    @Override
    public void getTripList() {
        // Posted to the main thread, while callTripList below does its work on the executor.
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.getTripList();
            }

        }
        );
    }

    @Override
    public void drawTripList() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.drawTripList();
            }

        }
        );
    }

    @Override
    public void notifyServerList() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.notifyServerList();
            }

        }
        );
    }

    @Override
    public void showNotify(final String message, final int Duration) {
        // message and Duration are captured for the later call on the main thread.
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.showNotify(message, Duration);
            }

        }
        );
    }

    @Override
    public void updateRangeButton() {
        handler_.post(new Runnable() {


            public void run() {
                MainActivity_.super.updateRangeButton();
            }

        }
        );
    }

    @Override
    public void initSystems() {
        // The only task here with a delay and a serial name. It starts after 100 ms in queue init,
        // so a later task in that same queue waits for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100, "init") {


            public void execute() {
                try {
                    MainActivity_.super.initSystems();
                } catch (Throwable e) {
                    // A throwable is passed to the default uncaught handler instead of ending
                    // silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void switchSeverToAnother() {
        // Runs on the executor with no delay and no serial queue, so it can overlap other
        // background tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.switchSeverToAnother();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callCheckVoucher() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.callCheckVoucher();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void selectPoint(final View view) {
        // The clicked view is captured as a final so the background task can pass it on.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.selectPoint(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void setNewSourceStation(final String station) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.setNewSourceStation(station);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showTripInfo(final View view) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.showTripInfo(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void openTripBg(final View view) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.openTripBg(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void updateProgressDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.updateProgressDialog();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callTripList(final Date begin, final Date end, final Integer limit, final String from, final String to, final String monitorContent) {
        // All six arguments are captured as finals. None is checked here, so nulls pass straight
        // to MainActivity.callTripList.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.callTripList(begin, end, limit, from, to, monitorContent);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void removeServerStation(final View view) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.removeServerStation(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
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

        /**
         * Writes the extra under the same key that injectExtras_ reads, and returns the builder
         * for chaining.
         */
        public MainActivity_.IntentBuilder_ startProfileForSpinner(Integer startProfileForSpinner) {
            return super.extra(START_PROFILE_FOR_SPINNER_EXTRA, startProfileForSpinner);
        }

    }

}
