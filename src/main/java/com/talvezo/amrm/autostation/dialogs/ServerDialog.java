/*
 * Activity form for adding a server. The EditText fields are bound from the layout, and okButton
 * copies their text into a new ServerRecord, inserts it through the OrmLite DAO and closes the
 * activity.
 */
package com.talvezo.amrm.autostation.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talvezo.R;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.server_dialog)
public class ServerDialog extends Activity
{
	@Bean
	DatabaseHelper db;
	
	@OrmLiteDao(helper=DatabaseHelper.class,model=ServerRecord.class)
	RuntimeExceptionDao<ServerRecord,Integer> serverDao;
	
	@ViewById(R.id.serverDialog_serverName)
	EditText serverName;
	
	@ViewById(R.id.serverDialog_serverURL)
	EditText serverURL;
	
	@ViewById(R.id.serverDialog_serverLogin)
	EditText serverLogin;
	
	@ViewById(R.id.serverDialog_serverPassword)
	EditText serverPassword;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The View parameter lets the layout wire this up as a click handler. No field is checked, so
	 * empty strings are stored as typed, and defaultFromStation stays null.
	 */
	public void okButton(View v)
	{
		ServerRecord record=new ServerRecord();
		
		record.login=serverLogin.getText().toString();
		record.password=serverPassword.getText().toString();
		record.url=serverURL.getText().toString();
		record.name=serverName.getText().toString();
		
		// create fills in the generated _id; the runtime DAO reports failures as unchecked
		// exceptions.
		serverDao.create(record);
		this.finish();
	}
}
