/*
 * Wires PointList2 into the AndroidAnnotations runtime. onCreate fills in the e_asuNotReady
 * string, the point list adapter, the service and a PointRecord DAO built from an ORMLite helper,
 * then sets the point_list layout. The view-change notification binds the progress bar, the
 * show-all button and the list, attaches click and long-click listeners and calls bindAdapter.
 * Progress, notification and list-change methods are posted to the main thread, while refreshing,
 * showing all and long-click handling run on BackgroundExecutor. The ORMLite helper taken in init_
 * is released in onDestroy.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.talvezo.R;
import com.talvezo.amrm.autostation.adapters.PointListAdapter_;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.asu.autostastion.service.ASUService_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PointList2_
    extends PointList2
    implements HasViews, OnViewChangedListener
{

    /**
     * Held from init_ until onDestroy. ORMLite's OpenHelperManager counts getHelper calls, and
     * each one must be matched by a releaseHelper, which onDestroy provides.
     */
    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the listener registered in init_ is recorded here,
        // then restores the previous one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds the three views and the list
        // listeners.
        setContentView(R.layout.point_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        e_asuNotReady = getResources().getString(R.string.e_asuNotReady);
        pointListAdapter = PointListAdapter_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
        // Acquires the shared database helper; the matching release happens in onDestroy.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // RuntimeExceptionDao rethrows SQLException as a runtime exception, so later pointDao
            // calls need no checked handling.
            pointDao = new RuntimeExceptionDao(databaseHelper_.getDao(PointRecord.class));
        } catch (SQLException e) {
            // On failure only a log entry is written and pointDao is not assigned, so the problem
            // surfaces later, where the DAO is first used.
            Log.e("PointList2_", "Could not create DAO pointDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each overload notifies after the content is set, so onViewChanged can find the new
        // views.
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

    public static PointList2_.IntentBuilder_ intent(Context context) {
        return new PointList2_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when the layout has no such id; only listView is checked before
        // listeners are attached.
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.pointlistPB));
        showAllButton = ((Button) hasViews.findViewById(R.id.pointlistShowAll));
        listView = ((ListView) hasViews.findViewById(R.id.pointlist_scrollView));
        if (listView!= null) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Items are cast to PointRecord, so the bound adapter must supply PointRecord
                    // items.
                    PointList2_.this.listViewItemClicked(((PointRecord) parent.getAdapter().getItem(position)));
                }

            }
            );
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                // Returning true consumes the long press, so no plain item click is delivered for
                // it. The call returns immediately because listViewItemLongClicked is overridden
                // below to run in the background.
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    PointList2_.this.listViewItemLongClicked(((PointRecord) parent.getAdapter().getItem(position)));
                    return true;
                }

            }
            );
        }
        // Runs on every view change, after the fields above are set, including when listView is
        // null.
        bindAdapter();
    }

    @Override
    public void onDestroy() {
        // Releases the helper taken in init_ before the superclass teardown; clearing the field
        // drops this activity's reference to it.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void showNotify(final String msg, final int lenght) {
        // Lets background tasks call showNotify; the message and length are captured for the
        // deferred UI-thread run.
        handler_.post(new Runnable() {


            public void run() {
                PointList2_.super.showNotify(msg, lenght);
            }

        }
        );
    }

    @Override
    public void changeStatusPrrogressBar(final Boolean whether, final String newText) {
        // Posts from a single handler run in the order they were made, so a worker's sequence of
        // changeStatusPrrogressBar and publishProgress calls appears on screen in that order.
        handler_.post(new Runnable() {


            public void run() {
                PointList2_.super.changeStatusPrrogressBar(whether, newText);
            }

        }
        );
    }

    @Override
    public void notifyChanges() {
        // The superclass change notification runs on the UI thread even when a worker asks for it.
        handler_.post(new Runnable() {


            public void run() {
                PointList2_.super.notifyChanges();
            }

        }
        );
    }

    @Override
    public void publishProgress(final int value) {
        // value is captured as a final, so each posted update shows the number given at call time.
        handler_.post(new Runnable() {


            public void run() {
                PointList2_.super.publishProgress(value);
            }

        }
        );
    }

    @Override
    public void hideShowAllButton() {
        // Hiding the button touches a view, so it is posted to the main looper rather than run on
        // the caller's thread.
        handler_.post(new Runnable() {


            public void run() {
                PointList2_.super.hideShowAllButton();
            }

        }
        );
    }

    @Override
    public void listViewItemLongClicked(final PointRecord point) {
        // Runs on a BackgroundExecutor worker with the point captured as a final. Throwables go to
        // the default uncaught-exception handler instead of being dropped by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PointList2_.super.listViewItemLongClicked(point);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onRefresh(final View view) {
        // The superclass onRefresh runs off the UI thread and this call returns at once; errors
        // are routed as in listViewItemLongClicked.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PointList2_.super.onRefresh(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void onShowAll(final View view) {
        // onShowAll also runs in the background, so its results reach the screen only through the
        // posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PointList2_.super.onShowAll(view);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void callShowAll() {
        // callShowAll follows the same background pattern and may finish after the caller
        // continues.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PointList2_.super.callShowAll();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent targeting this class; no extras are defined for it here.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PointList2_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, PointList2_.class);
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
