/*
 * Decodes a status byte array into boolean flags held in nested status objects. Callers pass the
 * bytes to the constructor or to updateStatus, and both run decrypt only for non-null, non-empty
 * input before setting isUpdated. decrypt reads bytes 0, 1 and 2: hardware flags, printer flags,
 * and a special flag plus one document state. The nested objects are created once and overwritten
 * in place on every decode.
 */
package com.talvezo.cmp10.helper;

import android.util.Log;

import com.google.gson.Gson;

public class StatusDecryptor {

    /**
     * Holds the last bytes passed in, even when they are null or empty; in that case the flags
     * keep the values from the previous decode.
     */
    byte[] status;
    /**
     * Each object is allocated once here and decrypt writes into it, so a reference taken earlier
     * sees later updates.
     */
    public HardwareStatus hardwareStatus = new HardwareStatus();
    public  PrinterStatus printerStatus = new PrinterStatus();
    public  CheckStatus checkStatus =  new CheckStatus();
    public  AdditionalStatus additionalStatus  = new AdditionalStatus();
    public  FiscalMemoryStatus fiscalMemoryStatus = new FiscalMemoryStatus();
    public  SessionStatus sessionStatus = new SessionStatus();

    /**
     * True only after a non-empty array has been decoded. updateStatus clears it first, so a null
     * or empty update, or one where decrypt throws, leaves it false.
     */
    public Boolean isUpdated = false;

    public StatusDecryptor() {
    }

    public StatusDecryptor(byte[] status){
        this.status = status;
        if(status != null && status.length !=0) {
            decrypt();
            isUpdated = true;
        }
    }

    public void updateStatus(byte[] stBytes){
        isUpdated = false;
        status = stBytes;

        if(status != null && status.length !=0) {
            decrypt();
            isUpdated = true;

            // Logs the whole object, nested flags included, serialized to JSON by Gson.
            Log.d("FiscalStatus:", new Gson().toJson(this));
        }
    }

    /**
     * Needs at least three bytes. A shorter non-empty array throws ArrayIndexOutOfBoundsException
     * partway through, after the earlier flags have already been overwritten.
     */
    private void decrypt(){
        //Hardware status
        String hStr = Integer.toBinaryString((status[0] & 0xff) + 256).substring(1);
        // The byte is taken unsigned, adding 256 forces nine binary digits, and substring(1) drops
        // the leading 1. Example: 0x05 gives 261, then "100000101", then "00000101".
        Log.d("FiscalStatus", "Hardware status: " + hStr);
        // String index 0 is the most significant bit, so these reads cover bits 7 down to 1.
        hardwareStatus.otherHardwareErrors = hStr.charAt(0) == '1';
        hardwareStatus.needReboot = hStr.charAt(1) == '1';
        hardwareStatus.errorInPrintHardware = hStr.charAt(2) == '1';
        hardwareStatus.noDisplay = hStr.charAt(3) == '1';
        hardwareStatus.errorMode = hStr.charAt(4) == '1';
        hardwareStatus.bufferAlmostFull = hStr.charAt(5) == '1';
        hardwareStatus.serviceMode = hStr.charAt(6) == '1';

        //Printer status
        String pStr = Integer.toBinaryString((status[1] & 0xff) + 256).substring(1);
        Log.d("FiscalStatus", "Printer status: " + pStr);
        // Uses the same layout as byte 0, where string index n maps to bit 7-n.
        printerStatus.bufferNotEmpty = pStr.charAt(0) == '1';
        printerStatus.handPaperFeed = pStr.charAt(1) == '1';
        printerStatus.openCover = pStr.charAt(2) == '1';
        printerStatus.controlPaperIsEmpty = pStr.charAt(3) == '1';
        printerStatus.mainPaperEmpty = pStr.charAt(4) == '1';
        printerStatus.controlPaperAlmostEmpty = pStr.charAt(5) == '1';
        printerStatus.mainPaperAlmostEmpty = pStr.charAt(6) == '1';


        //Check status
        String cStr = Integer.toBinaryString((status[2] & 0xff) + 256).substring(1);
        Log.d("FiscalStatus", "Check status: " + cStr);
        // Bit 4 is the special flag; the four low bits hold the document state.
        checkStatus.specialFlag = cStr.charAt(3) == '1';
        // Example: 0x13 gives "00010011", so index 3 sets the special flag, and the remaining
        // "0011" later sets paymentStatus.
        cStr = cStr.substring(4);
        // Every state flag is reset before matching, so at most one is true afterwards. A pattern
        // with no branch, such as "1000", leaves all of them false.
        checkStatus.docIsClosed = false;
        checkStatus.headerPrinted = false;
        checkStatus.sellComplete = false;
        checkStatus.paymentStatus = false;
        checkStatus.ending = false;
        checkStatus.freeDocOpened = false;
        checkStatus.discountAdded = false;
        checkStatus.cashDocumentOpened = false;
        checkStatus.bacwardIsOpened = false;
        checkStatus.demoCommandSell = false;
        checkStatus.demoCommandBuy = false;
        checkStatus.demoCheckNumerReady = false;

        // The four state bits are compared as exact patterns.
        if(cStr.equals("0000"))  {checkStatus.docIsClosed = true;}
        else if(cStr.equals("0001")){checkStatus.headerPrinted = true;}
        else if(cStr.equals("0010")){checkStatus.sellComplete = true;}
        else if(cStr.equals("0011")){checkStatus.paymentStatus = true;}
        else if(cStr.equals("0100")){checkStatus.ending = true;}
        else if(cStr.equals("0101")){checkStatus.freeDocOpened = true;}
        else if(cStr.equals("0110")){checkStatus.discountAdded = true;}
        else if(cStr.equals("0111")){checkStatus.cashDocumentOpened = true;}
        else if(cStr.equals("1001")){checkStatus.bacwardIsOpened = true;}
        else if(cStr.equals("1010")){checkStatus.demoCommandSell = true;}
        else if(cStr.equals("1011")){checkStatus.demoCommandBuy = true;}
        else if(cStr.equals("1100")){checkStatus.demoCheckNumerReady = true;}
    }

