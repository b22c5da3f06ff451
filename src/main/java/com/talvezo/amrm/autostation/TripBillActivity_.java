/*
 * Wires TripBillActivity at runtime. onCreate injects asuService and fiscalService and registers
 * this activity for view changes. setContentView then binds layout, printButton and the open-bill
 * click, and calls showBill. hidePrintButton is moved to the main thread and onPrint to a
 * background executor.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talvezo.FiscalService_;
import com.talvezo.R;
import com.talvezo.asu.autostastion.service.ASUService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TripBillActivity_
    extends TripBillActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lets init_ register with this activity's own notifier; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate, and its notification triggers onViewChanged.
        setContentView(R.layout.tripbill);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        asuService = ASUService_.getInstance_(this);
        fiscalService = FiscalService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each setContentView overload notifies, so views are bound again whenever the content is
        // replaced.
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

    public static TripBillActivity_.IntentBuilder_ intent(Context context) {
        return new TripBillActivity_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        layout = ((LinearLayout) hasViews.findViewById(R.id.blankTripList));
        printButton = ((Button) hasViews.findViewById(R.id.tripBillPrintButton));
        View view__triBillopenBill = (hasViews.findViewById(R.id.triBillopenBill));
        // The click is attached only when the layout has this view.
        if (view__triBillopenBill!= null) {
            view__triBillopenBill.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    TripBillActivity_.this.openBill(view);
                }

            }
            );
        }
        // Called after the views are bound, so the bill can be drawn into layout.
        showBill();
    }

    @Override
    public void hidePrintButton() {
        // Posting to the main looper lets the background onPrint call this.
        handler_.post(new Runnable() {


            public void run() {
                TripBillActivity_.super.hidePrintButton();
            }

        }
        );
    }

    @Override
    public void onPrint(final View view) {
        // Empty id and serial with zero delay: the task starts at once and is not queued behind
        // other tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    TripBillActivity_.super.onPrint(view);
                } catch (Throwable e) {
                    // A failure is handed to the default uncaught exception handler instead of
                    // being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<TripBillActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, TripBillActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Without an Activity context there is no result, so the intent is just started.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
