/*
 * Subclass of VouchherActivity that the AndroidAnnotations framework generates to wire the voucher
 * screen. onCreate runs init_ to load resource strings, services, DAOs and the voucher reply from
 * the intent extras. It then sets the layout, which triggers onViewChanged to bind the views and
 * click handlers and to call initVoucherUi. UI calls such as showProgress, showNotify and noBT are
 * posted to the main thread, so the background print work can call them. printReceiptt and
 * onSellTicket run their base versions on BackgroundExecutor in the serial queue "check".
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talvezo.FiscalService_;
import com.talvezo.R;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VouchherActivity_ extends VouchherActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_. setContentView fires it once the layout
     * exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Intent extra key under which the TicketBuyReplayStructure for the voucher is passed.
     */
    public static final String VOUCHER_REPLAY_EXTRA = "voucherReplay";
    private Handler handler_;
    private DatabaseHelper databaseHelper_;

    public VouchherActivity_()
    {
        // All UI overrides post to this main-looper handler, so their work runs on the UI thread
        // whatever thread calls them.
        handler_ = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle bundle)
    {
        // This notifier is made current while init_ and super.onCreate run, so listeners
        // registered then attach to this activity. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so onViewChanged, and through it
        // initVoucherUi, runs with services, DAOs and voucherReplay already set.
        setContentView(R.layout.voucher);
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources = getResources();
        strahVid2 = resources.getString(R.string.strahVid2);
        seatLabel = resources.getString(R.string.seatLabel);
        expeditor = resources.getString(R.string.fiscalExpeditor);
        receiptText = resources.getString(R.string.voucherReceiptText);
        receiptLabel = resources.getString(R.string.voucherReceiptLabel);
        rejsLabel = resources.getString(R.string.rejsName);
        receiptSignatureLabel = resources.getString(R.string.voucherReceiptSignature);
        errorTitle = resources.getString(R.string.ErrorTitle);
        strahVid1 = resources.getString(R.string.strahVid1);
        receiptDateLabel = resources.getString(R.string.voucherReceiptDate);
        noBtErrorMessage = resources.getString(R.string.noBtPresent);
        logger1 = Logger1_.getInstance_(this);
        fiscalService = FiscalService_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try
        {
            // If getDao fails, the error is logged and this DAO field is not assigned. The
            // activity still goes on.
            canceledTicketsDao = new RuntimeExceptionDao(databaseHelper_.getDao(InternalAnnulRecord.class));
        }
        catch (SQLException sqlexception)
        {
            Log.e("VouchherActivity_", "Could not create DAO canceledTicketsDao", sqlexception);
        }
        try
        {
            fiscalDataDao = new RuntimeExceptionDao(databaseHelper_.getDao(FiscalDataRecord.class));
        }
        catch (SQLException sqlexception1)
        {
            Log.e("VouchherActivity_", "Could not create DAO fiscalDataDao", sqlexception1);
        }
        // Extras are read last, after services and DAOs are ready.
        injectExtras_();
    }

    public void setContentView(int i)
    {
        super.setContentView(i);
        // Each setContentView variant fires the notifier, so the views are bound again for any new
        // content.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static IntentBuilder_ intent(Context context)
    {
        // Builds the intent that starts this activity. Use voucherReplay() on the builder to pass
        // the reply.
        return new IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasviews)
    {
        // A view missing from the layout comes back as null. Only the print and cancel buttons are
        // checked before use.
        voucherTransfered = (TextView)hasviews.findViewById(R.id.voucherTransfered);
        voucherArrival = (TextView)hasviews.findViewById(R.id.voucherArrival);
        printVoucherOnFiscal = (Button)hasviews.findViewById(R.id.printVoucherOnFiscal);
        voucherSeatNumber = (TextView)hasviews.findViewById(R.id.voucherSeatNumber);
        voucherStartStation = (TextView)hasviews.findViewById(R.id.voucherStartStation);
        voucherOwner = (TextView)hasviews.findViewById(R.id.voucherOwner);
        voucherRejsNumber = (TextView)hasviews.findViewById(R.id.voucherRejsNumber);
        voucherNumber = (TextView)hasviews.findViewById(R.id.voucherNumber);
        if (printVoucherOnFiscal != null)
            printVoucherOnFiscal.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    // Print clicks go to the base printTicket on the UI thread.
                    VouchherActivity_.this.printTicket();
                }

            });
        View view = hasviews.findViewById(R.id.cancelVoucherActivity);
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    VouchherActivity_.this.closeActivity();
                }

            });
        // Runs after every view field is assigned, so initVoucherUi can fill them in.
        initVoucherUi();
    }

    public void onDestroy()
    {
        // Releases the helper taken with getHelper in init_.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    private void injectExtras_()
    {
        Bundle bundle = getIntent().getExtras();
        // voucherReplay is set only when the key is present. Otherwise it keeps its earlier value.
        if (bundle != null)
            if (bundle.containsKey(VOUCHER_REPLAY_EXTRA))
                voucherReplay = (TicketBuyReplayStructure)bundle.getSerializable(VOUCHER_REPLAY_EXTRA);
    }

    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        // A new intent replaces voucherReplay with that intent's extra, if it has one.
        injectExtras_();
    }

    public void showProgress(final String text)
    {
        // The call returns at once, and the progress dialog shows when the UI thread runs the
        // post.
        handler_.post(new Runnable() {

            public void run()
            {
                VouchherActivity_.super.showProgress(text);
            }

        });
    }

    public void closeProgress()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                VouchherActivity_.super.closeProgress();
            }

        });
    }

    /**
     * Posted like the other UI calls, so the print work can disable the button from a background
     * thread.
     */
    public void disableTicketButton()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                VouchherActivity_.super.disableTicketButton();
            }

        });
    }

    public void showNotify(final String message, final int length)
    {
        handler_.post(new Runnable() {

            public void run()
            {
                VouchherActivity_.super.showNotify(message, length);
            }

        });
    }

    public void noBT()
    {
        handler_.post(new Runnable() {

            public void run()
            {
                VouchherActivity_.super.noBT();
            }

        });
    }

    public void printReceiptt()
    {
        // Runs off the UI thread, in the serial "check" before any ticket. Any throwable goes to
        // the default uncaught handler rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "check") {

            public void execute()
            {
                try
                {
                    VouchherActivity_.super.printReceiptt();
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void onSellTicket()
    {
        // Shares the serial queue "check" with printReceiptt, so the two never run at the same
        // time and run in the order they were submitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "check") {

            public void execute()
            {
                try
                {
                    VouchherActivity_.super.onSellTicket();
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        public void startForResult(int i)
        {
            // A context that is not an Activity cannot receive a result, so the activity is
            // started plainly and the request code is ignored.
            if (context instanceof Activity)
                ((Activity)context).startActivityForResult(intent, i);
            else
                context.startActivity(intent);
        }

        public IntentBuilder_ voucherReplay(TicketBuyReplayStructure ticketbuyreplaystructure)
        {
            // Stores the reply under VOUCHER_REPLAY_EXTRA, the same key that injectExtras_ reads.
            return super.extra(VOUCHER_REPLAY_EXTRA, ticketbuyreplaystructure);
        }

        public IntentBuilder_(Context context1)
        {
            super(context1, VouchherActivity_.class);
        }
    }

}
