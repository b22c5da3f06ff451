/*
 * Holds a device reply's parsed fields, plus flags for broken, busy or pending outcomes.
 */
package com.talvezo.cmp10;

public class CommandResult extends OutputCommand {
	
	public byte[] status;
	public byte[] errorCode;
	public boolean isCommandBroken;
	public boolean isWorking;
	public boolean isBusy;
	public boolean isAnswerBroken;

}
