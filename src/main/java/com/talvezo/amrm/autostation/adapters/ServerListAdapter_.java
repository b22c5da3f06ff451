/*
 * Subclass of ServerListAdapter that supplies its dependencies and threading. init_ reads the
 * record size dimension, gets the OrmLite database helper and a server DAO, stores the context,
 * and only then calls initAdapter. populateServerList runs the parent's loading on a background
 * executor. notifyChanged posts the parent's notification to the main looper, so updates that
 * start on the background thread reach the UI thread.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvezo.R;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;

public final class ServerListAdapter_
    extends ServerListAdapter
{
    private Context context_;
    private DatabaseHelper databaseHelper_;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ServerListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new, fully initialised instance.
     */
    public static ServerListAdapter_ getInstance_(Context context) {
        return new ServerListAdapter_(context);
    }

    private void init_() {
        {
            recordSize = ((float) context_.getResources().getDimension(R.dimen.ServerListRecordSize));
        }
        {
            databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
            try {
                serverDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(ServerRecord.class));
            } catch (SQLException e) {
                // The failure is only logged, so serverDao stays unset when initAdapter runs.
                Log.e("ServerListAdapter_", "Could not create DAO serverDao", e);
            }
        }
        {
            context = context_;
        }
        // Runs last, after recordSize, serverDao and context have been assigned.
        initAdapter();
    }

    /**
     * Swaps the context and repeats the whole setup, including getting the helper and DAO again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void populateServerList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ServerListAdapter_.super.populateServerList();
                } catch (Throwable e) {
                    // Errors go to the default uncaught exception handler and are not lost inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void notifyChanged() {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                ServerListAdapter_.super.notifyChanged();
            }
        });
    }

}
