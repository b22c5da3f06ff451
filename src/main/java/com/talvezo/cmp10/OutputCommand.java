package com.talvezo.cmp10;

/**
 * Command to send. SendCommand sends the stream's counter and sets sequence to it after a
 * successful write.
 */
public class OutputCommand {
	public Integer sequence = 0;
	
	public byte cmd;
	
	public byte[] data;
}
