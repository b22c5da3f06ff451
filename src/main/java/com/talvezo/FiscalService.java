/*
 * Keeps the app's single Bluetooth link to the fiscal device and the tables read from it. init
 * fetches and enables the adapter, and connectFiscal opens an RFCOMM socket and wraps it in a
 * Cmp10CommandService. After a successful probe, connectFiscal loads the tax table into nalogList
 * and the payment types into paymentsList. init must run first, because connectFiscal returns at
 * once while the adapter is null. checkFiscal probes with a date request and, if that fails,
 * closes everything and repeats init and connectFiscal. The public btAvailable flag records the
 * result of the latest probe or setup step.
 */
package com.talvezo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.talvezo.amrm.autostation.SettingsClass;
import com.talvezo.amrm.autostation.Structures.BalanceStructure;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalNalog;
import com.talvezo.amrm.autostation.fiscalClasses.FiscalPayments;
import com.talvezo.cmp10.Cmp10CommandService;
import com.talvezo.cmp10.helper.StatusDecryptor;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class FiscalService {
    /**
     * Argument strings for Cmp10CommandService.printReport; CommunicationService uses the Z, X and
     * annul strings.
     */
    public static String ZReportCommand = "0;";
    public static String XReportCommand = "1;";
    public static String AnnulReportCommand = "2;";
    /**
     * Argument string for cancelDoc, used by resetFiscalToDefault and by CommunicationService.
     */
    public static String CancelDocCommand = "0;";
    public static String CloseFiscalDocCommand = "1;";
    public static String PrintDigitalControlLine = "2;;;";
    private static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static String TAG = "com.talvezo.FiscalService";
    /**
     * 1000 * 60 * 2 = 120000 ms; probeFiscal reads the battery again only when this much time has
     * passed since the last successful reading.
     */
    private static int RECHECK_BATTERY_INTERVAL = 1000 * 60 * 2; // 2 minute interval to check battery
    private BluetoothAdapter bt;
    private BluetoothSocket mmSocket;
    private String deviceMac;
    /**
     * Time of the last battery reading that returned a value; it stays null until then, which
     * forces a reading on the first successful probe.
     */
    private Date lastBatteryStatusCheck;

    @Bean
    SettingsClass settingsClass;

    /**
     * Set true by init when an adapter exists and by each successful probe; set false by each
     * failed step, including a short tax or payment table.
     */
    public Boolean btAvailable = false;
    private int lastBatteryStatus = 0;
    public String operator = "0";
    public String kassaNum = "1";
    public String kassaType = "0";

    public ArrayList<FiscalNalog> nalogList;
    public ArrayList<FiscalPayments> paymentsList;
    /**
     * Null until connectFiscal succeeds, and null again after closeConnection; probeFiscal treats
     * null as an unreachable device.
     */
    public Cmp10CommandService commandService = null;

    public FiscalService() {
        setDeviceMac("00:13:7B:48:EF:DF");
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void init() {
        Log.d(TAG, "Init BT");
        bt = BluetoothAdapter.getDefaultAdapter();
        if (bt == null) {
            btAvailable = false;
        } else {
            if (!bt.isEnabled()) {
                bt.enable();
            }
            btAvailable = true;
        }
    }

    public void connectFiscal() {
        Log.d(TAG, "Connecting Fiscal");
        // Without a prior init, or after finish has cleared the adapter, nothing is attempted and
        // btAvailable keeps its value.
        if (bt == null) {
            return;
        }
        BluetoothDevice bd = bt.getRemoteDevice(deviceMac);

        BluetoothSocket tmp;
        try {
            tmp = bd.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
        } catch (IOException e) {
            btAvailable = false;
            e.printStackTrace();
            Log.d(TAG, "Cant create RFComm chanel:" + e.getMessage());
            return;
        }
        mmSocket = tmp;
        // Connect the device through the socket. This will block
        // until it succeeds or throws an exception
        try {
            // Discovery is cancelled before connecting because a running scan slows an RFCOMM
            // connection.
            bt.cancelDiscovery();
            mmSocket.connect();
            if (mmSocket != null) {
                commandService = new Cmp10CommandService(mmSocket, "000000");
                try {
                    // Gives the device half a second before the first request on the new socket.
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // A failed probe is turned into an IOException so that it takes the same cleanup
                // path as a failed connect.
                if (!probeFiscal()) {
                    throw new IOException("Error, didn`t receive responce for first request to device");
                }
                initNalogs();
                initPayments();
            } else throw new IOException("Connect return null");
        } catch (IOException connectException) {
            btAvailable = false;
            connectException.printStackTrace();
            Log.d(TAG, "Cant connect to Device:" + connectException.getMessage());
            // Unable to connect; close the socket and get out
            try {
                if (mmSocket != null)
                    mmSocket.close();
            } catch (IOException closeException) {
                Log.d(TAG, "BT Socket closed");
                btAvailable = false;
            }
        }
    }

    /**
     * Returns the result of the first probe, not of the reconnect; a caller that needs the state
     * after reconnection reads btAvailable.
     */
    public Boolean checkFiscal() {
        Boolean result = probeFiscal();
        if (!result) {
            closeConnection();
            init();
            connectFiscal();
        }
        return result;
    }

    public Boolean probeFiscal() {
        if (commandService != null) {
            Log.d(TAG, "Start cheking Fiscal");
            String fiscalDate = commandService.getDate();
            if ((fiscalDate == null) || fiscalDate.isEmpty()) {
                btAvailable = false;
                Log.d(TAG, "Fiscal didn`t return date");
                return false;
            } else {
                // A null battery reply resets the value to 0 but does not update the timestamp, so
                // the next probe tries again.
                if ((lastBatteryStatusCheck == null) || (new Date().getTime() - lastBatteryStatusCheck.getTime()) > RECHECK_BATTERY_INTERVAL) {
                    Log.d(TAG, "Getting battery status");
                    String battery = commandService.getBatteryStatus();
                    try {
                        if (battery != null) {
                            Log.d(TAG, "New batteryStatus:" + battery);
                            // Every ";" is removed before parsing, so "85;" becomes 85; an
                            // unparsable reply sets 0.
                            lastBatteryStatus = Integer.parseInt(battery.replace(";", ""));
                            lastBatteryStatusCheck = new Date();
                        } else {
                            lastBatteryStatus = 0;
                        }
                    } catch (NumberFormatException e) {
                        lastBatteryStatus = 0;
                    }
                }
                btAvailable = true;
                return true;
            }
        }
        Log.d(TAG, "No command service");
        btAvailable = false;
        return false;
    }

    public void finish() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
            // Clearing the adapter makes connectFiscal return early until init runs again, which
            // is why checkFiscal calls init before connectFiscal.
            bt = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        mmSocket = null;
    }

    /**
     * Reads tax entries 0 to 4 into a new list; a null reply stops the loop, keeps the entries
     * read so far and clears btAvailable.
     */
    public void initNalogs() {
        // cleaning previously colected taxes
        nalogList = new ArrayList<>();

        Log.d(TAG, "start getting nalogs");
        for (Integer i = 0; i <= 4; i++) {
            String nalogString = commandService.getNalogString(i);
            if (nalogString == null) {
                btAvailable = false;
                break;
            }
            FiscalNalog nalog = new FiscalNalog();
            nalog.setNalogFromString(i, nalogString);
            nalogList.add(nalog);
            Log.d(TAG.concat("initNalog"), "Detected Nalog: " + new Gson().toJson(nalog));
        }
    }

    /**
     * Follows the same pattern for payment types 0 to 9, so a complete table has ten entries.
     */
    public void initPayments() {
        paymentsList = new ArrayList<>();
        Log.d(TAG, "start getting payments methods");

        for (int i = 0; i <= 9; i++) {
            String paymentString = commandService.getPaymentString(i);
            if (paymentString == null) {
                btAvailable = false;
                Log.e(TAG, "Failed to collect payment methods");
                break;
            } else {
                Log.d(TAG, "payment String:" + paymentString);
                paymentsList.add(new FiscalPayments(i, paymentString));
            }
        }
    }

    /**
     * Returns the device to a state with no open document. An open free document is closed with
     * "0;", and if any cash-document, payment, discount, ending, sell-complete or backward flag is
     * set, the document is cancelled. A last status read cancels again if the document is still
     * not reported closed. The status is read again between steps because each command changes it.
     */
    public void resetFiscalToDefault() {
        //reseting Fiscal to its deafult stat
        StatusDecryptor curentStatus = commandService.getFiscalStatus();
        if (curentStatus == null) {
            return;
        }
        if (curentStatus.checkStatus.freeDocOpened) {
            commandService.closeDoc("0;");
        }
        curentStatus = commandService.getFiscalStatus();
        if (curentStatus.checkStatus.cashDocumentOpened || curentStatus.checkStatus.paymentStatus ||
                curentStatus.checkStatus.discountAdded || curentStatus.checkStatus.ending ||
                curentStatus.checkStatus.sellComplete || curentStatus.checkStatus.bacwardIsOpened) {
            commandService.cancelDoc(CancelDocCommand);
        }
        if (!commandService.getFiscalStatus().checkStatus.docIsClosed) {
            commandService.cancelDoc(CancelDocCommand);
        }
    }

    /**
     * Builds a balance from three day-sum queries, each expected to return two ";"-separated
     * numbers: (3,0,0) gives end and begin, (3,1,0) gives payment and withdrawal, and (2,0,0)
     * gives income and outgo. For "1500.5;200;", split drops the trailing empty piece and leaves
     * two parts, so balance_end is 1500.5 and balance_begin is 200. A null reply, or a part count
     * other than two, returns null.
     */
    public BalanceStructure getBalance() {
        Log.d(TAG, "Getting balance");
        String subBalanceSelled = commandService.getSummsForDay(3, 0, 0);
        Log.d(TAG, "Requested cash sums:" + subBalanceSelled);
        String subBalanceCash = commandService.getSummsForDay(3, 1, 0);
        Log.d(TAG, "Requested cash movement operations:" + subBalanceCash);
        String subBalance = commandService.getSummsForDay(2, 0, 0);
        Log.d(TAG, "Requested Selled sums:" + subBalance);
        BalanceStructure result = null;

        if (subBalanceSelled == null || subBalanceCash == null || subBalance == null) {
            return null;
        } else {
            result = new BalanceStructure();
            String[] devider = subBalanceSelled.split(";");
            if (devider.length != 2) {
                Log.e(TAG, "Balance Selled did not returned");
                return null;
            } else {
                result.setBalance_end(new Double(devider[0]));
                result.setBalance_begin(new Double(devider[1]));
                // A begin balance outside -1e9 to 1e9 is replaced by 0; payment, withdrawal and
                // outgo get the same bound below.
                if ((result.getBalance_begin() < -1000000000) || (result.getBalance_begin() > 1000000000)) {
                    result.setBalance_begin(0.0d);
                }
            }

            devider = subBalanceCash.split(";");
            if (devider.length != 2) {
                Log.e(TAG, "Balance Cache movement did not returned");
                return null;
            } else {
                result.setPayment(new Double(devider[0]));
                result.setWithdrawal(new Double(devider[1]));
                if ((result.getPayment() < -1000000000) || (result.getPayment() > 1000000000)) {
                    result.setPayment(0.0d);
                }
                if ((result.getWithdrawal() < -1000000000) || (result.getWithdrawal() > 1000000000)) {
                    result.setWithdrawal(0.0d);
                }
            }

            devider = subBalance.split(";");
            if (devider.length != 2) {
                Log.e(TAG, "Balance Cache movement did not returned");
                return null;
            } else {
                result.setIncome(new Double(devider[0]));
                result.setOutgo(new Double(devider[1]));
                if ((result.getOutgo() < -1000000000) || (result.getOutgo() > 1000000000)) {
                    result.setOutgo(0.0d);
                }
            }
        }
        return result;
    }

    /**
     * After this, commandService is null, so probeFiscal fails and the next checkFiscal call
     * reconnects.
     */
    public void closeConnection() {
        if (commandService != null) {
            commandService.closeConnections();
        }
        commandService = null;
        this.finish();
        if ((this.bt != null) && bt.isEnabled()) {

        }
    }

    /**
     * Reads day counter 3, strips ";" and adds one, so "41;" gives "42"; without a link, or with a
     * null reply, it returns "0".
     */
    public String getNextDocumentNumber() {
        String outerNumber = "0";
        if (btAvailable) {
            outerNumber = commandService.getDayCounters(3);
            if (outerNumber != null) {
                Log.d(TAG, "Fetched document Number:" + outerNumber);
                outerNumber = outerNumber.replace(";", "");
                Long lNumber = new Long(outerNumber);
                outerNumber = String.valueOf(lNumber + 1);
            } else {
                outerNumber = "0";
            }
        }
        return outerNumber;
    }

    /**
     * Clamps the raw reading to 50..96 and maps it onto 0..100 in integer division, so 73 gives
     * 23*100/46 = 50 and 96 gives 100. A reading of 0 or less stays 0.
     */
    public int getLastBatteryStatus() {
        int result = 0;
        if (lastBatteryStatus > 0) {
            result = lastBatteryStatus;
            if (lastBatteryStatus > 96)
                result = 96;
            if (lastBatteryStatus < 50)
                result = 50;

            result = result - 50;
            result = result * 100 / 46;
        }

        return result;
    }

}
