/*
 * Reads one device reply frame from the buffered stream and parses it into a CommandResult.
 * readCommandResult waits on a probe thread for up to about a second, reads a chunk and moves it
 * to start at the first SOH. It then checks the length byte, the final ETX and the four checksum
 * bytes before getCommandResultFromByteArray splits the body. When no SOH is read, the last byte
 * read decides between NAK, SYN and null. Short frames reset to the mark and return isWorking, so
 * a later call can reread them.
 */
package com.talvezo.cmp10;

import android.util.Log;

import com.talvezo.cmp10.helper.Formater;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class CommandResultInputStream extends BufferedInputStream {
	
	private static String TAG = "com.talvezo.cmp10.CommandResultInputStream";
	
	Formater formater = new Formater();
	
	public CommandResultInputStream(InputStream in) {
		super(in);
	}

	public CommandResultInputStream(InputStream in, int size) {
		super(in, size);
	}

	/**
	 * The body starts with the length byte. Bytes 1 and 2 give sequence and command, and bytes 3
	 * to 6 give the error code. Data runs from byte 8 up to the first EOT that has six status
	 * bytes after it. For a 17-byte body with EOT at 10, data is bytes 8 and 9 and status is bytes
	 * 11 to 16.
	 */
	private CommandResult getCommandResultFromByteArray(byte buf[])
	{
		// A body of exactly 8 bytes passes this check but has no EOT to find, so it also returns
		// null.
		if (buf.length < 8) {
			Log.e(TAG, "error fetching result data, buf:"+formater.byteArrayToHex(buf));
			return null;
		}
		CommandResult result = new CommandResult();
		result.sequence = new Integer(buf[1]);
		result.cmd = buf[2];
		result.status = new byte[6];
		result.errorCode = new byte[4];
		System.arraycopy(buf, 3, result.errorCode, 0, 4);
		for (int i = 8; i <buf.length; i++ )
		{
			if (buf[i] == Formater.EOT && i + 1 + result.status.length <= buf.length)
			{
				result.data = new byte[i-8];
				System.arraycopy(buf, 8, result.data, 0, i-8);
				System.arraycopy(buf, i+1, result.status, 0, 6);
				return result;
			}
		}
		Log.e(TAG, "error fetching result data, buf:"+formater.byteArrayToHex(buf));
		return null;		
	}

	public CommandResult readCommandResult() throws IOException {
		
		byte[] tempbuffer = new byte[800];
		byte[] readBuffer = new byte[800];

		// anyway, need calculate checksum
		byte bcc[] = new byte[4];

		CommandResult result = null;

		// Remember the current position so the probing read can be undone.
		if (markSupported()) {
			// The read limit is the room left in the internal buffer past pos.
			mark(this.buf.length - this.pos);
		}
		
		Log.d(TAG, "Trying to read first byte");
		
		// The probe waits on its own thread for the first bytes, so that a silent device can be
		// timed out. It reads nothing and holds no lock while it waits, so the data is read below
		// and a probe that timed out does not block the next call.
		Thread readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (available() < 1) {
						Thread.sleep(5);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					// timed out
				}
			}
		});
       
		readThread.start();
		int i;
		// 51 checks 20 ms apart give the probe roughly one second; an interrupt of this thread
		// ends the wait early and is flagged again.
		for (i = 0;i<=50; i++) {
			if (!readThread.isAlive()) {
				Log.d(TAG, "ReadThread: was waiting " + i*20 + " ms");
				break;
			}
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
				break;
			}
		}
		if (readThread.isAlive()) {
			readThread.interrupt();
			Log.d(TAG, "No data available for reading");
			throw new IOException("No responce from remote side !");
		}
		
		int readCount = read(tempbuffer, 0, tempbuffer.length);

		if (readCount<1) {
			Log.d(TAG, "No data available for reading");
			return result;
		}
		
		int firstByte = tempbuffer[0];
		Log.d(TAG, "Readed bytes: "+readCount);
		for (i =  0; i<readCount ; i++) {
				firstByte = tempbuffer[i];
				if (firstByte == Formater.SOH) {
					System.arraycopy(tempbuffer, i, readBuffer, 0, readCount - i);
					readCount -= i;
					Log.d(TAG,"Scanned readed data for SOH, Founded at: "+i);
					break;
				}
			}
		
		Log.d(TAG, "got first byte");
		
		if (firstByte == Formater.SOH) {
			Log.d(TAG, "Found SOH");
		
			// got SOH, get count of bytes remaining
			int len;
			if (readCount>1) {
				// The length byte is offset by 0x20. A value of 0x2A gives len 10, so the whole
				// frame is SOH, 10 body bytes, 4 checksum bytes and ETX, which makes 16 bytes.
				len = readBuffer[1];
				len -= 32;
			} else {
				Log.w(TAG, "didn`t get anything after SOH, reseting and waiting");
				if (markSupported()) {
					reset();
				}
				result = new CommandResult();
				result.isWorking = true;
				return result;
			}
		
			if (len < 0 || 1+len+bcc.length+1 > readBuffer.length) {
				Log.e(TAG, "invalid length in responce, setting Answer is broken:"+formater.byteArrayToHex(readBuffer));
				result = new CommandResult();
				result.isAnswerBroken = true;
				return result;
			}
		
			// read all data to buffer
			if (readCount < 1+len+bcc.length+1) {
				Log.d(TAG, "trying to fetch rest of data, current count is:"+readCount);				
				// Only one further read is tried; if the frame still falls short, the else branch
				// below rewinds.
				readCount += read(readBuffer, (readCount), (readBuffer.length - readCount));
				Log.d(TAG, "after fetching, count is:"+readCount);
			}

			if (readCount >= 1+len+bcc.length+1) {
				
				byte buf[] = new byte[len];
				System.arraycopy(readBuffer, 1, buf, 0, len);
				System.arraycopy(readBuffer, 1+len, bcc, 0, bcc.length);
					
				//Recalculate CheckSum
				byte finalByte = readBuffer[1+len+bcc.length];
				
				if (finalByte == Formater.ETX)
				{		
					// The checksum covers the body, including its length byte.
					byte[] temp=formater.calculateCheckSum(buf);
					if (Arrays.equals(temp, bcc))
					{
						Log.d(TAG, "receive complete responce to command, done");
						result = getCommandResultFromByteArray(buf);
						Log.d(TAG, "Result:"+(new Gson()).toJson(result));
						return result;
					}
				} 
				
					// Reached when the final byte is not ETX or the checksum differs.
					Log.e(TAG, "didn`t get EXT, setting Answer is broken:"+formater.byteArrayToHex(readBuffer));
					result = new CommandResult();
					result.isAnswerBroken = true;
					return result;
					
			} else {
				Log.d(TAG, "didn`t get all bytes, reseting and waiting");
				if (markSupported()) {
					reset();
				}
				result = new CommandResult();
				result.isWorking = true;
				return result;
			}	
		}
		else if (firstByte == Formater.NAK)
		{
			Log.e(TAG, "Received NAK,checksum error");
			result = new CommandResult();
			result.isCommandBroken = true;
			return result;
		}
		else if (firstByte == Formater.SYN)
		{
			Log.w(TAG, "Receive Busy from device, waiting");
			result = new CommandResult();
			result.isBusy = true;
			return result;
		}

		Log.d(TAG, "didn`t get anything");
		return null;
	}
}
