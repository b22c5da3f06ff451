/*
 * Prints the tickets of one purchase reply as a single fiscal check, and maps each money line's
 * code to a local numeric id kept in the database. printCheck sends commands to the fiscal device
 * through FiscalService in a fixed order: reset, operator, open document, header text, one item
 * per parsed money line, sum, payment, then close. Any failed step after the items start cancels
 * the open document, sends the device's rolling log to Logger1 and reports the error through the
 * Screen callbacks. getFiscalCodeByCode and setFiscalCodeByCode keep the code-to-id table that
 * gives each item its printed code. The header and every device step run only when
 * fiscalService.btAvailable is true, but the database lookups run either way.
 */
package com.talvezo.amrm.autostation.Utility;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.talvezo.FiscalService;
import com.talvezo.R;
import com.talvezo.amrm.autostation.Logger1;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog;
import com.talvezo.amrm.autostation.fiscalClasses.ParseFiscalDataForTovar;
import com.talvezo.asu.autostastion.objects.structures.AnalitikStructure;
import com.talvezo.asu.autostastion.objects.structures.BuyedTicketStructure;
import com.talvezo.asu.autostastion.objects.structures.TicketBuyReplayStructure;
import com.google.gson.Gson;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints sold tickets as one fiscal check; the sell and voucher screens share it.
 */
public class PrintTicketOnFiscal
{

    /**
     * The screen printing the check: its progress and notices.
     */
    public interface Screen
    {
        void showNotify(String message, int length);

        void showProgress(String message);

        void closeProgress();
    }

    /**
     * Log tag shared by every Android log and Logger1 call in this class.
     */
    private static String TAG = PrintTicketOnFiscal.class.getCanonicalName();

    FiscalService fiscalService;
    Logger1 logger1;
    RuntimeExceptionDao<FiscalDataRecord, String> fiscalDataDao;
    /**
     * Label texts are read from resources once, in the constructor, and are then reused for every
     * check.
     */
    String strahVid1, strahVid2, rejsLabel, seatLabel, expeditor;

    public PrintTicketOnFiscal(Context context, FiscalService fiscalService, Logger1 logger1,
                               RuntimeExceptionDao<FiscalDataRecord, String> fiscalDataDao)
    {
        this.fiscalService = fiscalService;
        this.logger1 = logger1;
        this.fiscalDataDao = fiscalDataDao;
        strahVid1 = context.getString(R.string.strahVid1);
        strahVid2 = context.getString(R.string.strahVid2);
        rejsLabel = context.getString(R.string.rejsName);
        seatLabel = context.getString(R.string.seatLabel);
        expeditor = context.getString(R.string.fiscalExpeditor);
    }

