/*
 * Shows one bought ticket from the voucherReplay extra and prints it on a fiscal printer through
 * FiscalService. initVoucherUi fills the text views from the reply and its first ticket. Pressing
 * print first queues a non-fiscal receipt for the passenger to sign, then asks for confirmation.
 * On OK, onSellTicket prints the fiscal check via PrintTicketOnFiscal and reports the voucher to
 * ASUService with the printer's next document number. Both print jobs run on the background queue
 * "check" so they never overlap, and UI changes go back to the UI thread through the @UiThread
 * methods.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.amrm.autostation.Utility.PrintTicketOnFiscal;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.asu.autostastion.objects.structures.BuyedTicketStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/** Печать билета */
@EActivity(R.layout.voucher)
public class VouchherActivity extends Activity implements PrintTicketOnFiscal.Screen {

    @ViewById
    TextView voucherStartStation;
    @ViewById
    TextView voucherArrival;
    @ViewById
    TextView voucherRejsNumber;
    @ViewById
    TextView voucherSeatNumber;
    @ViewById
    TextView voucherNumber;
    @ViewById
    TextView voucherOwner;
    @ViewById
    TextView voucherTransfered;
    /**
     * The reply must be passed in the launching intent; the screen and both print jobs read it,
     * always through its first ticket.
     */
    @Extra
    TicketBuyReplayStructure voucherReplay;



    @ViewById
    Button printVoucherOnFiscal;

    /**
     * Created in initVoucherUi; showProgress and closeProgress assume it already exists.
     */
    ProgressDialog progressDialog;
    @StringRes(R.string.ErrorTitle)
    String errorTitle;
    @StringRes(R.string.noBtPresent)
    String noBtErrorMessage;

    @StringRes(R.string.rejsName)
    String rejsLabel;
    @StringRes(R.string.seatLabel)
    String seatLabel;
    @StringRes(R.string.strahVid1)
    String strahVid1;
    @StringRes(R.string.strahVid2)
    String strahVid2;
    @StringRes(R.string.fiscalExpeditor)
    String expeditor;
    @StringRes(R.string.voucherReceiptLabel)
    String receiptLabel;
    @StringRes(R.string.voucherReceiptDate)
    String receiptDateLabel;
    @StringRes(R.string.voucherReceiptText)
    String receiptText;
    @StringRes(R.string.voucherReceiptSignature)
    String receiptSignatureLabel;
    @OrmLiteDao(helper = DatabaseHelper.class, model = InternalAnnulRecord.class)
    RuntimeExceptionDao<InternalAnnulRecord, String> canceledTicketsDao;
    /**
     * Handed to PrintTicketOnFiscal, which receives it together with the printer service and
     * logger.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = FiscalDataRecord.class)
    RuntimeExceptionDao<FiscalDataRecord, String> fiscalDataDao;

    @Bean
    Logger1 logger1;

    @Bean
    FiscalService fiscalService;

    /**
     * Логирование
     */
    private static String TAG = VouchherActivity.class.getCanonicalName();

    /**
     * После инициализации элементов
     */
    @AfterViews
    public void initVoucherUi() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only the first ticket of the reply is shown, so the list must hold at least one entry.
        BuyedTicketStructure bts = voucherReplay.getTicket().get(0);

        voucherNumber.setText(bts.getOuterNumber());
        // Gives "station date-time"; the name, departure date and departure time are joined with a
        // space and then a dash.
        voucherStartStation.setText(
            String.format("%s %s-%s",
                voucherReplay.getFrom().getName(),
                voucherReplay.getFrom().getDeparture().getDates(),
                voucherReplay.getFrom().getDeparture().getTimeS()));
        voucherArrival.setText(
            String.format("%s %s-%s",
                voucherReplay.getTo().getName(),
                voucherReplay.getTo().getArrival().getDates(),
                voucherReplay.getTo().getArrival().getTimeS()));
        voucherRejsNumber.setText(
            String.format("%s %s -> %s",
                voucherReplay.getTrip().getNumber(),
                voucherReplay.getTrip().getStartName(),
                voucherReplay.getTrip().getEndName()));
        voucherOwner.setText(
            bts.getAdditionalInfo());
        // For seat number 12, type "A" and seat class 2, this shows "12-A : 2".
        voucherSeatNumber.setText
            (String.format("%s-%s : %s",
                bts.getSeat().getNumber(),
                bts.getType(),
                bts.getSeat().getSeatClass()));

        // Any value other than "yes", in any letter case, hides the transfer label.
        if (!bts.getTransfered().toLowerCase().equals("yes"))
            voucherTransfered.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Bean
    ASUService asuService;

    /**
     * Показ сообщения прогресса
     *
     * @param message Сообщение
     */
    @UiThread
    public void showProgress(String message) {
        progressDialog.setMessage(message);
        // The message is updated even while the dialog is open, so successive steps reuse one
        // spinner instead of stacking dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Закрытие формы
     */
    @Click(R.id.cancelVoucherActivity)
    public void closeActivity() {
        finish();
    }

    /**
     * Печать билета
     */
    @Click(R.id.printVoucherOnFiscal)
    public void printTicket() {
        // Returns at once because the receipt runs in the background. onSellTicket shares the same
        // serial queue, so a confirmed ticket waits until the receipt has finished.
        printReceiptt();


        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setTitle("Підтвердження друку квитка");
        builder.setCancelable(true);
        builder.setMessage("Друкувати квиток ?");
        builder.setPositiveButton(R.string.okText,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    onSellTicket();
                    dialog.cancel();
                }
            });

