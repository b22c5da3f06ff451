/*
 * Concrete PointListFilterableAdapter that the framework generates, made with getInstance_. The
 * two loads share the "load" queue, and the search has its own queue. Every list update is posted
 * to the main thread through setPointList.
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

/**
 * Wires the context and DAO, then runs initAdapter, initFullList and getSearchList on BackgroundExecutor.
 */
public final class PointListFilterableAdapter_ extends PointListFilterableAdapter
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    /**
     * Main-thread handler that every setPointList call posts through.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private PointListFilterableAdapter_(Context context)
    {
        context_ = context;
        init_();
    }

    public static PointListFilterableAdapter_ getInstance_(Context context)
    {
        // Each call builds a new adapter and starts both loads again.
        return new PointListFilterableAdapter_(context);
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
            // Without a DAO, getFullList and getSearchList do nothing.
            Log.e("PointListFilterableAdapter_", "Could not create DAO pointRecords", sqlexception);
        }
        // The context is set before the loads start, because rows are built from it.
        context = context_;
        // Both loads run in the background, one after the other, and each replaces pointList:
        // initAdapter with priority above zero, then initFullList with all points.
        initAdapter();
        initFullList();
    }

    /**
     * Rebinding repeats init_, which takes a new helper and DAO and queues both loads again.
     */
    public void rebind(Context context)
    {
        context_ = context;
        init_();
    }

    public void initAdapter()
    {
        // Shares the "load" queue with initFullList, so the priority query finishes before the
        // full query starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load") {

            public void execute()
            {
                try
                {
                    PointListFilterableAdapter_.super.initAdapter();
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
        // The search queue is separate from "load", so a search can finish before or after a load.
        // Whichever list is posted last is the one shown.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "search") {

            public void execute()
            {
                try
                {
                    PointListFilterableAdapter_.super.getSearchList(constraint);
                    return;
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    public void initFullList()
    {
        // Queued after initAdapter on "load", so the full list's post comes after the priority
        // list's post.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "load") {

            public void execute()
            {
                try
                {
                    PointListFilterableAdapter_.super.initFullList();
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
        // Posts go through the same main-thread queue, so lists are applied in the order they were
        // posted.
        handler_.post(new Runnable() {

            public void run()
            {
                PointListFilterableAdapter_.super.setPointList(list);
            }
        });
    }
}
