package com.talvezo.cmp10;

import com.talvezo.cmp10.helper.Formater;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Scans frames laid out as SOH, body, ENQ, 4-byte checksum, ETX, the layout
 * AddCheckSumOutputStream writes.
 */
public class CheckCheckSumInputStream extends FilterInputStream {

	byte[] internalBuffer = new byte[1024];
	Formater formater = new Formater();
	
	/**
	 * Protected, so only subclasses or classes in this package can create one.
	 */
	protected CheckCheckSumInputStream(InputStream in) {
		super(in);
	}

	/**
	 * Single-byte reads pass through with no frame scan.
	 */
	public int read() throws IOException {
        return super.read();
    }

	public int read(byte buffer[]) throws IOException
	{
		return read(buffer, 0, buffer.length);
	}

	
	/**
	 * The bytes and count returned come only from the wrapped stream. A frame whose checksum
	 * does not match its body throws an IOException.
	 */
	public int read(byte b[], int off, int len) throws IOException {
		int count = super.read(b, off, len);
		// Each byte is copied, and each frame adds five bytes after its ETX.
		if (count > 0 && internalBuffer.length < off + 6 * count) {
			internalBuffer = new byte[off + 6 * count];
		}
		Integer startPosition = 0;
		Integer stopPosition = 0;
		
		Integer indexer = off;
		for (int i = off; i<off+count; i++ )
		{
			internalBuffer[indexer] = b[i];
			indexer += 1;
			if (b[i] == Formater.SOH)
			{
				startPosition = i+1;
			}
			if (b[i] == Formater.ETX)
			{
				stopPosition = i;
				// The body runs from startPosition to the ENQ at stopPosition-5.
				if (startPosition < stopPosition-4)
				{
					byte bufferForCheckSum[] = new byte[stopPosition-startPosition+1];
					System.arraycopy(b, startPosition, bufferForCheckSum, 0, stopPosition-5-startPosition+1);
					byte checkSumCalculated[] = formater.calculateCheckSum(bufferForCheckSum);

					byte checkSumReturned[] = new byte[4];
					System.arraycopy(b, stopPosition-4, checkSumReturned, 0, 4);
					
					if (!Arrays.equals(checkSumCalculated, checkSumReturned))
					{
						throw new IOException("Checksum error");
					}
					indexer +=4;
					internalBuffer[indexer] = Formater.ETX;
					indexer +=1;
				}
			}
		}
		return count;
	}
}
