/*
 * Builds an outgoing byte frame from an OutputMessage. getFirstPartBuf lays out SOH, the offset
 * length byte, the sequence and command bytes, the password, a divider, the data and ENQ. getBcc
 * rebuilds that frame and sums everything after SOH. getAllBuf appends the four checksum bytes and
 * ETX, so the first part is built twice per call.
 */
package com.talvezo.cmp10.helper;

import com.talvezo.cmp10.OutputMessage;

import java.nio.ByteBuffer;

public class Formater {

   public static final byte SOH = 0x01;//начало сообщения
   public static byte EOT = 0x04;//признак байта кс
    public static byte ENQ = 0x05;//признак конца полезного сообщения
    public static byte ETX = 0x03;//признак конца сообщения
     public static byte DEVIDER = 0x3B;//разделитель внутри сообщения (между паролем и данными)
     public static byte NAK = 0x15;//Отрицательное подтверждение приема
     public static byte SYN = 0x16;//Блок предыдущей посылки не был принят

    //Полезный сигнал
    public byte[] getPreparedBuf(OutputMessage msg){
        return null;
    }

    //Длина передаётся со смещением 0x20
    public byte getLen(OutputMessage msg){
        // Counts the data plus 11 fixed bytes, then adds 32; for example, 5 data bytes give 48.
        // The cast wraps past 127, so more than 84 data bytes give a negative length.
        return (byte)(msg.data.length+11+32);
    }

    //Без BCC
    public byte[] getFirstPartBuf(OutputMessage msg){

        // The size works out to data.length+12, which the writes fill exactly when pwd has 6
        // bytes. A longer pwd throws ArrayIndexOutOfBoundsException, and a negative length byte
        // throws NegativeArraySizeException.
        byte[] firstPartbuf = new byte[getLen(msg)+1-32];
        int i = 1;

        firstPartbuf[0] = SOH;
        firstPartbuf[i++] = getLen(msg);
        firstPartbuf[i++] = msg.seq;
        firstPartbuf[i++] = msg.cmd;

        for(int j=0;j<msg.pwd.length; j++){
            firstPartbuf[i++] = msg.pwd[j];
        }
        firstPartbuf[i++] = DEVIDER;

        for(int j=0;j<msg.data.length; j++){
            firstPartbuf[i++] = msg.data[j];
        }
        firstPartbuf[i++] = ENQ;
        return firstPartbuf;

    }



    //Полезный сигнал со всем плюшками
    public byte[] getAllBuf(OutputMessage msg){

        byte [] buf = getFirstPartBuf(msg);
        byte [] bccBuf = getBcc(msg);

        byte[] msgbuf = new byte[buf.length+bccBuf.length+1];

        System.arraycopy( buf, 0, msgbuf, 0, buf.length );
        System.arraycopy( bccBuf, 0, msgbuf, buf.length, bccBuf.length );
        msgbuf[msgbuf.length-1] = ETX;

        return msgbuf;

    }

    public byte[] calculateCheckSum(byte[] msgbuf){

        Integer summ = 0;
        //Посчитать сумму
        for(int l=0;l<msgbuf.length;l++){
            // Java bytes are signed, so negative ones get 256 added to count as 0-255; for
            // example, (byte)0xC8 is -56 and adds 200.
            if(msgbuf[l] < 0){
                summ += msgbuf[l]+256;
            } else {
                summ += msgbuf[l];
            }
        }

        // shortValue keeps only the low 16 bits of the sum, written big-endian; for example, a sum
        // of 0x101AB becomes the hex string "01ab".
        byte[] bcc2byte = ByteBuffer.allocate(2).putShort(summ.shortValue()).array();
        String s2=byteArrayToHex(bcc2byte);

        byte[] bccBufResult = new byte[4];

        // Hex letters a-f become codes 58-63 (':' to '?'), so every digit falls in 0x30-0x3F;
        // "01ab" turns into '0','1',':',';'.
        for(int l=0;l<s2.length();l++){
            char temp = s2.charAt(l);
            switch (temp){
                case 'a': {
                    temp=58;
                    break;
                }
                case 'b': {
                    temp=59;
                    break;
                }
                case 'c': {
                    temp=60;
                    break;
                }
                case 'd': {
                    temp=61;
                    break;
                }
                case 'e': {
                    temp=62;
                    break;
                }
                case 'f': {
                    temp=63;
                    break;
                }

            }

            bccBufResult[l] = (byte)temp;
        }

        return bccBufResult;
    }

    //BCC
    public byte[] getBcc(OutputMessage msg){

        // Index 0 is skipped, so SOH stays out of the sum while the length byte through ENQ are
        // counted.
        byte[] buf = getFirstPartBuf(msg);
        byte[] bufForCheckSum = new byte[buf.length-1];
        System.arraycopy( buf, 1, bufForCheckSum, 0, buf.length-1 );

        return calculateCheckSum(bufForCheckSum);
    }

    public String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for(byte b: a)
            sb.append(String.format("%02x", b&0xff));
        return sb.toString();
    }

}