    /**
     * These fields stay null until the first decode, after which decrypt sets all seven from byte
     * 0.
     */
    public class HardwareStatus{
        public Boolean otherHardwareErrors;
        public Boolean needReboot;
        public Boolean errorInPrintHardware;
        public Boolean noDisplay;
        public Boolean errorMode;
        public Boolean bufferAlmostFull;
        public Boolean serviceMode;
    }

    /**
     * Filled from byte 1 the same way as the hardware flags, and null before the first decode.
     */
    public class PrinterStatus{
        public Boolean bufferNotEmpty;
        public Boolean handPaperFeed;
        public Boolean openCover;
        public Boolean controlPaperIsEmpty;
        public Boolean mainPaperEmpty;
        public Boolean controlPaperAlmostEmpty;
        public Boolean mainPaperAlmostEmpty;
    }

    /**
     * Unlike the hardware and printer groups, these flags start false, so they read false before
     * any decode.
     */
    public class CheckStatus{
        public Boolean specialFlag = false;
        public Boolean docIsClosed = false;
        public Boolean headerPrinted = false;
        public Boolean sellComplete = false;
        public Boolean paymentStatus = false;
        public Boolean ending = false;
        public Boolean freeDocOpened = false;
        public Boolean discountAdded = false;
        public Boolean cashDocumentOpened = false;
        public Boolean bacwardIsOpened = false;
        public Boolean demoCommandSell = false;
        public Boolean demoCommandBuy = false;
        public Boolean demoCheckNumerReady = false;
    }

    public class AdditionalStatus{
        public Boolean autonomusMode;
        public Boolean SIMError;
        public Boolean mCardError;
    }

    public class FiscalMemoryStatus{
        public Boolean errorInMemory;
        public Boolean operational;
        public Boolean memoryAlmostFull;
        public Boolean memoryFull;
        public Boolean manufacturerCodePresent;
    }

    public class SessionStatus{
        public Boolean dateNeedCorrection;
        public Boolean batteryAlmostEmpty;
        public Boolean reminder;
        public Boolean sessionStarted;
        public Boolean sessionEndIn60Min;
    }



}
