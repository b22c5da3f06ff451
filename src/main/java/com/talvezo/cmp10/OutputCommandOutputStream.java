package com.talvezo.cmp10;

import com.talvezo.cmp10.helper.Formater;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class OutputCommandOutputStream extends AddCheckSumOutputStream {

	private byte[] password;

	private static String TAG = "com.talvezo.cmp10.OutputCommandOutputStream";
	
	private int MIN = 0x20;
	private int MAX = 0x7f;
	public Integer sequenceNumber;
	public Integer lastSequenceNumber;
	
	public OutputCommandOutputStream(OutputStream out, String password) {
		super(out);
		this.password = password.getBytes();
		// Starting sequence is random in 0x20..0x7E.
		sequenceNumber = MIN+new Random().nextInt(MAX-MIN);
	}
	
	public void SendCommand(OutputCommand Command) throws IOException
	{
		if (Command.sequence > MAX)
			Command.sequence = MIN;
		
		// SOH, length, sequence, command, 6-byte password, divider, data, ENQ
		byte []buf = new byte[1+1+1+1+6+1+Command.data.length+1];
		
		buf[0] = Formater.SOH;
		// Counts every byte after SOH, offset by 0x20. With 4 data bytes the buffer is 16 long, so
		// this is 15+0x20 = 0x2F.
		buf[1] =  (byte) (buf.length-1+0x20);
		buf[2] = sequenceNumber.byteValue();
		buf[3] = Command.cmd;
		// The password fills bytes 4 to 9, ahead of the divider at 10.
		System.arraycopy(password, 0, buf, 4, password.length);
		buf[10] = Formater.DEVIDER;
		System.arraycopy(Command.data, 0, buf, 11, Command.data.length);
		buf[buf.length-1] =Formater.ENQ;
		
		try {
			write(buf);
			// The frame carried the stream's counter. Only after a successful write does Command
			// take it, and the counter moves on, wrapping from 0x7F to 0x20. An IOException
			// leaves both unchanged and reaches the caller.
			Command.sequence = sequenceNumber;
			lastSequenceNumber = sequenceNumber;
			sequenceNumber += 1;
			if (sequenceNumber>MAX)
				sequenceNumber = MIN;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
}
