/*
 * One cached server reply in the cache table, with its creation time, lifetime and request text.
 */
package com.talvezo.amrm.autostation.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName="cache")
public class CacheRecord 
{
	@DatabaseField(generatedId=true)
	public Integer _id;

	@DatabaseField
	public Date date;

	/**
	 * serverId and requestData share one unique index, so a second row for the same pair is
	 * rejected.
	 */
	@DatabaseField(uniqueIndexName="cache_unique_server_request")
	public int serverId;	
	
	@DatabaseField(uniqueIndexName="cache_unique_server_request")
	public String requestData;
	
	@DatabaseField
	public long lifeTime;
	
	@DatabaseField
	public String replayData;
	
	public CacheRecord()
	{
		date=new Date();
	}
}
