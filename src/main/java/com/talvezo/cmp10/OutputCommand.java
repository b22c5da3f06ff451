package com.talvezo.cmp10;

/**
 * Command to send. SendCommand overwrites sequence with the stream's counter after a successful
 * write.
 */
public class OutputCommand {
	public Integer sequence = 0;
	
	public byte cmd;
	
	public byte[] data;
}
