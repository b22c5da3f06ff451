/*
 * Encodes written bytes as text from Formater.byteArrayToHex before passing them to the wrapped
 * stream. The array writes send the whole converted string, while the single-byte write sends only
 * its first two bytes.
 */
package com.talvezo.cmp10;

import com.talvezo.cmp10.helper.Formater;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class HexOutputStream extends FilterOutputStream {
	
	Formater formater = new Formater();

	public HexOutputStream(OutputStream out) {
		super(out);
	}
	
	public void write(byte buffer[]) throws IOException
	{
		write(buffer, 0, buffer.length);
	}
	
	public void write(byte buffer[], int offset, int length) throws IOException
	{

		// convert byte to hex
		byte convertPart[] = new byte[length];
		
		System.arraycopy(buffer, offset, convertPart, 0, length);
		byte preparedBuf[] = formater.byteArrayToHex(convertPart).getBytes();

		// Writes to out directly, because FilterOutputStream's array write would route each byte
		// back through the overridden single-byte write and encode it twice.
		out.write(preparedBuf,0,preparedBuf.length);
		
	}
	
	public void write(int oneByte) throws IOException
	{
		// convert byte to hex
		byte buf[] = new byte[1];
		buf[0] = (byte) oneByte;
		byte preparedBuf[] = formater.byteArrayToHex(buf).getBytes();
		super.write(preparedBuf[0]);
		super.write(preparedBuf[1]);
	}

}
