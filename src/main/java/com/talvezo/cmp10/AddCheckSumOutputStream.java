package com.talvezo.cmp10;

import com.talvezo.cmp10.helper.Formater;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Adds a 4-byte checksum and an ETX after each ENQ written. The checksum covers the bytes from
 * just after the last SOH up to and including that ENQ.
 */
public class AddCheckSumOutputStream extends FilterOutputStream {

	/**
	 * Grows when a write counted from off, plus 5 added bytes per frame, runs past its end.
	 */
	byte[] internalBuffer = new byte[1024];
	Integer index = -1;
	Formater formater = new Formater();

	public AddCheckSumOutputStream(OutputStream out) {
		super(out);
	}
	
	public void write(byte buffer[]) throws IOException
	{
		write(buffer, 0, buffer.length);
	}

	
	public void write(byte b[], int off, int len) throws IOException {
		if (internalBuffer.length < off + 6 * len) {
			internalBuffer = new byte[off + 6 * len];
		}
		Integer startPosition = 0;
		Integer stopPosition = 0;
		
		Integer indexer = off;
		for (int i = off; i<off+len; i++ )
		{
			internalBuffer[indexer] = b[i];
			indexer += 1;
			if (b[i] == Formater.SOH)
			{
				// Without an earlier SOH the checksum starts at index 0 of b.
				startPosition = i+1;
			}
			if (b[i] == Formater.ENQ)
			{
				stopPosition = i;
				if (startPosition < stopPosition)
				{
					byte bufferForCheckSum[] = new byte[stopPosition-startPosition+1];
					System.arraycopy(b, startPosition, bufferForCheckSum, 0, stopPosition-startPosition+1);
					byte checkSum[] = formater.calculateCheckSum(bufferForCheckSum);
					// The frame grows by exactly 5 bytes: 4 checksum bytes, then ETX.
					System.arraycopy(checkSum, 0, internalBuffer, indexer, 4);
					indexer +=4;
					internalBuffer[indexer] = Formater.ETX;
					indexer +=1;
				}
			}
		}
		super.write(internalBuffer, off, indexer-off);
	}
}
