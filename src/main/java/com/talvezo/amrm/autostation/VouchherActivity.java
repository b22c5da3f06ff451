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
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog;
import com.talvezo.amrm.autostation.fiscalClasses.ParseFiscalDataForTovar;
import com.talvezo.asu.autostastion.objects.structures.AnalitikStructure;
import com.talvezo.asu.autostastion.objects.structures.BuyedTicketStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
public class VouchherActivity extends Activity {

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
    @Extra
    TicketBuyReplayStructure voucherReplay;



    @ViewById
    Button printVoucherOnFiscal;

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
        // The dialog is created here, after the views are bound. showProgress and closeProgress
        // depend on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Only the first ticket is displayed, so the reply must hold at least one ticket.
        BuyedTicketStructure bts = voucherReplay.getTicket().get(0);

        voucherNumber.setText(bts.getOuterNumber());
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
        voucherSeatNumber.setText
            (String.format("%s-%s : %s",
                bts.getSeat().getNumber(),
                bts.getType(),
                bts.getSeat().getSeatClass()));

        // Any value other than "yes" in any letter case hides the transfer mark.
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
        // The method can be called again while the dialog is open. Only the message changes, and
        // the dialog is not shown a second time.
        progressDialog.setMessage(message);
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
        // Runs on a background thread, so the confirmation dialog below is shown without waiting
        // for the receipt to finish printing.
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

        builder.setNegativeButton(R.string.cancelText, null);
        AlertDialog alert11 = builder.create();

