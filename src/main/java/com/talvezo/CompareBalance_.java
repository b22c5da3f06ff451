/*
 * Subclass of CompareBalance that supplies the base class's strings and services. When the layout
 * is set, it binds the balance table, its six rows and the refresh button. It also reroutes
 * methods by thread: noBT, showFiscalBalance and showASUBalance are posted to the main looper,
 * while fetchBalance runs on BackgroundExecutor in a named serial queue. onCreate injects the
 * fields, runs CompareBalance.onCreate and then sets the compare_balance layout, which fires
 * onViewChanged. It holds no database helper, so onDestroy is not overridden.
 */
package com.talvezo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.res.Resources;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talvezo.asu.autostastion.service.ASUService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CompareBalance_
    extends CompareBalance
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by each setContentView overload so the rows and button are bound after the content is
     * set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by the three UI-thread overrides below.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is current, so this activity's notifier is swapped
        // in around the call and the old one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Table and row fields stay null until this line, which runs after
        // CompareBalance.onCreate.
        setContentView(R.layout.compare_balance);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        noBtErrorMessage = resources_.getString(R.string.noBtPresent);
        errorTitle = resources_.getString(R.string.ErrorTitle);
        fiscalService = FiscalService_.getInstance_(this);
        asuService = ASUService_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResId) {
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
        // Plain delegation that satisfies HasViews.
        return super.findViewById(id);
    }

    public static CompareBalance_.IntentBuilder_ intent(Context context) {
        return new CompareBalance_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // The table and row fields are assigned without null checks; only the refresh button's
        // listener is guarded.
        table = ((TableLayout) hasViews.findViewById(R.id.compareBalanceTable));
        balanceBegin = ((TableRow) hasViews.findViewById(R.id.compareBalanceBalanceBegin));
        balanceEnd = ((TableRow) hasViews.findViewById(R.id.compareBalanceBalanceEnd));
        balancePayment = ((TableRow) hasViews.findViewById(R.id.compareBalancePaymet));
        balanceWithdraw = ((TableRow) hasViews.findViewById(R.id.compareBalanceWithdraw));
        balanceIncome = ((TableRow) hasViews.findViewById(R.id.compareBalanceIncome));
        balanceOutgo = ((TableRow) hasViews.findViewById(R.id.compareBalanceOutgo));
        View view__comparealanceRefreshButton = (hasViews.findViewById(R.id.comparealanceRefreshButton));
        if (view__comparealanceRefreshButton!= null) {
            view__comparealanceRefreshButton.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    // refresh is not overridden here, so it runs on the UI thread.
                    CompareBalance_.this.refresh();
                }

            }
            );
        }
    }

    @Override
    public void noBT() {
        // Posted, so a background caller returns before the dialog appears.
        handler_.post(new Runnable() {


            public void run() {
                CompareBalance_.super.noBT();
            }

        }
        );
    }

    @Override
    public void showFiscalBalance() {
        handler_.post(new Runnable() {


            public void run() {
                // Posting lets background work call this while the actual view updates happen on
                // the main thread.
                CompareBalance_.super.showFiscalBalance();
            }

        }
        );
    }

    @Override
    public void showASUBalance() {
        handler_.post(new Runnable() {


            public void run() {
                CompareBalance_.super.showASUBalance();
            }

        }
        );
    }

    @Override
    public void fetchBalance() {
        // The serial name compareBalance makes fetches queue behind each other. Two quick calls
        // give two fetches that run one after the other, not together.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "compareBalance") {


            public void execute() {
                try {
                    CompareBalance_.super.fetchBalance();
                } catch (Throwable e) {
                    // A throwable is handed to the default uncaught handler instead of ending
                    // silently inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CompareBalance_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, CompareBalance_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // An Activity context gets startActivityForResult with requestCode. Any other context
            // falls back to startActivity, and no result comes back.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
