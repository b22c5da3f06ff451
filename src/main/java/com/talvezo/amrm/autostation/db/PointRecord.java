/*
 * Station row in the autostations table, keyed by its code string, with indexed name and priority
 * and a group; toString gives code and name separated by a space.
 */
package com.talvezo.amrm.autostation.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="autostations")
public class PointRecord
{
	@DatabaseField(id=true,index=true)
	public String code;

	@DatabaseField(index=true)
	public String name;
	
	@DatabaseField(index=true)
	public Integer priority;
	
	@DatabaseField
	public String group;
	
	public PointRecord()
	{
		
	}
	
	@Override
	public String toString()
	{
		return this.code+" "+this.name;
	}
	
}
