/*
 * Subclass of Additional that puts its annotations into effect at run time. It injects the string
 * resources, services and cancelled-ticket DAO, binds the detail panel and button clicks after
 * each setContentView, and reroutes methods by thread. UI-marked methods are posted to the main
 * looper and background-marked ones run on BackgroundExecutor. onCreate fixes the order: injection
 * first, then Additional.onCreate, then the layout, whose setting triggers onViewChanged. The
 * database helper taken in init_ is released in onDestroy, and IntentBuilder_ is how other screens
 * start this one.
 */
package com.talvezo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Additional_
    extends Additional
    implements HasViews, OnViewChangedListener
{

    /**
     * Held from init_ until onDestroy; every getHelper call needs a matching releaseHelper.
     */
    private DatabaseHelper databaseHelper_;
    /**
     * This activity's own notifier. Each setContentView fires it so that onViewChanged binds the
     * views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posting to it moves work onto the UI thread from any thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener on whichever notifier is current. This one is therefore
        // installed first, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are injected before Additional.onCreate runs, so the base code can already use
        // the services and strings.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields stay null until this call, which comes after super.onCreate returns.
        setContentView(R.layout.systemtasks);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        fiscalService = FiscalService_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
        // Shared ORMLite helper reference; onDestroy releases it.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // If the DAO cannot be built, the error is only logged and canceledTicketsDao stays
            // null.
            canceledTicketsDao = new RuntimeExceptionDao(databaseHelper_.getDao(InternalAnnulRecord.class));
        } catch (SQLException e) {
            Log.e("Additional_", "Could not create DAO canceledTicketsDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // All three setContentView overloads notify after setting the content, so views bind
        // whichever overload is used.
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
        // Plain delegation. It satisfies HasViews, so this activity can be passed to
        // onViewChanged.
        return super.findViewById(id);
    }

    /**
     * Entry point for starting this screen, for example Additional_.intent(context).start().
     */
    public static Additional_.IntentBuilder_ intent(Context context) {
        return new Additional_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // Assigned even when the lookup returns null. The button lookups below are null-checked,
        // so a layout without a given button just skips that listener.
        detailLayout = ((LinearLayout) hasViews.findViewById(R.id.systemTasksDetails));
        View view__additionalPrintXReport = (hasViews.findViewById(R.id.additionalPrintXReport));
        if (view__additionalPrintXReport!= null) {
            view__additionalPrintXReport.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // printXReport resolves to this class's override, so the click returns at once
                    // and the work runs on the executor.
                    Additional_.this.printXReport();
                }

            }
            );
        }
        View view__additionalZReport = (hasViews.findViewById(R.id.additionalZReport));
        if (view__additionalZReport!= null) {
            view__additionalZReport.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    Additional_.this.printZReport();
                }

            }
            );
        }
        View view__additionalCompare = (hasViews.findViewById(R.id.additionalCompare));
        if (view__additionalCompare!= null) {
            view__additionalCompare.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    Additional_.this.compareBalance();
                }

            }
            );
        }
        View view__printCanceledDocs = (hasViews.findViewById(R.id.printCanceledDocs));
        if (view__printCanceledDocs!= null) {
            view__printCanceledDocs.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    Additional_.this.printCanceledDocs();
                }

            }
            );
        }
        View view__printFiscalPeriodicReportButton = (hasViews.findViewById(R.id.printFiscalPeriodicReportButton));
        if (view__printFiscalPeriodicReportButton!= null) {
            view__printFiscalPeriodicReportButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // askPeriod, like compareBalance, has no override here and runs directly on
                    // the UI thread.
                    Additional_.this.askPeriod();
                }

            }
            );
        }
        View view__repeatLastDoc = (hasViews.findViewById(R.id.repeatLastDoc));
        if (view__repeatLastDoc!= null) {
            view__repeatLastDoc.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    Additional_.this.repeatLastDoc();
                }

            }
            );
        }
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper in init_ before the activity is torn down.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void noBT() {
        // Background methods call this. Posting defers the dialog to the main thread, and the
        // caller does not wait for it.
        handler_.post(new Runnable() {


            public void run() {
                Additional_.super.noBT();
            }

        }
        );
    }

    @Override
    public void showNotify(final String message) {
        handler_.post(new Runnable() {


            public void run() {
                // message is captured by the Runnable and read when the main thread runs it.
                Additional_.super.showNotify(message);
            }

        }
        );
    }

    @Override
    public void showDetails(final List<String> lines) {
        handler_.post(new Runnable() {


            public void run() {
                // The list reference is captured here and read later on the main thread, after the
                // background method has returned.
                Additional_.super.showDetails(lines);
            }

        }
        );
    }

    @Override
    public void printXReport() {
        // Task arguments are an id, a delay in milliseconds and a serial queue name. Here the
        // delay is zero and no id or queue is named.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Additional_.super.printXReport();
                } catch (Throwable e) {
                    // Any throwable goes to the default uncaught handler, so a failure inside the
                    // executor is not silently dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printZReport() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Additional_.super.printZReport();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printCanceledDocs() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Additional_.super.printCanceledDocs();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void repeatLastDoc() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Additional_.super.repeatLastDoc();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printPeriodicReport(final String firstDay, final String lastDay) {
        // Reached from the OK button in askPeriod's dialog. The two day strings are captured as
        // finals for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    Additional_.super.printPeriodicReport(firstDay, lastDay);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<Additional_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, Additional_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // From an Activity, the result returns to that activity under requestCode. From any
            // other context, the intent is started plainly and requestCode is ignored.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
