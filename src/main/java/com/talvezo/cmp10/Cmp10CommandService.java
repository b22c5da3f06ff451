/*
 * Drives a fiscal cash register over a Bluetooth socket. Each operation becomes an OutputCommand
 * holding a numeric code and a ';'-separated text payload, and every command method hands it to
 * requestCommand. That method clears stale input, sends the command, polls for a CommandResult,
 * resends after a checksum error, a sequence mismatch or long silence, and returns the matching
 * reply or null. Public methods turn the reply into true/false or its text. Composite flows such
 * as showFiscalDemo chain exchanges in order: set operator, open document, add goods, print total,
 * pay, close. All exchanges share the two streams and the busy/working/waiting flags, and the log
 * helpers also feed a 100-entry rolling log.
 */
package com.talvezo.cmp10;

import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import com.talvezo.cmp10.helper.Formater;
import com.talvezo.cmp10.helper.StatusDecryptor;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

public class Cmp10CommandService
{
    private static final String TAG = "com.talvezo.cmp10.Cmp10CommandService";
    /**
     * Fallback width in characters for printLongText, used when the version reply has fewer than
     * nine ';'-separated fields.
     */
    private static int LINE_SIZE = 35;
    /**
     * Charset for payloads that carry caller text (codes, names, amounts, operator data). The
     * fixed-literal payloads and the raw caller strings in printReport, cancelDoc, closeDoc and
     * similar methods use the platform default charset through getBytes(). Replies are decoded as
     * Cp1251 in the getters and with the default charset elsewhere.
     */
    public String encoding = "Windows-1251";
    /**
     * Both wrappers are built in the constructor and set to null by closeConnections.
     * requestCommand and run use them directly, so a closed service cannot exchange commands.
     */
    CommandResultInputStream in;
    OutputCommandOutputStream out;
    /**
     * isBusy and isWorking mirror the flags of the last reply seen in requestCommand. They are
     * fields, so their values carry over from one call to the next.
     */
    private boolean isBusy;
    private boolean isWorking;
    /**
     * Cached printer line width parsed from the version reply; -1 until a parse has happened.
     */
    private int lineSizeFromVersion = -1;
    /**
     * True only while requestCommand is blocked in readCommandResult. Any requestCommand call that
     * starts while it is set returns null at once, without sending.
     */
    private Boolean waitingForData = false;

    /**
     * The socket itself is touched only by cancel; closeConnections closes just the stream
     * wrappers.
     */
    private final BluetoothSocket btSocket;
    private Formater formater = new Formater();
    /**
     * Updated in requestCommand from every matching reply that carries a status. getFiscalStatus
     * hands out this same object, so callers see later updates.
     */
    private StatusDecryptor fiscalStatus = new StatusDecryptor();
    /**
     * Keeps the newest 100 entries; once full, each add drops the oldest entry.
     */
    private CircularFifoBuffer rollingLog = new CircularFifoBuffer(100);

