/*
 * Log entry in the logs table: a message and its module name, stamped with the time the object was
 * constructed.
 */
package com.talvezo.amrm.autostation.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="logs")
public class LogRecording {
	@DatabaseField(generatedId = true)
	public Integer _id;
	
	@DatabaseField
	public Date date;
	
	@DatabaseField
	public String message;
	
	@DatabaseField
	public String module;
	
	public LogRecording() {
		date=new Date();
	}
}
