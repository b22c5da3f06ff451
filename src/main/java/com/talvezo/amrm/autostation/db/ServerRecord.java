/*
 * Server connection entry in the Servers table: display name, URL, login, password and a default
 * origin station in the default_station column.
 */
package com.talvezo.amrm.autostation.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="Servers")
public class ServerRecord
{

	@DatabaseField(generatedId=true)
	public Integer _id;
	
	@DatabaseField
	public String name;
	
	@DatabaseField
	public String url;
	
	@DatabaseField
	public String login;
	
	@DatabaseField
	public String password;
	
	@DatabaseField(columnName="default_station")
	public String defaultFromStation;
}
