/*
 * Wires PrinterCommands into the AndroidAnnotations runtime. onCreate fills in two error strings,
 * the fiscal service and a LogRecording DAO from an ORMLite helper, then sets the printercommands
 * layout; the view-change notification binds only the details layout. noBT is posted to the main
 * thread. Saving the log and the printer command handlers, which cover the reports, the digital
 * line, clearing the control list and annulling a check, run on BackgroundExecutor, so a button
 * press returns at once. The ORMLite helper taken in init_ is released in onDestroy.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.res.Resources;
import android.util.Log;
import android.widget.LinearLayout;

import com.talvezo.FiscalService_;
import com.talvezo.R;
import com.talvezo.amrm.autostation.db.LogRecording;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrinterCommands_
    extends PrinterCommands
    implements HasViews, OnViewChangedListener
{

    /**
     * Held from init_ until onDestroy, where the matching releaseHelper balances
     * OpenHelperManager's usage count.
     */
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the listener registered in init_ is recorded here,
        // and restores the previous one once super.onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds detailLayout; super.onCreate runs
        // before this and so sees no views.
        setContentView(R.layout.printercommands);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // Both strings are read once here, before super.onCreate, and are therefore available to
        // the superclass from its onCreate onward.
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        fiscalService = FiscalService_.getInstance_(this);
        // Acquires the shared database helper; onDestroy releases it.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // RuntimeExceptionDao rethrows SQLException as a runtime exception, so saveLog and the
            // other callers need no checked handling.
            logerDao = new RuntimeExceptionDao(databaseHelper_.getDao(LogRecording.class));
        } catch (SQLException e) {
            // On failure only a log entry is written and logerDao is not assigned, so the error
            // shows up later, wherever the DAO is first used.
            Log.e("PrinterCommands_", "Could not create DAO logerDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Notifying after the content is set lets onViewChanged find the new views; both other
        // overloads do the same.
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
        // Plain delegation, kept to satisfy HasViews, through which onViewChanged looks views up.
        return super.findViewById(id);
    }

    public static PrinterCommands_.IntentBuilder_ intent(Context context) {
        return new PrinterCommands_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // The only view bound here; the lookup returns null if the layout lacks this id.
        detailLayout = ((LinearLayout) hasViews.findViewById(R.id.printerCommandsDetailsLayout));
    }

    @Override
    public void onDestroy() {
        // Releases the helper before the superclass teardown and drops this activity's reference
        // to it.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void noBT() {
        // noBT is posted to the main looper, so the background handlers below can call it safely.
        handler_.post(new Runnable() {


            public void run() {
                PrinterCommands_.super.noBT();
            }

        }
        );
    }

    @Override
    public void saveLog() {
        // saveLog runs on a BackgroundExecutor worker and returns at once; any Throwable goes to
        // the default uncaught-exception handler instead of being lost in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.saveLog();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void showDemo(final View view) {
        // The clicked view is captured and passed on, but the superclass method runs off the UI
        // thread, so any change it makes to views has to go through the main thread, as noBT does.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.showDemo(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printZReport(final View view) {
        // printZReport follows the same background pattern; pressing the button again before it
        // finishes queues another task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.printZReport(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printXReport(final View view) {
        // printXReport runs on a worker too, and errors are routed as in saveLog.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.printXReport(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void printDigitalLine(final View view) {
        // printDigitalLine runs in the background, so the caller does not wait for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.printDigitalLine(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void clearControlList(final View view) {
        // clearControlList likewise runs off the UI thread and returns immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.clearControlList(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void anullCheck(final View view) {
        // anullCheck follows the same background pattern, and any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PrinterCommands_.super.anullCheck(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent targeting this class; no extras are defined for it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PrinterCommands_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, PrinterCommands_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; other contexts start the activity plainly and
            // ignore the requestCode.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