        // Cancelling only closes the dialog; the receipt is already printed and no fiscal check is
        // made.
        builder.setNegativeButton(R.string.cancelText, null);
        AlertDialog alert11 = builder.create();

        alert11.show();
    }

    /**
     * Печать документа. Serial "check" prints the receipt before a ticket confirmed meanwhile.
     */
    @Background(serial = "check")
    public void printReceiptt() {
        /** Получаем статус принтера */
        fiscalService.checkFiscal();
        // Without a printer link the user sees the error dialog and nothing is printed; the
        // progress dialog has not been opened yet at this point.
        if (!fiscalService.btAvailable) {
            noBT();
            return;
        }

        // The passenger line is printed only when this text is non-empty, but the receipt text
        // below still receives it as its first argument.
        String info = voucherReplay.getTicket().get(0).getAdditionalInfo();
        showProgress("Друкую розписку");

        /** Открываем нефискальный документ */
        fiscalService.commandService.openFreeDoc(false);

        if(info!=null && !info.isEmpty())
            fiscalService.commandService.printLongText("Пасажир: "+info);

        String rejsNumb = voucherReplay.getTrip().getNumber();
        String rejsName =  voucherReplay.getTrip().getStartName() + "-" + voucherReplay.getTrip().getEndName();
        String biletNum = voucherReplay.getTicket().get(0).getInnerNumber();

        /** Печать расписки */
        fiscalService.commandService.printLongText(receiptLabel);
        fiscalService.commandService.printLongText(String.format(receiptDateLabel, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        // The receipt text gets four values in order: passenger info, the inner ticket number, the
        // route "start-end" and the outer ticket number shown on screen.
        fiscalService.commandService.printLongText(String.format(receiptText, info, biletNum, rejsName,voucherReplay.getTicket().get(0).getOuterNumber()));
        fiscalService.commandService.printLongText(receiptSignatureLabel);
        /** закрываем нефиксальный слип */
        fiscalService.commandService.closeDoc("0;");

        closeProgress();
    }

    @Background(serial = "check")
    public void onSellTicket() {

        /** Получаем статус принтера */
        fiscalService.checkFiscal();
        if (!fiscalService.btAvailable) {
            noBT();
            return;
        }

        // The number is read before printing, because it is the number sent to ASUService for the
        // check printed next.
        String documentNum = fiscalService.getNextDocumentNumber();
        // "0" is treated as no connection to the printer, so nothing is printed and the error
        // dialog is shown.
        if (documentNum.equals("0")) {
            noBT();
            return;
        }

        TicketBuyReplayStructure responce = voucherReplay;
        try {
            if (responce != null) {

                showProgress("Друкую квиток");

                // A false result stops here with the print button still visible, so the user can
                // try again and no voucher is requested.
                if (!new PrintTicketOnFiscal(this, fiscalService, logger1, fiscalDataDao)
                        .printCheck(responce, asuService.getEmployee_code(), this)) {
                    closeProgress();
                    return;
                }

            } else {
                closeProgress();
                showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
            showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
            // The check may be open: it is cancelled, and the voucher stays uncommitted.
            fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
            return;
        }
        /** Убираем кнопку покупки с экрана */
        disableTicketButton();
        log(TAG, "Done BuyTicket");

        try {
            // Only reached after a successful print and with the button already hidden. A failure
            // here is just logged with the whole reply as JSON, and the printed check remains.
            asuService.requestVoucher(responce.getTicket().get(0).getOuterNumber(), documentNum, true);
        } catch (Exception e) {
            logE(TAG, "Can`t commit voucher: " + new Gson().toJson(responce));
        }
        closeProgress();
    }

    @UiThread
    public void disableTicketButton() {
        // Hiding the button keeps the same ticket from being printed twice from this screen.
        printVoucherOnFiscal.setVisibility(View.GONE);
    }

    /**
     * Показ предупреждения; вызывается и из фоновых потоков
     */
    @UiThread
    public void showNotify(final String message, final int length) {
        // The message is written to the log only when the user presses OK.
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setTitle("Увага !");
        builder.setMessage(message);
        builder.setPositiveButton("OK",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    log(TAG, "Show Notify:" + message);
                }
            });
        builder.show();
    }

    /**
     * Each message goes both to logcat and to Logger1.
     */
    private void logE(String tag, String message) {
        Log.e(tag, message);

        logger1.logE(tag, message);
    }

    private void log(String tag, String message) {
        Log.d(tag, message);

        logger1.log(tag, message);
    }

    /**
     * Скрытие окна прогресса
     */
    @UiThread
    public void closeProgress() {
        // Dismissing only when showing lets every exit path call this, even when the progress
        // dialog never opened.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Отображение сообщения об отсутствии соединения с фискальным аппаратом
     */
    @UiThread
    public void noBT() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errorTitle);
        // The user must press Ok to close it, so the missing printer is always acknowledged.
        builder.setCancelable(false);
        builder.setMessage(noBtErrorMessage);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
