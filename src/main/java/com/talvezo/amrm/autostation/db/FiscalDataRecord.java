/*
 * Row of the fiscal_data2 table holding one code string under a generated numeric id.
 */
package com.talvezo.amrm.autostation.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName="fiscal_data2")
public class FiscalDataRecord {

	@DatabaseField(generatedId=true)
	public Long _id;

	@DatabaseField
	public String code;

}