    public Cmp10CommandService(BluetoothSocket socket, String pin) throws IOException
    {
        btSocket = socket;

        // If getOutputStream or getInputStream throws, the error reaches the caller.
        try
        {
            // The pin is passed only to the output wrapper; the input wrapper receives the raw
            // socket stream.
            out = new OutputCommandOutputStream(socket.getOutputStream(), pin);
            in = new CommandResultInputStream(socket.getInputStream());
        } catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public StatusDecryptor getFiscalStatus()
    {
        return this.fiscalStatus;
    }

    /**
     * Returns the live buffer rather than a snapshot, so its contents change as further log calls
     * arrive.
     */
    public Collection<String> fetchRollingLog()
    {
        return this.rollingLog;
    }

    /**
     * The four log helpers write to Logcat and prefix the rolling-log entry with its level, e.g.
     * "ERROR:setDate failed".
     */
    private void logE(String message)
    {
        Log.e(TAG, message);
        rollingLog.add("ERROR:" + message);
    }

    private void logD(String message)
    {
        Log.d(TAG, message);
        rollingLog.add("DEBUG:" + message);
    }

    private void logW(String message)
    {
        Log.w(TAG, message);
        rollingLog.add("WARN:" + message);
    }

    private void logI(String message)
    {
        Log.i(TAG, message);
        rollingLog.add("INFO:" + message);
    }

    /**
     * Blocks on reads into a local 1024-byte buffer and returns only when a read throws
     * IOException. The loop and requestCommand read from the same stream.
     */
    public void run()
    {
        byte[] buffer = new byte[1024];

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                in.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Writes raw bytes with no command framing and no reply handling. An IOException is dropped
     * here, so the caller gets no failure signal.
     */
    public void write(byte[] buffer) {
        try {
            out.write(buffer);
        } catch (IOException e) { }
    }

    /**
     * Closes the socket; a failure to close is ignored.
     */
    public void cancel() {
        try {
            logI("Closing Bluetooth Socket");
            btSocket.close();
        } catch (IOException e) { }
    }

    /**
     * Closes the input first and then the output. Each has its own try, so a failure closing one
     * still lets the other be closed.
     */
    public void closeConnections(){
        try {
            if (in != null){
                logD("Closing input stream connection");
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (out != null){
                logD("Closing output stream connection");
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        in = null;
        out = null;
    }

    //Will request Date the value from CMP10
    // in case of any error will return Null
    public String getDate() {
        // Sends code 33 with an empty payload. Returns the reply decoded as Cp1251, or null when
        // requestCommand gives no reply or the charset is unavailable.
        OutputCommand oc = new OutputCommand();
        oc.cmd = 33;
        oc.data = "".getBytes();
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            try {
                return (new String(cr.data, "Cp1251"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //will return String with battery status
    public String getBatteryStatus(){
        // The payload is the fixed text "0;". The reply text is returned as is, with no parsing.
        OutputCommand oc = new OutputCommand();
        oc.cmd = -119;
        oc.data = "0;".getBytes();
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            try {
                return new String (cr.data, "Cp1251");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //Will request Version from CMP10 in case of any error will return Null
    public String getVersion() {
        OutputCommand oc = new OutputCommand();
        // The reply is also the source getLineSize splits on ';' to find the line width.
        oc.cmd = -128;
        oc.data = "".getBytes();
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            try {
                String responce = new String(cr.data, "Cp1251");
                logD("Version: " + responce);
                return responce;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //will fetch Max Line Size from Version from printer
    public int getLineSize(){
        // The size is cached after the first parse. Any value ≤ 0, including the initial -1, makes
        // it request the version again. The size is the ninth ';'-separated field of the version
        // reply (index 8); with no reply or a shorter one LINE_SIZE is used.
        if (lineSizeFromVersion > 0){
            return lineSizeFromVersion;
        } else {
            String ver = getVersion();
            // A null version reply is treated like a reply with too few fields, so LINE_SIZE is
            // returned and nothing is cached.
            String [] parts = ver == null ? new String[0] : ver.split(";");
            if (parts.length < 9) {
                return LINE_SIZE;
            }
            // Integer.valueOf throws NumberFormatException if the ninth field is not a plain
            // decimal integer (for example, it has a space). The exception is not caught here.
            lineSizeFromVersion = Integer.valueOf(parts[8]);
            return lineSizeFromVersion;
        }
    }


    //Set Date and Time of the hardware fiscal machine
    public String setDate(Date date)
    {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 32;
        // SimpleDateFormat uses the default time zone. It writes two-digit day, month and year,
        // then 24-hour hours and minutes, each group followed by ';'.
        oc.data = new SimpleDateFormat("ddMMyy;HHmm;").format(date).getBytes();
        logD("Trying to set Date, request:" + date.toString());

        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            try {
                logD("new Date:" + new String(cr.data, "Cp1251"));
                return (new String(cr.data, "Cp1251"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        logE("setDate failed");
        return null;
    }
    //Запрос ставки НАЛОГА по индексу
    public String getNalogString(Integer NalogId) {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 72;
        logD("Trying to fetch Nalog, nalogId=" + NalogId);
        // The id is sent as its decimal text plus ';', e.g. 3 becomes "3;". A null id throws
        // NullPointerException before anything is sent.
        oc.data = NalogId.toString().concat(";").getBytes();

        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("request getNalogString, responce:"+cr.data);
            try {
                return (new String(cr.data, "Cp1251"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        logE("request getNalogString, responce:null");
        return null;
    }

    /*
    * payMethodType - номер платежной формы в машине
    * */
    public String getPaymentString(Integer payMethodType) {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 46;
        logD("Trying to fetch PaymentMethod, Id=" + payMethodType);
        // Same framing as getNalogString: payment form 2 is sent as "2;".
        oc.data = payMethodType.toString().concat(";").getBytes();

        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("request getPaymentString, responce:"+cr.data);
            try {
                return new String(cr.data, "Cp1251");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        logE("request getPaymentString, responce:null");
        return null;
    }


    //Will request SerialNumber from CMP10 in case of any error will return Null
    public String getSerialNumber() {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 66;
        oc.data = "".getBytes();
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            try {
                return (new String(cr.data, "Cp1251"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    //запрос на двойную ширину каментарии
    public void setDoubleWidthComment() {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 58;
        // Both width methods use code 58 and differ only in the payload ("0800;" here, "0000;" in
        // the single-width one). The reply is ignored, so a failure goes unnoticed by the caller.
        oc.data = "0800;".getBytes();
        logD("Trying to set Double Width font");
        requestCommand(oc);
    }

    //запрос на одинарную ширину каментарии
    public void setSingleWidthComment() {
        OutputCommand oc = new OutputCommand();
        oc.cmd = 58;
        logD("Trying to set Single Width font");
        oc.data = "0000;".getBytes();
        requestCommand(oc);
    }

    //открытие документа
    public Boolean openFreeDoc(Boolean useBothPapers) {
        Boolean result;
        // With useBothPapers set, paper source 2 is selected first. A failed selection does not
        // stop the document from opening.
        if (useBothPapers) {
            selectPaper(2);
        }
        OutputCommand oc = new OutputCommand();
        oc.cmd = 96;
        oc.data = "".getBytes();

        logD("Trying to open free document, useBothPapers:"+useBothPapers.toString());
        // Any reply that requestCommand accepts counts as success; its data is not examined.
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Free document Opened");
            result = true;
        } else {
            logE("openFreeDoc failed");
            result = false;
        }
        return result;
    }

    //отсуп линий в бумаге
    public Boolean skipLines(String lines) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -123;
        // The count text is sent unchanged with no ';' appended, so the caller must supply the
        // full field, terminator included.
        oc.data = lines.getBytes();
        logD("Trying to skip lines, count:"+lines);
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Lines are skipped");
            result = true;
        } else {
            logE("skipLines failed");
            result = false;
        }
        return result;
    }

    public Boolean cutDoc() {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -122;
        oc.data = "".getBytes();
        logD("Cutting document");
        CommandResult cr = requestCommand(oc);
        // As with the other Boolean commands, true means only that a reply with the right sequence
        // arrived.
        if (cr != null) {
            logD("Success");
            result = true;
        } else {
            logE("cutDoc returned NULL");
            result = false;
        }
        return result;
    }

    public String getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. Manufacturer "M" with model "M 5" gives "M 5", and
        // model "5" gives "M 5".
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    //Print demo document
    public Boolean showDemo() {
        Log.d(TAG, "Start Testing speed");
        Date startime = new Date();
        // Times 100 back-to-back serial-number exchanges, including any retries inside
        // requestCommand. These steps log through Log.d, not the rolling log.
        for (int i = 0; i <100; i++){
            getSerialNumber();
        }
        Date stopTime = new Date();
        Log.d(TAG, "Stop Testing speed");
        openFreeDoc(false);
        // The long division happens before conversion to float, so the fraction is lost: 1234 ms
        // gives 12.0 ms per command, not 12.34.
        float total = (stopTime.getTime() - startime.getTime()) / 100L;
        printText("Тест друку;");
        printText("Виконання 1-ї команди за:"+total+" мс;");
        // 1000 / 12.0 gives 83.33 per second. If the 100 calls took under 100 ms, total is 0 and
        // the float division gives Infinity.
        float commandPerSecond = 1000 / total;
        printText("Команд за секунду:" + String.format(Locale.US,"%.2f", commandPerSecond)+";");
        printText("Модель:"+getDeviceName()+";");
        printText("ОС:"+Build.VERSION.CODENAME+" "+Build.VERSION.RELEASE+";");
        // The return value is true whatever the individual steps returned.
        closeDoc("0;");
        return true;
    }
    //Show Demo FiscalCheck
    public Boolean showFiscalDemo(){
        Log.d(TAG, "Show Fiscal Demo");
        // The order matters: operator, open fiscal document, four items of count 1 at 10.00 each,
        // total, payment of 100.00 on form 0, then close with marker "1;". Every step result
        // except the item adds is ignored.
        setOperator("0;000000;Касир;");
        openFiscalDoc("0", "1", "0");
        Log.d(TAG,"Result add:"+addFreeTovar("123", "Тестова назва 1", 1, 1, "00", "", 1f, 10f).toString());
        Log.d(TAG,"Result add:"+addFreeTovar("124", "Тестова назва 2", 1, 1, "00", "", 1f, 10f).toString());
        Log.d(TAG,"Result add:"+addFreeTovar("125", "Тестова назва 3", 1, 1, "00", "", 1f, 10f).toString());
        Log.d(TAG,"Result add:"+addFreeTovar("126", "Тестова назва 4", 1, 1, "00", "", 1f, 10f).toString());
        printSumm();
        payment(0, 100.0f);
        closeDoc("1;");
        // Always reports false, whatever the steps returned.
        return false;
    }
    //Open free document
    public Boolean printFreeDoc() {
        // The outcome of opening is not checked; true is returned in every case.
        openFreeDoc(false);
        return true;
    }


    //Queries tovar index by code, returns null on failure
    public String fetchTovIndex(String code) {
        String rResult;
        logD("Seeking Index by code, code:"+code);
        OutputCommand comm = new OutputCommand();
        comm.cmd = 37;
        // Code 37 is sent as "code;" in the configured encoding. getTovarIndex sends the same
        // command and differs only in its log text.
        code = code.concat(";");
        try {
            comm.data = code.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        CommandResult commResult = requestCommand(comm);
        if (commResult != null) {
            // The reply is decoded with the platform default charset, not Cp1251.
            logD("Seeks result: "+new String (commResult.data));
            rResult = new String (commResult.data);
        } else {
            logE("fetchTovIndex returned NULL");
            rResult = null;
        }
        return rResult;
    }
    //добавляет тоар в документ
    //if adding fails, the tovar is created once (when missing in DB) and adding is retried
    public Boolean addFreeTovar(String code, String tName, Integer nalogGroup,
                                Integer tGroup, String pribl, String vidimir,
                                Float count, Float summa) {
        String addResult;
        Boolean isCreated = false;
        // The loop makes at most two add attempts. One index lookup, and possibly a create,
        // happens between them.
        while (true) {
            logD("Trying to add Fiscal Tovar");
            // String.format follows the default locale, which may write a decimal comma. Replacing
            // ',' with '.' keeps the device format: count 1f becomes "1.000" and summa 10f becomes
            // "10.00".
            addResult = addFiscalTovar(code, String.format("%.3f", count).replace(",", "."),
                    String.format("%.2f", summa).replace(",", "."));
            logD("Fiscal tovar added, Result:"+addResult);
            // An add counts as accepted only when the reply text begins with the formatted amount.
            // For summa 10f, a reply starting "10.00" succeeds, while an error text or null reply
            // leads to the lookup branch.
            if (addResult == null || !addResult.startsWith(String.format("%.2f", summa).replace(",", "."))) {
                if (isCreated) {
                    //second pass of seekin for index
                    logE("addFreeTovar failed");
                    return false;
                } else {
                    logD("Checking free tovar code, code:"+code);
                    //check for logical free tovar code on Index
                    String tovIndex = fetchTovIndex(code);
                    // With no reply to the index lookup, no second add is tried.
                    if (tovIndex != null) {
                        // A "FFFFFF" marker in the lookup reply triggers creation. The create
                        // result is not checked; the second add attempt decides success.
                        if (tovIndex.contains("FFFFFF")) {
                            logD("Tovar is missing in DB, creating new");
                            // create tovar only if index contains FFFFFF
                            createTovar(code, tName, nalogGroup, tGroup, pribl, vidimir);
                            isCreated = true;
                        } else {
                            //skip creation step if TovIndex is OK
                            isCreated = true;
                        }
                    } else {
                        //no response on index request
                        return false;
                    }
                }
            } else {
                return true;
            }
        }
    }
    //открытие фискального документа
    public Boolean openFiscalDoc(String operatorNum, String kasaNum, String type) {
        Boolean result;
        OutputCommand comm = new OutputCommand();
        comm.cmd = 99;
        // Fields are joined with ';' and the last one is terminated too, e.g. "0;1;0;" in
        // showFiscalDemo.
        String operation = operatorNum + ";" + kasaNum + ";" + type + ";";
        try {
            comm.data = operation.getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to open fiscal document, request(operator,kassa,type):"+operation);
        CommandResult commResult = requestCommand(comm);
        if (commResult != null) {
            logD("Fiscal document opened");
            result = true;
        } else {
            logE("openFiscalDoc failed");
            // On failure this returns null rather than false, so callers must check for null
            // before unboxing the result.
            result = null;
        }
        return result;
    }

    //добавляет тоар в документ
    public String addFiscalTovar(String code, String count, String price) {
        String result;
        OutputCommand comm = new OutputCommand();
        comm.cmd = 100;
        // For example, code "123", count "1.000" and price "10.00" give "123;1.000;10.00;". The
        // reply is what addFreeTovar compares against the price.
        String operation = code + ";" + count + ";" + price + ";";
        try {
            comm.data = operation.getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Adding fiscal record, code:"+code+ " data(code,count,price):"+operation);
        CommandResult commResult = requestCommand(comm);
        if (commResult != null) {
            logD("Result:"+new String (commResult.data));
            result = new String(commResult.data);
        } else {
            logE("Result of addFiscalTovar is NULL");
            result = null;
        }
        return result;
    }

    public Boolean printText(String str) {
        Boolean result;
        OutputCommand command = new OutputCommand();
        command.cmd = 97;
        try {
            // Every printed line needs a trailing ';': "Hello" is sent as "Hello;" and "Hello;" is
            // sent unchanged.
            if (str.endsWith(";")) {
                command.data = str.getBytes(encoding);
            } else {
                command.data = str.concat(";").getBytes(encoding);
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        logD("Trying to print text line: "+str);
        CommandResult cResult = requestCommand(command);

        if (cResult != null) {
            logD("Text line printed.");
            result = true;
        } else {
            logE("printText failed");
            result = false;
        }
        return result;
    }

    public Boolean printText(ArrayList<String> lines) {
        Boolean result;
        result = false;
        // A null or empty list returns false. Otherwise lines print in order, the first failed
        // line stops the rest, and true means every line printed.
        if (lines != null) {
            if (lines.size() > 0) {
                for (String line : lines) {
                    result = printLongText(line);
                    if (!result) {
                        return false;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public Boolean printLongText(String str) {
        Boolean result = false;
        // Splits on character count. With width 35, an 80-character string prints as 35, 35 and 10
        // characters, each as its own printText call, and stops at the first chunk that fails.
        if (str.length() > getLineSize()) {
            // getLineSize is called up to three times per chunk. Until a width is cached, each
            // call sends a version request to the device.
            for (int i = 0; i < str.length(); i += getLineSize()) {
                if ((i + getLineSize()) > str.length()) {
                    result = printText(str.substring(i));
                } else {
                    result = printText(str.substring(i, i + getLineSize()));
                }
                if (!result) {
                    break;
                }
            }
        } else {
            result = printText(str);
        }
        return result;
    }

    //печать отчета
    public Boolean printReport(String reportType) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -95;
        // The report type is sent exactly as given, in the default charset, with no ';' appended.
        oc.data = reportType.getBytes();
        logD("Trying to print Report, text:"+reportType);
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Report printed");
            result = true;
        } else {
            logE("printReport failed");
            result = false;
        }
        return result;
    }

    //Печать расширенного отчета
    public Boolean printAdditionalReport(String callFromWhere) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -90;
        // Same framing as printReport: the caller's text goes out unchanged.
        oc.data = callFromWhere.getBytes();
        logD("Trying to print additional report, text:"+callFromWhere);
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Additional Report is printed");
            result = true;
        } else {
            logE("printAdditionalReport failed");
            result = false;
        }
        return result;
    }

    //Отчет за период
    public Boolean printPeriodicReport(String firstDay, String lastDay, Boolean isAdditional) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -94;
        String request = firstDay.concat(";")
                .concat(lastDay).concat(";")
                .concat(isAdditional ? "0" : "1").concat(";");
        try {
            oc.data = request.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        logD("Trying to print periodic report, request(from;to;simpleType):" + request);
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Periodic report Printed");
            result = true;
        } else {
            logE("printPeriodicReport failed");
            result = false;
        }
        return result;
    }

    //Печать чеков по диапазону номеров
    public Boolean printPreviousChecksByNumberRange(String firstNumber,
                                                    String lastNumber) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -91;
        try {
            // For example, numbers "5" and "9" are sent as "5;9;".
            oc.data = firstNumber.concat(";").concat(lastNumber).concat(";").getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        logD("Trying to print checks by numbers, request(start;end):"+new String(oc.data));
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Checks printed");
            result = true;
        } else {
            logE("printPreviousChecksByNumberRange failed");
            result = false;
        }
        return result;
    }

    //создание De facto fiscal Tovar
    public String createTovar(String code, String name, Integer NalogGroup,
                              Integer tovarGroup, String modif, String vimir) {
        String commResult;
        OutputCommand comm = new OutputCommand();
        comm.cmd = 36;
        String sReq = "";
        // Builds "code;name;tax;group;modif;vimir;". The showFiscalDemo values give "123;Тестова
        // назва 1;1;1;00;;", where an empty vimir leaves an empty last field.
        sReq = sReq.concat(code).concat(";").concat(name).concat(";");
        sReq = sReq.concat(NalogGroup.toString()).concat(";");
        sReq = sReq.concat(tovarGroup.toString()).concat(";")
                .concat(modif).concat(";")
                .concat(vimir).concat(";");
        try {
            comm.data = sReq.getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Programing new fiscal tovar: "+sReq);
        CommandResult cr = requestCommand(comm);
        if (cr != null) {
            logD("Programing new fiscal tovar result: "+new String(cr.data));
            commResult = new String(cr.data);
        } else {
            logE("createTovar returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //получение ID по коду фиск.товара
    public String getTovarIndex(String code) {
        String commResult;
        OutputCommand comm = new OutputCommand();
        comm.cmd = 37;
        // Sends the same code-37 request as fetchTovIndex, with the same "code;" payload and
        // default-charset reply.
        String sReq = code.concat(";");
        try {
            comm.data = sReq.getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to fetch tovar index, code:"+sReq);
        CommandResult cr = requestCommand(comm);
        if (cr != null) {
            logD("fetched tovar index:"+ new String (cr.data));
            commResult = new String(cr.data);
        } else {
            logE("getTovarIndex returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //Печать итоговой суммы на бумаге
    public String printSumm() {
        String commResult;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 109;
        // Fixed payload "1;". The reply text is returned to the caller.
        oc.data = "1;".getBytes();
        logD("trying to print Summ on document");
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Summa are printed, result:"+new String(cr.data));
            commResult = new String(cr.data);
        } else {
            logE("printSumm failed");
            commResult = null;
        }
        return commResult;
    }
    //payment by the given payment form
    public String payment(int forma, Float summa) {
        String commResult;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 103;
        try {
            // The form number and amount are joined as "form;amount;", e.g. 0 and 100f give
            // "0;100.00;". The comma is replaced as in addFreeTovar.
            oc.data = (String.valueOf(forma)).concat(";")
                    .concat(String.format("%.2f", summa).replace(",", "."))
                    .concat(";").getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to process payment, summa:"+summa.toString());
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Payment maded, result:"+new String (cr.data));
            commResult = new String (cr.data);
        } else {
            logE("payment returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //Установка ID оператора
    public Boolean setOperator(String idOperatora) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 47;
        try {
            // Sent unchanged, so the caller supplies all separators, e.g. "0;000000;Касир;".
            oc.data = idOperatora.getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to set operator, operator:"+idOperatora);
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Operator is set");
            result = true;
        } else {
            logE("setOperator failed");
            result = false;
        }
        return result;
    }
    //Отмена документа
    public Boolean cancelDoc(String code) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 107;
        // The code is sent raw in the default charset with no ';' added.
        oc.data = code.getBytes();
        logD("Requesting CancelDocument - code:"+code);
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Succesfull");
            result = true;
        } else {
            logE("CancelDoc returned NULL");
            result = false;
        }
        return result;
    }
    //внесение и изъятие денег из кассы
    public String moneyMovement(String operator, Float summa) {
        String commResult;
        //operator is integer Operator ID
        OutputCommand oc = new OutputCommand();
        oc.cmd = 119;
        try {
            // Produces "operator;amount;", e.g. "1" and 50f give "1;50.00;".
            oc.data = operator.concat(";")
                    .concat(String.format("%.2f", summa).replace(",", "."))
                    .concat(";").getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to move cache, request(operator,summa):"+new String(oc.data));
        CommandResult cResult = requestCommand(oc);
        if (cResult != null) {
            logD("Move cache is successfull, result:"+new String(cResult.data));
            commResult = new String(cResult.data);
        } else {
            logE("moneyMovement returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //выбор бумаги для печати
    public Boolean selectPaper(Integer source) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 98;
        // Source 2 is sent as "2;". openFreeDoc uses this before opening when both papers are
        // requested.
        oc.data = source.toString().concat(";").getBytes();
        logD("Selecting paper, source="+source);
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Paper selected");
            result = true;
        } else {
            logE("selectPaper failed");
            result = false;
        }
        return result;
    }
    //Печать заведенной информации
    public Boolean printInfo(String source) {
        Boolean result;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -124;
        // The info type is sent raw in the default charset.
        oc.data = source.getBytes();
        logD("Trying to print info, type:"+source);
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Info printed");
            result = true;
        } else {
            logE("printInfo failed");
            result = false;
        }
        return result;
    }

    public String closeDoc(String marker) {
        String commResult;
        OutputCommand oc = new OutputCommand();
        oc.cmd = 101;
        // The marker is sent raw; the demos pass "0;" and "1;".
        oc.data = marker.getBytes();
        logD("Closing document, marker:"+marker);
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Document closed, result: "+new String(cr.data));
            commResult = new String(cr.data);
        } else {
            logE("closeDoc returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //Получение сумм за день
    public String getSummsForDay(Integer flag, Integer index, Integer maxRow) {
        String commResult;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -32;
        try {
            // Three fields each end with ';': flag 1, index 0 and maxRow 10 give "1;0;10;".
            oc.data = flag.toString().concat(";")
                    .concat(index.toString().concat(";")
                    .concat(maxRow.toString().concat(";"))).getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("Trying to fetch Day summaries, request(source,index,modificator):"+new String (oc.data));
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Fetched:"+new String(cr.data));
            commResult = new String(cr.data);
        } else {
            logE("getSummsForDay returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //Счетчики дня
    public String getDayCounters(Integer source) {
        String commResult;
        OutputCommand oc = new OutputCommand();
        oc.cmd = -30;
        try {
            // The source number plus ';', e.g. 0 gives "0;".
            oc.data = source.toString().concat(";").getBytes(encoding);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        logD("fetching day counters, source="+source);
        CommandResult cr = requestCommand(oc);
        if (cr != null) {
            logD("Fetched Day Counters: "+new String(cr.data));
            commResult = new String(cr.data);
        } else {
            logE("getDayCounters returned NULL");
            commResult = null;
        }
        return commResult;
    }
    //Включение звука
    public void getBeep() {
        OutputCommand oc = new OutputCommand();
        oc.cmd = -126;
        // Fixed payload "2;"; the reply is ignored.
        oc.data = "2;".getBytes();
        logD("making Sound");
        requestCommand(oc);
    }

    /**
     * Sends one command and waits for the reply whose sequence matches it. Returns null when a
     * read is already in progress, after more than three resends, or on an I/O error during
     * reading.
     */
    public CommandResult requestCommand(OutputCommand command) {
        //if we are currently waiting for meaningful data - return null, to make sure, that async reading will not break us here
        if (waitingForData) return null;
        CommandResult r = null;
        Integer tryCount = 0;
        Integer commandSendCount = 0;
        boolean commandRepeat = false;
        // A command with sequence 0 takes the output stream's current sequence number. The command
        // keeps that number through every resend, which is how replies are matched.
        if (command.sequence == 0) {
            command.sequence = out.sequenceNumber;
        }
        // Keeps looping while there is no reply, the device reports busy or working, or a resend
        // is pending. Matching replies leave the loop through the return inside it.
        while (r == null || isWorking || isBusy || commandRepeat) {
            // The counter rises after each send, so at most four sends happen (counts 0 to 3)
            // before the fifth attempt gives up.
            if (commandSendCount > 3) {
                //seems like printer do not repond on our commands
                return null;
            }

            // Sending happens only on the first pass or when a resend was requested, and it
            // restarts the wait counter.
            if ((commandSendCount == 0) || commandRepeat) {
                commandRepeat = false;
                tryCount = 0;
                //send command
                //first to fix oversized printer response just read all waiting data
                //anyway we don`t have waiting data here without request
                try {
                    // Unread bytes here can only be leftovers from an earlier exchange. They are
                    // drained so the next read does not parse them as the reply to this command.
                    if (this.in.available() > 0) {
                        byte[] tempp = new byte[1024];
                        Integer i = 0;
                        while (this.in.available() > 0) {
                            int b = this.in.read();
                            // Only the first 1024 drained bytes are kept for the hex log; the rest
                            // are read and discarded.
                            if (i < tempp.length) {
                                tempp[i++] = (byte) b;
                            }
                        }
                        Log.d(TAG, "Throw away waiting data:" + formater.byteArrayToHex(tempp));
                    }
                    Log.d(TAG, "command: " + new Gson().toJson(command) + " tryCount:" + tryCount.toString() + " commandSendCount:" + commandSendCount + " isBusy:" + this.isBusy + " isWorking:" + this.isWorking);
                    // A send failure is only printed. The loop still counts the send and waits for
                    // a reply.
                    out.SendCommand(command);
                    Log.d(TAG, "Command sended");
                    out.flush();
                    Log.d(TAG, "called flush to output");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                commandSendCount++;
            }

            // Grows once per silent pass, where the last read gave no reply and the device was not
            // working. The pause below scales with it.
            if (r == null && !isWorking) {
                tryCount++;
            }
            try {
                //to make sure tha we do not entr this method while async read is running
                waitingForData = true;
                // The flag is raised only around this read, which is the window in which a second
                // call must not start its own exchange.
                r = this.in.readCommandResult();
                waitingForData = false;
                if (r != null) {
                    // A busy reply fixes tryCount at 1, so polling continues every 70 ms without
                    // resending for as long as replies stay busy.
                    if (r.isBusy) {
                        this.isBusy = true;
                        tryCount = 1;
                    } else {
                        this.isBusy = false;
                        //device reports a checksum error in the sent command, so the command is sent again
                        if (r.isCommandBroken) {
                            tryCount = 0;
                            commandRepeat = true;
                            //to make pause to give printer to recover
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "Cheksum error, resending command with new sequence number");
                        } else if (r.isWorking) {
                            this.isWorking = true;
                            tryCount = 0;
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            //CR not busy, this means input stream ready to provide data here we constorling that sequence number
                            if (r.sequence.equals(command.sequence)) {
                                Log.d(TAG, "Result found, sequence number:" + r.sequence.toString());
                                if (r.status != null) {
                                    // The device status is recorded before returning, so
                                    // getFiscalStatus reflects the latest accepted reply.
                                    fiscalStatus.updateStatus(r.status);
                                }
                                return r;
                            } else {
                                //sequence number does not match, so the command is sent again
                                Log.d(TAG, "Returned sequenced number don`t match command sequence number? repeating command with new sequence");
                                // Resets the output stream's sequence to the command's own number
                                // before resending. isWorking true keeps the loop going even after
                                // a null read.
                                commandRepeat = true;
                                out.sequenceNumber = command.sequence;
                                this.isWorking = true;
                            }
                        }
                    }
                } else {
                    // A null read clears isWorking, so the following passes count as silence and
                    // grow tryCount.
                    this.isWorking = false;
                    r = null;
                }
            } catch (IOException e) {
                // The flag must be cleared on this path too; otherwise every later call would
                // return null at its first check.
                waitingForData = false;
                e.printStackTrace();
                Log.e(TAG, "Error on communication chanel");
                return null;
            }
            //waiting logic
            try {
                // Backoff grows linearly: 70, 140, ... 770 ms. Eleven silent passes therefore
                // sleep 70×(1+…+11) = 4620 ms before the resend below.
                Thread.sleep(70 * tryCount);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // when NULL response than may be that printer hangs
            // let`s send same commmand with new sequence number
            if (tryCount > 10) {
                //seems like printer freeze on this command its time to send it again with another sequence
                out.sequenceNumber = command.sequence;
                // Reaching 11 silent passes triggers a resend, which also counts toward the
                // four-send limit.
                commandRepeat = true;
            }
        }
        return null;
    }

}
