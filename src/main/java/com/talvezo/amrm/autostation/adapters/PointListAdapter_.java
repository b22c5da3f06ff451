/*
 * Concrete PointListAdapter that the framework generates, made with getInstance_. init_ gets the
 * database helper, creates the point DAO, sets the context and starts the priority load.
 * initAdapter and getSearchList run their base versions on BackgroundExecutor in the serial queues
 * "load" and "search". setPointList posts the list update to the main thread.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

public final class PointListAdapter_ extends PointListAdapter
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    /**
     * Main-thread handler, so setPointList always changes the list on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private PointListAdapter_(Context context)
    {
        context_ = context;
        init_();
    }

    public static PointListAdapter_ getInstance_(Context context)
    {
        // Each call builds a new adapter with its own DAO, and starts its own load.
        return new PointListAdapter_(context);
    }

    private void init_()
    {
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try
        {
            pointRecords = new RuntimeExceptionDao(databaseHelper_.getDao(PointRecord.class));
        }
        catch (SQLException sqlexception)
        {
            // On failure, pointRecords is left unset. getFullList and getSearchList then skip
            // their query.
            Log.e("PointListAdapter_", "Could not create DAO pointRecords", sqlexception);
        }
        context = context_;
        // The first load starts in the constructor, so rows appear once the query finishes.
        initAdapter();
    }

    /**
     * Binds to another context by repeating init_. This takes a new helper and DAO, and starts
     * another priority load.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }

    public void initAdapter()
    {
        // Loads queued under "load" run one at a time, in the order submitted.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load") {

            public void execute()
            {
                try
                {
                    PointListAdapter_.super.initAdapter();
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    public void getSearchList(final CharSequence constraint)
    {
        // Searches run one at a time in their own queue, so a fast typist's searches complete in
        // order, and the last search's list is the one kept.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "search") {

            public void execute()
            {
                try
                {
                    PointListAdapter_.super.getSearchList(constraint);
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void setPointList(final List<PointRecord> list)
    {
        // Called from background threads, so the update is posted and takes effect later on the UI
        // thread.
        handler_.post(new Runnable() {

            public void run()
            {
                PointListAdapter_.super.setPointList(list);
            }
        });
    }
}
