/*
 * Provides the single Logger1 instance and runs each logging call on a background executor.
 * getInstance_ creates the object once, and init_ wraps the LogRecording DAO from the
 * OpenHelperManager helper in a RuntimeExceptionDao. Each overridden method queues a task that
 * then calls the matching Logger1 body on a worker thread.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;
import android.util.Log;

import com.talvezo.amrm.autostation.db.LogRecording;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.Collection;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class Logger1_
    extends Logger1
{

    private Context context_;
    private static Logger1_ instance_;
    private DatabaseHelper databaseHelper_;

    private Logger1_(Context context) {
        context_ = context;
        
    }

    public static Logger1_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the singleton is built and
            // restored afterward, so the caller's notifier is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps this long-lived instance from keeping an
            // activity alive.
            instance_ = new Logger1_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            this.logDao = new RuntimeExceptionDao<LogRecording, Integer>(databaseHelper_.getDao(LogRecording.class));
        } catch (SQLException e) {
            // If the DAO cannot be created, logDao stays null and each later log call fails inside
            // its task.
            Log.e("Logger1_", "Could not create DAO logDao", e);
        }
    }

    @Override
    public void log(final String module, final String message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    Logger1_.super.log(module, message);
                } catch (Throwable e) {
                    // Errors from the insert, including RuntimeExceptions thrown by the DAO, are
                    // handed to the default uncaught handler instead of being lost on the worker
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void logAll(final String module, final Collection<String> messages) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    Logger1_.super.logAll(module, messages);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void logE(final String module, final String message) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

            @Override
            public void execute() {
                try {
                    Logger1_.super.logE(module, message);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }
}
