/*
 * Subclass of SellTicketActivity that supplies its dependencies and sends its calls to the right
 * thread. onCreate fills string resources, singleton services and three ORMLite DAOs before the
 * superclass onCreate runs. setContentView then fires the notifier, which calls onViewChanged to
 * bind views and the click listener and finally mainInit. UI methods such as enableSales or
 * showProgress are posted to the main looper through handler_, while onSellTicket and
 * callTripClosure run the superclass body on BackgroundExecutor. The database helper taken in
 * init_ is released in onDestroy, and IntentBuilder_ starts the screen from any Context.
 */
package com.talvezo.amrm.autostation;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvezo.FiscalService_;
import com.talvezo.R;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SellTicketActivity_
    extends SellTicketActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Obtained from OpenHelperManager in init_ and released in onDestroy; it is used here only to
     * create the DAOs.
     */
    private DatabaseHelper databaseHelper_;
    /**
     * This activity's own notifier, swapped in as the global one during onCreate so the
     * registration in init_ lands here.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so anything posted from any thread runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is saved and restored after super.onCreate, so components
        // created later register with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so resources, services and DAOs are already set when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Although the global notifier is restored by now, the overridden setContentView notifies
        // onViewChangedNotifier_ directly, which fires onViewChanged.
        setContentView(R.layout.sellticket);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        strahSumma = resources_.getString(R.string.strahSumma);
        strahVid2 = resources_.getString(R.string.strahVid2);
        strahVid3 = resources_.getString(R.string.strahVid3);
        endStation = resources_.getString(R.string.destination);
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        strahVid1 = resources_.getString(R.string.strahVid1);
        seatLabel = resources_.getString(R.string.seatLabel);
        expeditor = resources_.getString(R.string.fiscalExpeditor);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        rejsLabel = resources_.getString(R.string.rejsName);
        asuService = ASUService_.getInstance_(this);
        logger1 = Logger1_.getInstance_(this);
        fiscalService = FiscalService_.getInstance_(this);
        settingsClass = SettingsClass_.getInstance_(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        // Each DAO is created separately; an SQLException is only logged and leaves that DAO field
        // unassigned while the others are still created.
        try {
            tripBillDao = new RuntimeExceptionDao(databaseHelper_.getDao(TripBillStructure.class));
        } catch (SQLException e) {
            Log.e("SellTicketActivity_", "Could not create DAO tripBillDao", e);
        }
        try {
            canceledTicketsDao = new RuntimeExceptionDao(databaseHelper_.getDao(InternalAnnulRecord.class));
        } catch (SQLException e) {
            Log.e("SellTicketActivity_", "Could not create DAO canceledTicketsDao", e);
        }
        try {
            fiscalDataDao = new RuntimeExceptionDao(databaseHelper_.getDao(FiscalDataRecord.class));
        } catch (SQLException e) {
            Log.e("SellTicketActivity_", "Could not create DAO fiscalDataDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every setContentView variant notifies listeners, so views are rebound whenever the
        // content changes.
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
        return super.findViewById(id);
    }

    public static SellTicketActivity_ .IntentBuilder_ intent(Context context) {
        return new SellTicketActivity_ .IntentBuilder_(context);
    }

    /**
     * Runs after the layout is set; views absent from the layout come back null, and the click
     * listener is attached only when callCalc exists. mainInit comes last so it sees the bound
     * views.
     */
    public void onViewChanged(HasViews hasViews) {
        baggage = ((CheckBox) hasViews.findViewById(R.id.baggage));
        sellButton = ((Button) hasViews.findViewById(R.id.sellTicket));
        tripArrivalTime = ((TextView) hasViews.findViewById(R.id.sellTicketTripArrivalTime));
        tripDepartureTime = ((TextView) hasViews.findViewById(R.id.sellTicketTripDepartureTime));
        sellTicketButtonReplacementText = ((TextView) hasViews.findViewById(R.id.sellTicketButtonReplacementText));
        View view__callCalc = (hasViews.findViewById(R.id.callCalc));
        if (view__callCalc!= null) {
            view__callCalc.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    SellTicketActivity_.this.callCalc();
                }

            }
            );
        }
        mainInit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sellticketmenu, menu);
        // Both bill items are kept in inherited fields for later use by the activity.
        openBillItemMenu = menu.findItem(R.id.sellTicketOpenBillMenuItem);
        closeBillItemMenu = menu.findItem(R.id.sellTicketCloseBillMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled ids return true; any other id goes to the superclass and its result is returned.
        boolean result_ = true;
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.sellTicketOpenBillMenuItem) {
            openBill();
        } else {
            if (itemId_ == R.id.sellTicketShowBill) {
                showBill();
            } else {
                if (itemId_ == R.id.sellTicketCloseBillMenuItem) {
                    closeBill();
                } else {
                    result_ = super.onOptionsItemSelected(item);
                }
            }
        }
        return result_;
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_; the reference is cleared so it is not used after
        // release.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void enableSales() {
        // Posted rather than run directly so background code may call it; the superclass body runs
        // later on the main thread, not before this method returns.
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.enableSales();
            }

        }
        );
    }

    @Override
    public void disableSales() {
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.disableSales();
            }

        }
        );
    }

    @Override
    public void disableBaggage() {
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.disableBaggage();
            }

        }
        );
    }

    @Override
    public void noBT() {
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.noBT();
            }

        }
        );
    }

    @Override
    public void closeProgress() {
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.closeProgress();
            }

        }
        );
    }

    @Override
    public void showNotify(final String title, final int type) {
        // title and type are final so the anonymous Runnable can capture them.
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.showNotify(title, type);
            }

        }
        );
    }

    @Override
    public void showProgress(final String title) {
        handler_.post(new Runnable() {


            public void run() {
                SellTicketActivity_.super.showProgress(title);
            }

        }
        );
    }

    @Override
    public void onSellTicket(final View view) {
        // Tasks here share the serial key "check", so BackgroundExecutor runs sell requests one
        // after another instead of in parallel.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "check") {


            public void execute() {
                try {
                    SellTicketActivity_.super.onSellTicket(view);
                } catch (Throwable e) {
                    // Exceptions would otherwise be lost on the executor thread, so they are
                    // handed to the default uncaught exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callTripClosure() {
        // Runs the superclass callTripClosure off the UI thread, forwarding exceptions the same
        // way as onSellTicket.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    SellTicketActivity_.super.callTripClosure();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SellTicketActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, SellTicketActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other Context the screen is started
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
