/*
 * Stand-in for the CMP10 fiscal printer (a device, not rebuilt here). It speaks the printer's
 * framed protocol over the Bluetooth socket's streams (see ShadowPrinterSocket): it checks each
 * request's checksum (NAK when wrong), answers with the same sequence and command, keeps the
 * document state, the day's sums and document counter, the programmed items, and a paper roll of
 * what was printed. Tests and the start read the roll; a test can switch the printer off, give it
 * another Bluetooth address, refuse a command (a NAK every time), or make the next reply busy, out
 * of sequence or a NAK.
 */
package com.talvezo.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Cmp10Printer {
    static final int SOH = 0x01, EOT = 0x04, ENQ = 0x05, ETX = 0x03, NAK = 0x15, SYN = 0x16;
    static final Charset CP1251 = Charset.forName("Cp1251");

    /** Document states, the four low bits of status byte 2. */
    public static final int CLOSED = 0x0, CHECK_OPENED = 0x1, ITEMS_ADDED = 0x2, PAID = 0x3, FREE_DOC = 0x5;

    private static Cmp10Printer printer = new Cmp10Printer();

    public static synchronized Cmp10Printer get() {
        return printer;
    }

    /** A new printer: on, any address, empty roll, new day. */
    public static synchronized Cmp10Printer reset() {
        printer = new Cmp10Printer();
        return printer;
    }

    public volatile boolean poweredOn = true;
    /** The Bluetooth address it answers on; null answers on any. */
    public volatile String address;
    public volatile int battery = 80;
    public volatile String lastConnectedAddress;

    private final List<String> paper = Collections.synchronizedList(new ArrayList<String>());
    private final Set<Integer> refused = Collections.synchronizedSet(new HashSet<Integer>());
    private final Map<Integer, Integer> answersLeft = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    private int naks, busy, outOfSequence;

    private int docState = CLOSED;
    private int documentNumber;
    /** Type of the open check: 0 sale, 1 return, 2 service (money in or out). */
    private String checkType = "0";
    private double checkTotal, checkPaid, checkMoney;
    private final Map<String, String> items = new HashMap<String, String>();
    private double balanceBegin, income, outgo, moneyIn, moneyOut;

    public List<String> paper() {
        synchronized (paper) {
            return new ArrayList<String>(paper);
        }
    }

    public synchronized int documentState() {
        return docState;
    }

    /** Refuses the command from now on: every request for it gets a NAK. */
    public void refuse(int command) {
        refused.add(command);
    }

    /** Answers the command so many more times, then refuses it. */
    public void refuseAfter(int command, int answers) {
        answersLeft.put(command, answers);
    }

    public synchronized void nakNextRequest() {
        naks++;
    }

    public synchronized void busyBeforeNextReply() {
        busy++;
    }

    public synchronized void nextReplyOutOfSequence() {
        outOfSequence++;
    }

    /** Called by the socket's connect: refuses when off or at another address. */
    void connect(String remoteAddress, final InputStream requests, final OutputStream replies) throws IOException {
        lastConnectedAddress = remoteAddress;
        if (!poweredOn || (address != null && !address.equalsIgnoreCase(remoteAddress))) {
            throw new IOException("No printer at " + remoteAddress);
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serve(requests, replies);
            }
        }, "cmp10-printer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(InputStream in, OutputStream out) {
        try {
            while (true) {
                int b = read(in);
                if (b < 0) {
                    return;
                }
                if (b != SOH) {
                    continue;
                }
                int lengthByte = read(in);
                int len = lengthByte - 0x20;
                byte[] body = new byte[len];
                body[0] = (byte) lengthByte;
                for (int i = 1; i < len; i++) {
                    body[i] = (byte) read(in);
                }
                byte[] bcc = new byte[4];
                for (int i = 0; i < 4; i++) {
                    bcc[i] = (byte) read(in);
                }
                int etx = read(in);
                boolean garbled;
                synchronized (this) {
                    garbled = naks > 0;
                    if (garbled) {
                        naks--;
                    }
                }
                int sequence = body[1];
                int command = body[2];
                Integer left = answersLeft.get(command);
                if (left != null) {
                    answersLeft.put(command, left - 1);
                    if (left <= 0) {
                        refused.add(command);
                    }
                }
                if (garbled || refused.contains(command) || etx != ETX || body[len - 1] != ENQ
                        || !java.util.Arrays.equals(bcc, checkSum(body))) {
                    write(out, new byte[] {NAK});
                    continue;
                }
                String data = new String(body, 10, len - 11, CP1251);
                if (!poweredOn) {
                    continue;
                }
                boolean[] ok = {true};
                String reply = answer(command, data, ok);
                synchronized (this) {
                    if (busy > 0) {
                        busy--;
                        write(out, new byte[] {SYN});
                        Thread.sleep(150);
                    }
                    if (outOfSequence > 0) {
                        outOfSequence--;
                        sequence = sequence == 0x7f ? 0x20 : sequence + 1;
                    }
                }
                write(out, frame(sequence, command, ok[0], reply));
            }
        } catch (IOException e) {
            // the app closed the connection
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /**
     * One byte of the app's requests. A piped stream reports a dead writer once the app's last
     * writing thread has ended; the next request comes from another thread, so wait and read
     * again.
     */
    private static int read(InputStream in) throws IOException, InterruptedException {
        while (true) {
            try {
                return in.read();
            } catch (IOException e) {
                if (!"Write end dead".equals(e.getMessage()) && !"Pipe broken".equals(e.getMessage())) {
                    throw e;
                }
                Thread.sleep(20);
            }
        }
    }

    private static void write(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    private byte[] frame(int sequence, int command, boolean ok, String data) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(sequence);
        body.write(command);
        byte[] error = (ok ? "0000" : "0001").getBytes(CP1251);
        body.write(error, 0, 4);
        body.write('0');
        byte[] bytes = data.getBytes(CP1251);
        body.write(bytes, 0, bytes.length);
        body.write(EOT);
        byte[] status = {0, 0, (byte) documentState(), 0, 0, 0};
        body.write(status, 0, 6);
        byte[] counted = body.toByteArray();
        counted[0] = (byte) (counted.length + 0x20);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(SOH);
        frame.write(counted, 0, counted.length);
        byte[] bcc = checkSum(counted);
        frame.write(bcc, 0, 4);
        frame.write(ETX);
        return frame.toByteArray();
    }

    /** The sum of the bytes as unsigned, low 16 bits, one byte 0x30 + nibble per hex digit. */
    static byte[] checkSum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) (0x30 + ((sum >> (12 - 4 * i)) & 0xf));
        }
        return result;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private void print(String line) {
        paper.add(line);
    }

    private synchronized String answer(int command, String data, boolean[] ok) {
        String[] f = data.split(";", -1);
        switch (command) {
            case 33: // date
                return new SimpleDateFormat("ddMMyy;HHmm;").format(new Date());
            case 32: // set date
                return data;
            case -119: // battery
                return battery + ";";
            case -128: // version; the ninth field is the line width
                return "CMP10;1;0;0;0;0;0;0;35;";
            case 66: // serial number
                return "AO401600112;";
            case 72: // tax slot: type;percent;name;linked;
                String[] taxes = {"0;20.00;ПДВ;0;", "1;0.00;Без ПДВ;0;", "0;7.00;ПДВ 7;0;", "1;5.00;Збір;0;", "0;0.00;ПДВ 0;0;"};
                return taxes[Integer.parseInt(f[0]) % taxes.length];
            case 46: // payment form: hexflags;name;
                String[] forms = {"83;Готівка;", "03;Картка;", "01;Кредит;"};
                int form = Integer.parseInt(f[0]);
                return form < forms.length ? forms[form] : "00;Не задано;";
            case 96: // open free document
                docState = FREE_DOC;
                print("-------- НЕФІСКАЛЬНИЙ ДОКУМЕНТ --------");
                return "";
            case 97: // text
                print(data.endsWith(";") ? data.substring(0, data.length() - 1) : data);
                return "";
            case 99: // open fiscal check: operator;kassa;type;
                docState = CHECK_OPENED;
                checkType = f[2];
                checkTotal = 0;
                checkPaid = 0;
                checkMoney = 0;
                print("1".equals(checkType) ? "-------- ЧЕК ПОВЕРНЕННЯ --------" : "-------- ФІСКАЛЬНИЙ ЧЕК --------");
                return "";
            case 36: // create item: code;name;tax;group;modif;unit;
                items.put(f[0], f[1]);
                return f[0] + ";";
            case 37: // item index by code
                return items.containsKey(f[0]) ? String.format("%06X;", new ArrayList<String>(items.keySet()).indexOf(f[0])) : "FFFFFF;";
            case 100: // add item: code;count;price;
                if (!items.containsKey(f[0]) || (docState != CHECK_OPENED && docState != ITEMS_ADDED)) {
                    ok[0] = false;
                    return "";
                }
                double amount = Double.parseDouble(f[1]) * Double.parseDouble(f[2]);
                checkTotal += amount;
                docState = ITEMS_ADDED;
                print(items.get(f[0]) + " " + f[1] + " x " + f[2] + " = " + money(amount));
                return money(amount) + ";";
            case 109: // sum
                print("СУМА " + money(checkTotal));
                return money(checkTotal) + ";";
            case 103: // payment: form;amount;
                checkPaid += Double.parseDouble(f[1]);
                if (checkPaid >= checkTotal - 0.001) {
                    docState = PAID;
                }
                print("ОПЛАТА " + f[1]);
                return money(Math.max(0, checkPaid - checkTotal)) + ";";
            case 101: // close document
                if ((docState == CHECK_OPENED || docState == ITEMS_ADDED) && !"2".equals(checkType)) {
                    ok[0] = false;
                    return "";
                }
                if (docState == PAID) {
                    if ("1".equals(checkType)) {
                        outgo += checkTotal;
                    } else {
                        income += checkTotal;
                    }
                }
                if (docState == CHECK_OPENED && "2".equals(checkType)) {
                    move(checkMoney);
                }
                documentNumber++;
                docState = CLOSED;
                print("ДОКУМЕНТ № " + documentNumber);
                return documentNumber + ";";
            case 107: // cancel document
                if (docState != CLOSED) {
                    print("ДОКУМЕНТ АНУЛЬОВАНО");
                }
                docState = CLOSED;
                return "";
            case 119: // money in (positive) or out (negative): operator;amount;
                double sum = Double.parseDouble(f[1]);
                print((sum >= 0 ? "СЛУЖБОВЕ ВНЕСЕННЯ " : "СЛУЖБОВА ВИДАЧА ") + money(Math.abs(sum)));
                if (docState == CHECK_OPENED && "2".equals(checkType)) {
                    // Counted when the service check closes.
                    checkMoney += sum;
                } else {
                    move(sum);
                    documentNumber++;
                }
                return money(cash()) + ";";
            case -32: // day sums: flag;index;row;
                if ("3".equals(f[0]) && "0".equals(f[1])) {
                    return money(cash()) + ";" + money(balanceBegin) + ";";
                }
                if ("3".equals(f[0])) {
                    return money(moneyIn) + ";" + money(moneyOut) + ";";
                }
                return money(income) + ";" + money(outgo) + ";";
            case -30: // day counters
                return documentNumber + ";";
            case -95: // report: 0 Z, 1 X, 2 control list
                report(f[0]);
                return "";
            case -90: // additional report
                print("КОНТРОЛЬНИЙ РЯДОК " + documentNumber);
                return "";
            case -94: // periodic report: first;last;
                print("ПЕРІОДИЧНИЙ ЗВІТ " + f[0] + " - " + f[1]);
                return "";
            case -91: // copies of checks by number range: first;last;
                print("КОПІЇ ДОКУМЕНТІВ " + f[0] + " - " + f[1]);
                return "";
            default: // info, skip lines, cut, beep, font width, operator, paper
                return "";
        }
    }

    private void move(double sum) {
        if (sum >= 0) {
            moneyIn += sum;
        } else {
            moneyOut -= sum;
        }
    }

    /** The cash the day's documents leave in the till. */
    public synchronized double cash() {
        return balanceBegin + income - outgo + moneyIn - moneyOut;
    }

    private void report(String type) {
        if ("2".equals(type)) {
            print("ЗВІТ АНУЛЮВАНЬ");
            return;
        }
        print("0".equals(type) ? "Z-ЗВІТ" : "X-ЗВІТ");
        print("ПРОДАЖ " + money(income));
        print("ПОВЕРНЕННЯ " + money(outgo));
        print("ВНЕСЕННЯ " + money(moneyIn));
        print("ВИДАЧА " + money(moneyOut));
        print("ГОТІВКА " + money(cash()));
        if ("0".equals(type)) {
            balanceBegin = cash();
            income = outgo = moneyIn = moneyOut = 0;
            documentNumber = 0;
        }
    }
}