        alert11.show();
    }

    /**
     * Печать документа
     */
    @Background
    public void printReceiptt() {
        /** Получаем статус принтера */
        fiscalService.checkFiscal();
        // Returns before any document is opened, so there is nothing to close or cancel.
        if (!fiscalService.btAvailable) {
            noBT();
            return;
        }

        String info = voucherReplay.getTicket().get(0).getAdditionalInfo();
        showProgress("Друкую розписку");

        /** Открываем нефискальный документ */
        fiscalService.commandService.openFreeDoc(false);

        // The passenger line is printed only when there is additional info. The receipt text below
        // still receives info even when it is null or empty.
        if(info!=null && !info.isEmpty())
            fiscalService.commandService.printLongText("Пасажир: "+info);

        String rejsNumb = voucherReplay.getTrip().getNumber();
        String rejsName =  voucherReplay.getTrip().getStartName() + "-" + voucherReplay.getTrip().getEndName();
        String biletNum = voucherReplay.getTicket().get(0).getInnerNumber();

        /** Печать расписки */
        fiscalService.commandService.printLongText(receiptLabel);
        // The receipt date is the device's local time in yyyy-MM-dd HH:mm:ss format.
        fiscalService.commandService.printLongText(String.format(receiptDateLabel, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        // Arguments follow the order of the format string: passenger info, inner ticket number,
        // route, outer ticket number.
        fiscalService.commandService.printLongText(String.format(receiptText, info, biletNum, rejsName,voucherReplay.getTicket().get(0).getOuterNumber()));
        fiscalService.commandService.printLongText(receiptSignatureLabel);
        /** закрываем нефиксальный слип */
        fiscalService.commandService.closeDoc("0;");

        closeProgress();
    }

    /**
     * Serial "check" makes repeated confirmations queue one after another instead of driving the
     * printer in parallel.
     */
    @Background(serial = "check")
    public void onSellTicket() {

        Integer doc = 0;

        /** Получаем статус принтера */
        fiscalService.checkFiscal();
        if (!fiscalService.btAvailable) {
            noBT();
            return;
        }

        String documentNum = fiscalService.getNextDocumentNumber();
        // A next document number of "0" is handled the same way as a missing printer connection.
        if (documentNum.equals("0")) {
            noBT();
            return;
        }

        TicketBuyReplayStructure responce = voucherReplay;
        try {
            // With a null response nothing is printed, and the service's last error is shown
            // instead.
            if (responce != null) {

                showProgress("Друкую квиток");

                // The printer state is read again here because checkFiscal runs at the start and
                // the flag can change while the document is printed.
                if (fiscalService.btAvailable) {
                    String info = responce.getTicket().get(0).getAdditionalInfo();

                    /** Сброс фискального аппарата к начальным установкам */

                    fiscalService.resetFiscalToDefault();

                    /** Устновка оператора фискального устройства */
                    String oderatorCommand = "0;000000;Касир ".concat(asuService.getEmployee_code()) + ";";
                    fiscalService.commandService.setOperator(oderatorCommand);

                    /** Открываем документ фискализации */
                    fiscalService.commandService.openFiscalDoc(fiscalService.operator, fiscalService.kassaNum, fiscalService.kassaType);

                    /** Выводим информацию о пассажире */
                    if (info != null && !info.isEmpty()) fiscalService.commandService.printLongText("Пасажир: " + info);

                    /** Печать информации о рейсе */
                    fiscalService.commandService.printText(strahVid1 + ";");
                    fiscalService.commandService.printText(strahVid2 + ";");

                    fiscalService.commandService.printLongText(responce.getTrip().getInsurance());
                    // Every printText line ends with ";", while printLongText calls do not add
                    // one.
                    fiscalService.commandService.printText(rejsLabel + responce.getTrip().getNumber()+";");

                    String line = responce.getTrip().getStartName() + " --> " + responce.getTrip().getEndName() + ";";

                    fiscalService.commandService.printText(line);

                    line = seatLabel + responce.getTicket().get(0).getSeat().getNumber() + ";";
                    fiscalService.commandService.printText(line);

                    line = responce.getTo().getName() + "<--" + responce.getTo().getArrival().getTimeS() + ";";

                    fiscalService.commandService.printText(line);

                    line = responce.getFrom().getName() + "-->" + responce.getFrom().getDeparture().getDates() + " " + responce.getFrom().getDeparture().getTimeS() + ";";

                    fiscalService.commandService.printText(line);

                    line = expeditor + " " + responce.getTrip().getCarrierName().concat(";");

                    /** Печатаем перевозчика */
                    fiscalService.commandService.printText(line);

                    ArrayList<AnalitikStructure> carrierAnalitiks = responce.getTrip().getCarrier_anl();
                    if (carrierAnalitiks != null) {
                        for (AnalitikStructure anl : carrierAnalitiks) {
                            line = anl.getCode().concat(" ").concat(anl.getValue()).concat(";");
                            fiscalService.commandService.printText(line);
                        }
                    }

                    line = "Квиток №" + responce.getTicket().get(0).getInnerNumber() + ";";
                    fiscalService.commandService.printText(line);

                    line = responce.getTicket().get(0).getSeat().getSeatClass() + ";";
                    fiscalService.commandService.printText(line);
                }

                Float summ = new Float(0);

                // Every ticket in the response contributes its own positions, while the header
                // lines above use only the first ticket.
                for (BuyedTicketStructure buyedTicket : responce.getTicket()) {
                    ParseFiscalDataForTovar parser = new ParseFiscalDataForTovar();
                    /** Парсим оплату билета */
                    parser.parsePayments(buyedTicket.getMoney());

                    String burfStr = new Gson().toJson(parser.tovarList);
                    Log.d(TAG, "Outp: " + burfStr);
                    burfStr = new Gson().toJson(buyedTicket.getMoney());
                    Log.d(TAG, "Inp: " + burfStr);

                    for (ParseFiscalDataForTovar.Tovar tovar : parser.tovarList) {

                        burfStr = new Gson().toJson(tovar);
                        Log.d(TAG, "Proccesing tovar: " + burfStr);

                        /** Раздел для генерации кодной надбавки на платежи */
                        String addedCode = "";
                        if (tovar.nalogType != null) {
                            // Tax suffix for the position code: percent digits without the dot,
                            // then the tax type. For example nalogPrc 0.2 and nalogType 1 give
                            // "02" + "1", so code "X" becomes "X021". Positions without a tax type
                            // keep the bare code.
                            addedCode = tovar.nalogPrc.toString().replace(".", "") + tovar.nalogType.toString();
                        }

                        /** Получаем код, по которому будет идентифицирована позиция в БД */
                        Long longCode = getFiscalCodeByCode(tovar.code + addedCode);
                        if (longCode == null)
                            longCode = setFiscalCodeByCode(tovar.code + addedCode);

                        try {
                            if (fiscalService.btAvailable) {
                                Integer nalogGroup = -1;
                                Float nalogPercent = new Float(0);
                                Integer nalogType = 1;
                                if (tovar.nalogType != null) {
                                    nalogType = tovar.nalogType;
                                    nalogPercent = tovar.nalogPrc;
                                }
                                /** Определяем группу налога */
                                for (FiscalNalog item : fiscalService.nalogList) {
                                    // The position's percent is stored as a fraction and the
                                    // device table as whole percent, so it is multiplied by 100
                                    // before comparing: 0.2 becomes 20.0. The first entry matching
                                    // both type and percent wins. If nothing matches, nalogGroup
                                    // stays -1 and the name gets no suffix.
                                    if (item.nalogType.equals(nalogType) && (item.perc.compareTo(new Float(nalogPercent * 100)) == 0)) {
                                        nalogGroup = item.nalogId;
                                        break;
                                    }
                                }
                                /** Вывод позиции квитка */
                                longCode = longCode + 500;
                                String suffix = "";
                                // Groups 0 to 4 map to the letters А to Д appended to the item
                                // name. Any other group adds nothing.
                                if (nalogGroup == 0) suffix = " А";
                                if (nalogGroup == 1) suffix = " Б";
                                if (nalogGroup == 2) suffix = " В";
                                if (nalogGroup == 3) suffix = " Г";
                                if (nalogGroup == 4) suffix = " Д";

                                Boolean status = fiscalService.commandService.addFreeTovar(longCode.toString(), tovar.name.concat(suffix), nalogGroup, 1, "00", "", new Float(1), tovar.price);
                                Log.d(TAG, "Adding tovar status:".concat(status.toString()));
                                // If the device rejects a position, the whole open fiscal document
                                // is cancelled and the method returns early. disableTicketButton
                                // and requestVoucher are then never reached, so the print button
                                // stays visible.
                                if (!status) {
                                    closeProgress();
                                    showNotify("Помилка при виводі фіскальної позиції:".concat(tovar.name) + "!, анульовую чек", Toast.LENGTH_LONG);
                                    logE(TAG, "Can`t put fiscal tovar on check, anull check");

                                    /** Отправляем лог устройства в БД */
                                    logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                                    fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                                    closeProgress();
                                    return;
                                }
                            }
                            summ += tovar.price;
                        } catch (NumberFormatException e) {
                            logE(TAG, e.getMessage());
                        }
                    }
                }

                Boolean result =  false;
                /** Печать суммы на фискальном устройстве */
                if (fiscalService.btAvailable) {
                    String sumString = fiscalService.commandService.printSumm();
                    // A null reply means the sum could not be shown, so the open document is
                    // cancelled.
                    if (sumString == null) {
                        showNotify("Помилка при виводі сумми!, анульовую чек", Toast.LENGTH_LONG);
                        logE(TAG, "Can`t show summ on check, anull it");
                        /** Отправляем лог устройства в БД */
                        logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                        fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                        closeProgress();
                        return;
                    }

                    Log.d(TAG, "Printed summa: ".concat(sumString));

                    // The sum comes back with a ";" terminator, for example "123.45;" becomes
                    // "123.45", which is then parsed as the payment amount.
                    sumString = sumString.replace(";", "");

                    // An empty sum after stripping ";" also cancels the document instead of paying
                    // zero.
                    if (sumString.isEmpty()) {
                        showNotify("Помилка при друкові сумми!, анульовую чек", Toast.LENGTH_LONG);
                        logE(TAG, "Can`t print payment on check, anull it");
                        /** Отправляем лог устройства в БД */
                        logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                        showProgress("Провожу анулювання квитка");
                        fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                        closeProgress();
                        return;
                    }

                    /** Передаем коммант сделать платеж на всю сумму */
                    String payStatus = fiscalService.commandService.payment(1, new Float(sumString));

                    if (payStatus == null) {
                        showNotify("Помилка при вказанні оплаченої сумми!, анульовую чек", Toast.LENGTH_LONG);
                        logE(TAG, "Can`t set payment on check, anull it");

                        /** Отправляем лог устройства в БД */
                        logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                        fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                        closeProgress();
                        return;
                    }
                    Log.d(TAG, "Made payment on check, summ:".concat(payStatus));

                    /** Получаем закрытие чека и получение его идентификатора */
                    String fiscalDocNumber = fiscalService.commandService.closeDoc(FiscalService.CloseFiscalDocCommand);
                    // A null reply means the check was not closed, so the document is cancelled
                    // and the voucher is not requested.
                    if (fiscalDocNumber == null) {
                        showNotify("Помилка при Закритті чеку!, анульовую чек", Toast.LENGTH_LONG);
                        logE(TAG, "Can`t close check, anull it");

                        /** Отправляем лог устройства в БД */
                        logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                        result = true;
                        fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                        closeProgress();
                        return;
                    }

                    log(TAG, "Closed check, number: ".concat(fiscalDocNumber));
                }

            } else {
                closeProgress();
                showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            closeProgress();
            showNotify(asuService.getLastError().getLocalizedMessage(this), Toast.LENGTH_LONG);
        }
        /** Убираем кнопку покупки с экрана */
        disableTicketButton();
        log(TAG, "Done BuyTicket");

        try {
            // documentNum was taken before printing started. A failure here is only logged
            // together with the whole response.
            asuService.requestVoucher(responce.getTicket().get(0).getOuterNumber(), documentNum, true);
        } catch (Exception e) {
            logE(TAG, "Can`t commit voucher: " + new Gson().toJson(responce));
        }
        closeProgress();
    }

    @UiThread
    public void disableTicketButton() {
        // Hidden after a finished sale so the ticket cannot be printed again from this screen.
        printVoucherOnFiscal.setVisibility(View.GONE);
    }

    /**
     * По входному коду, возвращаем внутренний код
     *
     * @param code
     * @return
     */
    public Long getFiscalCodeByCode(String code) {
        Long res = null;

        // Only the first record with this code is used. The method returns null when none exists.
        List<FiscalDataRecord> objects = fiscalDataDao.queryForEq("code", code);

        if (objects.size() > 0) {
            res = objects.get(0)._id;
        }
        return res;
    }

    /**
     * Добавляем код, ищем идентификатор записи по уникальному коду
     *
     * @param code
     * @return
     */
    public Long setFiscalCodeByCode(String code) {
        Long res = null;
        FiscalDataRecord record = new FiscalDataRecord();
        record.code = code;
        fiscalDataDao.create(record);
        // The id is read back from the record after insertion.
        res = record._id;
        return res;
    }

    /**
     * Показ предупреждения; вызывается и из фоновых потоков
     */
    @UiThread
    void showNotify(final String message, final int length) {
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

    private void logE(String tag, String message) {
        Log.e(tag, message);

        // Writes each error to both logcat and the application logger.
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
        // The check lets this be called several times along one path without failing on an already
        // dismissed dialog.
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
