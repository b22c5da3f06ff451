/*
 * Plain holder of raw byte fields for one message frame.
 */
package com.talvezo.cmp10;

public class OutputMessage {
	public byte seq;
	public byte pwd[];
	public byte len;
	public byte cmd;
	public byte data[];
	public byte bcc[];
}
