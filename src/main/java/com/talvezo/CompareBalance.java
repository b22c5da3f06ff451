/*
 * Shows two balance readings side by side: column 1 of each table row holds the figures the
 * ASUService server returns, and column 2 holds those read from the fiscal device through the
 * shared FiscalService singleton. A tap on the refresh button runs fetchBalance off the UI thread.
 * It queries the server first, then checks or re-establishes the printer link and reads its day
 * sums. Each result is passed to the UI thread by its own show method, and a missing printer link
 * opens a modal error dialog instead.
 */
package com.talvezo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.asu.autostastion.objects.replays.FiscalStatusReplay;
import com.talvezo.asu.autostastion.service.ASUService;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.compare_balance)
public class CompareBalance extends Activity {

    @ViewById(R.id.compareBalanceTable)
    TableLayout table;
    @ViewById(R.id.compareBalanceBalanceBegin)
    TableRow balanceBegin;
    @ViewById(R.id.compareBalanceBalanceEnd)
    TableRow balanceEnd;
    @ViewById(R.id.compareBalancePaymet)
    TableRow balancePayment;
    @ViewById(R.id.compareBalanceWithdraw)
    TableRow balanceWithdraw;
    @ViewById(R.id.compareBalanceIncome)
    TableRow balanceIncome;
    @ViewById(R.id.compareBalanceOutgo)
    TableRow balanceOutgo;

    @StringRes(R.string.noBtPresent)
    String noBtErrorMessage;
    @StringRes(R.string.ErrorTitle)
    String errorTitle;
    @Bean
    FiscalService fiscalService;
    @Bean
    ASUService asuService;

    /**
     * Latest server balance; it is written on the background thread and read by showASUBalance on
     * the UI thread.
     */
    BalanceStructure balance;
    /**
     * Replaced on each fetch; when the device returns no balance it becomes null and column 2 is
     * not updated.
     */
    BalanceStructure fiscalBalance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Click(R.id.comparealanceRefreshButton)
    void refresh() {
        fetchBalance();
    }

    // Serial, so a second tap waits for the first refresh instead of sharing the printer with it.
    @Background(serial = "compareBalance")
    void fetchBalance() {
        FiscalStatusReplay replay = null;
        try {
            // A failed server call is only logged; replay stays null and column 1 keeps its old
            // values.
            replay = asuService.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (replay != null) {
            balance = replay.getResult();
            showASUBalance();
        }
        // checkFiscal probes the device and, if that fails, tears the link down and reconnects,
        // which updates btAvailable; the branch below depends on that flag.
        fiscalService.checkFiscal();
        if (!fiscalService.btAvailable) {
            noBT();
        }
        else if (fiscalService.btAvailable) {
            fiscalBalance = fiscalService.getBalance();
            if (fiscalBalance != null) {
                showFiscalBalance();
            }
        }


    }

    @UiThread
    public void noBT() {
        // The dialog can't be cancelled, so only the Ok button dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errorTitle)
                .setCancelable(false)
                .setMessage(noBtErrorMessage)
                .setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes into child 2 of each row, the device column; showASUBalance fills child 1.
     */
    @UiThread
    void showFiscalBalance() {
        ((TextView) balanceBegin.getVirtualChildAt(2)).setText(fiscalBalance.getBalance_begin().toString());
        ((TextView) balanceEnd.getVirtualChildAt(2)).setText(fiscalBalance.getBalance_end().toString());
        ((TextView) balancePayment.getVirtualChildAt(2)).setText(fiscalBalance.getPayment().toString());
        ((TextView) balanceWithdraw.getVirtualChildAt(2)).setText(fiscalBalance.getWithdrawal().toString());
        ((TextView) balanceIncome.getVirtualChildAt(2)).setText(fiscalBalance.getIncome().toString());
        ((TextView) balanceOutgo.getVirtualChildAt(2)).setText(fiscalBalance.getOutgo().toString());
    }

    @UiThread
    void showASUBalance() {
        // A reply without a result shows a long error toast and leaves column 1 as it was.
        if (balance == null) {
            Toast.makeText(this, "Помилка! Не отримано баланс з серверу", Toast.LENGTH_LONG).show();
            return;
        }
        ((TextView) balanceBegin.getVirtualChildAt(1)).setText(balance.getBalance_begin().toString());
        ((TextView) balanceEnd.getVirtualChildAt(1)).setText(balance.getBalance_end().toString());
        ((TextView) balancePayment.getVirtualChildAt(1)).setText(balance.getPayment().toString());
        ((TextView) balanceWithdraw.getVirtualChildAt(1)).setText(balance.getWithdrawal().toString());
        ((TextView) balanceIncome.getVirtualChildAt(1)).setText(balance.getIncome().toString());
        ((TextView) balanceOutgo.getVirtualChildAt(1)).setText(balance.getOutgo().toString());
    }
}