    /**
     * Prints the check of the reply's tickets: header lines, one item per money line with its tax
     * group, the sum, the payment, and closes it. Returns false when the printer failed a step;
     * the check is then cancelled and the screen told why.
     */
    public boolean printCheck(TicketBuyReplayStructure responce, String employeeCode, Screen screen)
    {
        // The header is printed only with a printer present. Without one, the item loop below
        // still runs and still creates database codes, but nothing is printed.
        if (fiscalService.btAvailable) {
            // Reads ticket 0 here and below, so the reply must hold at least one ticket. The
            // passenger, seat, ticket number and seat class are taken from the first ticket only.
            String info = responce.getTicket().get(0).getAdditionalInfo();

            /** Сброс фискального аппарата к начальным установкам */

            fiscalService.resetFiscalToDefault();

            /** Устновка оператора фискального устройства */
            String oderatorCommand = "0;000000;Касир ".concat(employeeCode) + ";";
            // The operator command is built from the employee code. For example, code "17" gives
            // "0;000000;Касир 17;".
            fiscalService.commandService.setOperator(oderatorCommand);

            /** Открываем документ фискализации */
            fiscalService.commandService.openFiscalDoc(fiscalService.operator, fiscalService.kassaNum, fiscalService.kassaType);

            /** Выводим информацию о пассажире */
            if (info != null && !info.isEmpty()) fiscalService.commandService.printLongText("Пасажир: " + info);

            /** Печать информации о рейсе */
            fiscalService.commandService.printText(strahVid1 + ";");
            fiscalService.commandService.printText(strahVid2 + ";");

            fiscalService.commandService.printLongText(responce.getTrip().getInsurance());
            // Each text line sent to printText ends with ";". The long texts for the passenger and
            // insurance are passed to printLongText without it.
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
            // A null carrier analytics list prints no extra lines. Each entry prints as "code
            // value;".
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

        Float summ = 0f;

        // Each ticket's money is parsed into its own list of items. All items of all tickets go
        // onto the one open check.
        for (BuyedTicketStructure buyedTicket : responce.getTicket()) {
            ParseFiscalDataForTovar parser = new ParseFiscalDataForTovar();
            /** Парсим оплату билета */
            parser.parsePayments(buyedTicket.getMoney());

            Log.d(TAG, "Outp: " + new Gson().toJson(parser.tovarList));
            Log.d(TAG, "Inp: " + new Gson().toJson(buyedTicket.getMoney()));

            for (ParseFiscalDataForTovar.Tovar tovar : parser.tovarList) {

                Log.d(TAG, "Proccesing tovar: " + new Gson().toJson(tovar));

                /** Раздел для генерации кодной надбавки на платежи */
                String addedCode = "";
                // The tax rate and type are added to the item code, so the same money code with
                // different taxes gets different ids. For example, rate 0.2 with type 1 gives
                // "0.2" without the dot, which is "02", plus "1", so the added code is "021".
                if (tovar.nalogType != null) {
                    addedCode = tovar.nalogPrc.toString().replace(".", "") + tovar.nalogType.toString();
                }

                /** Получаем код, по которому будет идентифицирована позиция в БД */
                Long longCode = getFiscalCodeByCode(tovar.code + addedCode);
                if (longCode == null)
                    longCode = setFiscalCodeByCode(tovar.code + addedCode);

                // Without a printer, only summ is updated, and the loop goes on to the next item.
                try {
                    if (fiscalService.btAvailable) {
                        // An item without a tax type is matched as type 1 at 0 percent. If no tax
                        // entry matches, the group stays -1.
                        Integer nalogGroup = -1;
                        Float nalogPercent = 0f;
                        Integer nalogType = 1;
                        if (tovar.nalogType != null) {
                            nalogType = tovar.nalogType;
                            nalogPercent = tovar.nalogPrc;
                        }
                        /** Определяем группу налога */
                        for (FiscalNalog item : fiscalService.nalogList) {
                            // The device's percent is compared with the item rate times 100, and
                            // must match exactly. For example, rate 0.2 matches perc 20. The first
                            // entry that matches on both type and percent wins.
                            if (item.nalogType.equals(nalogType) && (item.perc.compareTo(nalogPercent * 100) == 0)) {
                                nalogGroup = item.nalogId;
                                break;
                            }
                        }
                        /** Вывод позиции квитка */
                        longCode = longCode + 500;
                        String suffix = "";
                        // Groups 0 to 4 add the letters А to Д to the item name. Group -1, or any
                        // other value, adds no letter.
                        if (nalogGroup == 0) suffix = " А";
                        if (nalogGroup == 1) suffix = " Б";
                        if (nalogGroup == 2) suffix = " В";
                        if (nalogGroup == 3) suffix = " Г";
                        if (nalogGroup == 4) suffix = " Д";

                        // Each item is added with quantity 1 at the item's price.
                        Boolean status = fiscalService.commandService.addFreeTovar(longCode.toString(), tovar.name.concat(suffix), nalogGroup, 1, "00", "", 1f, tovar.price);
                        Log.d(TAG, "Adding tovar status:".concat(status.toString()));
                        // If one item fails, the whole check is cancelled. Items already added are
                        // not printed separately, and the method returns false.
                        if (!status) {
                            screen.closeProgress();
                            screen.showNotify("Помилка при виводі фіскальної позиції:".concat(tovar.name) + "!, анульовую чек", Toast.LENGTH_LONG);
                            logE(TAG, "Can`t put fiscal tovar on check, anull check");

                            /** Отправляем лог устройства в БД */
                            logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                            fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                            screen.closeProgress();
                            return false;
                        }
                    }
                    summ += tovar.price;
                } catch (NumberFormatException e) {
                    logE(TAG, e.getMessage());
                }
            }
        }

        /** Печать суммы на фискальном устройстве */
        if (fiscalService.btAvailable) {
            // printSumm returns the device's reply text. Null means the command failed, and the
            // check is cancelled.
            String sumString = fiscalService.commandService.printSumm();
            if (sumString == null) {
                screen.showNotify("Помилка при виводі сумми!, анульовую чек", Toast.LENGTH_LONG);
                logE(TAG, "Can`t show summ on check, anull it");
                /** Отправляем лог устройства в БД */
                logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                screen.closeProgress();
                return false;
            }

            Log.d(TAG, "Printed summa: ".concat(sumString));

            // Semicolons are removed before the reply is parsed. For example, a reply of "125.50;"
            // becomes "125.50".
            sumString = sumString.replace(";", "");

            // A reply that held only semicolons, or nothing, is treated as a failed sum.
            if (sumString.isEmpty()) {
                screen.showNotify("Помилка при друкові сумми!, анульовую чек", Toast.LENGTH_LONG);
                logE(TAG, "Can`t print payment on check, anull it");
                /** Отправляем лог устройства в БД */
                logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                screen.showProgress("Провожу анулювання квитка");
                fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                screen.closeProgress();
                return false;
            }

            /** Передаем коммант сделать платеж на всю сумму */
            String payStatus = fiscalService.commandService.payment(1, new Float(sumString));

            if (payStatus == null) {
                screen.showNotify("Помилка при вказанні оплаченої сумми!, анульовую чек", Toast.LENGTH_LONG);
                logE(TAG, "Can`t set payment on check, anull it");

                /** Отправляем лог устройства в БД */
                logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                screen.closeProgress();
                return false;
            }
            Log.d(TAG, "Made payment on check, summ:".concat(payStatus));

            /** Получаем закрытие чека и получение его идентификатора */
            String fiscalDocNumber = fiscalService.commandService.closeDoc(FiscalService.CloseFiscalDocCommand);
            if (fiscalDocNumber == null) {
                screen.showNotify("Помилка при Закритті чеку!, анульовую чек", Toast.LENGTH_LONG);
                logE(TAG, "Can`t close check, anull it");

                /** Отправляем лог устройства в БД */
                logger1.logAll(TAG, fiscalService.commandService.fetchRollingLog());

                fiscalService.commandService.cancelDoc(FiscalService.CancelDocCommand);
                screen.closeProgress();
                return false;
            }

            log(TAG, "Closed check, number: ".concat(fiscalDocNumber));
        }
        // Without the printer no check was printed.
        return fiscalService.btAvailable;
    }

    /**
     * По входному коду, возвращаем внутренний код
     *
     * @param code
     * @return
     */
    public Long getFiscalCodeByCode(String code) {
        // Looks up records whose code column equals code. If several match, the first returned
        // record's _id is used; if none match, the result is null.
        Long res = null;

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
        // Stores a new record with this code and returns its _id as it stands after create. The
        // caller uses it as the item's id from then on.
        Long res = null;
        FiscalDataRecord record = new FiscalDataRecord();
        record.code = code;
        fiscalDataDao.create(record);
        res = record._id;
        return res;
    }

    /**
     * Writes the error both to the Android log and to Logger1.
     */
    private void logE(String tag, String message) {
        Log.e(tag, message);
        logger1.logE(tag, message);
    }

    /**
     * Writes the debug message both to the Android log and to Logger1.
     */
    private void log(String tag, String message) {
        Log.d(tag, message);
        logger1.log(tag, message);
    }
}
