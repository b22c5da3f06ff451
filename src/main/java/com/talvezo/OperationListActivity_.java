/*
 * Wires OperationListActivity into the AndroidAnnotations runtime. onCreate first fills in the
 * resource strings, the adapter and service instances and the variousMode extra. It then sets the
 * operations layout, and the resulting view-change notification looks up the list, attaches its
 * click listener and calls bindAdapter. Several inherited methods are overridden so that UI-facing
 * ones are posted to the main thread and slow ones run on BackgroundExecutor; callers of either
 * kind return at once. IntentBuilder_ builds the starting intent and writes the same extra key
 * that injectExtras_ reads back.
 */
package com.talvezo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvezo.amrm.autostation.adapters.OperationListAdapter_;
import com.talvezo.asu.autostastion.objects.structures.OperationStructure;
import com.talvezo.asu.autostastion.service.ASUService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OperationListActivity_
    extends OperationListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by IntentBuilder_.variousOperationMode, which writes it, and injectExtras_,
     * which reads it. If only one side is renamed, the flag is never picked up.
     */
    public static final String VARIOUS_OPERATION_MODE_EXTRA = "variousMode";
    /**
     * Per-instance notifier: listeners registered during init_ are recorded here, and it fires
     * after every setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted through it runs on the UI thread, even
     * when the caller is a background task.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own, so the registration inside init_
        // lands here. It is restored right after super.onCreate, before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the superclass's onCreate already sees the
        // strings, services and extra, but no views yet; those are filled only when onViewChanged
        // fires.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout through the overridden setContentView triggers onViewChanged, which
        // is where operationsList is bound.
        setContentView(R.layout.operations);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        adapter = OperationListAdapter_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
        fiscalService = FiscalService_.getInstance_(this);
        // Reads the variousMode extra from the launching intent, which getIntent already returns
        // at this point of onCreate.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Notifying after the content is set lets onViewChanged find the new views. Each overload
        // does the same, so every way of setting content rebinds them.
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

    /**
     * Entry point for starting this activity. For example,
     * intent(context).variousOperationMode(true).startForResult(requestCode) puts the flag under
     * VARIOUS_OPERATION_MODE_EXTRA.
     */
    public static OperationListActivity_.IntentBuilder_ intent(Context context) {
        return new OperationListActivity_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // A null result, when the layout lacks this id, skips the listener, but bindAdapter still
        // runs below.
        operationsList = ((ListView) hasViews.findViewById(R.id.operationsList));
        if (operationsList!= null) {
            operationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's adapter item is cast to OperationStructure, so the adapter bound
                    // to this list must hold only such items or the click throws
                    // ClassCastException.
                    OperationListActivity_.this.operationsListItemClicked(((OperationStructure) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        bindAdapter();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VARIOUS_OPERATION_MODE_EXTRA)) {
                // The field is set only when the key is present; otherwise it keeps its current
                // value. A non-Boolean value under this key throws ClassCastException.
                variousOperationMode = ((Boolean) extras_.getSerializable(VARIOUS_OPERATION_MODE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra whenever a new intent replaces the current one, so
        // variousOperationMode follows the latest intent that carries the key.
        injectExtras_();
    }

    @Override
    public void setAdapter() {
        // Posted rather than run inline: the superclass method runs later on the UI thread, even
        // when the caller is already on that thread.
        handler_.post(new Runnable() {


            public void run() {
                OperationListActivity_.super.setAdapter();
            }

        }
        );
    }

    @Override
    public void doOperation() {
        handler_.post(new Runnable() {


            public void run() {
                OperationListActivity_.super.doOperation();
            }

        }
        );
    }

    @Override
    public void noBT() {
        // Lets background work such as executeOperation trigger the superclass noBT safely on the
        // UI thread.
        handler_.post(new Runnable() {


            public void run() {
                OperationListActivity_.super.noBT();
            }

        }
        );
    }

    @Override
    public void showNotify(final String message, final int length) {
        // message and length are captured as finals for the deferred call on the main looper.
        handler_.post(new Runnable() {


            public void run() {
                OperationListActivity_.super.showNotify(message, length);
            }

        }
        );
    }

    @Override
    public void onRefresh(final View v) {
        // Runs the superclass onRefresh on a BackgroundExecutor worker and returns at once. Any
        // Throwable is handed to the default uncaught-exception handler, so it is reported rather
        // than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    OperationListActivity_.super.onRefresh(v);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void initAdapter() {
        // initAdapter finishes some time after this call returns, so callers cannot rely on its
        // results immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    OperationListActivity_.super.initAdapter();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void executeOperation() {
        // Same background pattern: executeOperation runs off the UI thread, so its screen updates
        // depend on the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    OperationListActivity_.super.executeOperation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the Intent targeting this class; extras set on it are read back by injectExtras_ in
     * the started activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OperationListActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, OperationListActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Only an Activity can receive a result, so any other context starts the activity
            // plainly and the requestCode is dropped.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

        public OperationListActivity_.IntentBuilder_ variousOperationMode(Boolean variousOperationMode) {
            // Stores the Boolean, which is Serializable, under VARIOUS_OPERATION_MODE_EXTRA so
            // that getSerializable can read it back, and returns the builder for chaining.
            return super.extra(VARIOUS_OPERATION_MODE_EXTRA, variousOperationMode);
        }

    }

}
