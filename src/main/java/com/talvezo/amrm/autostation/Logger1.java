/*
 * Writes log entries as LogRecording rows stamped with the current time, through one instance
 * shared across the app. Each method is marked to run in the background so callers do not wait on
 * the database; Logger1_ supplies the threading and the DAO.
 */
package com.talvezo.amrm.autostation;

import com.talvezo.amrm.autostation.db.LogRecording;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.Collection;
import java.util.Date;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean(scope = EBean.Scope.Singleton)
public class Logger1 {
	@OrmLiteDao(helper = DatabaseHelper.class, model = LogRecording.class)
	RuntimeExceptionDao<LogRecording, Integer> logDao;

	/**
	 * logE puts this prefix before the message so error rows can be told apart in the same table.
	 */
	private static String errorTag = "ERROR:";
	
	@Background
	public void log(String module, String message) {

		LogRecording logR = new LogRecording();
		logR.date = new Date();
		logR.module = module;
		logR.message = message;
		logDao.create(logR);
	}
	
	@Background
	public void logE(String module, String message) {

		LogRecording logR = new LogRecording();
		logR.date = new Date();
		logR.module = module;
		logR.message = errorTag + message;
		logDao.create(logR);
	}
	
	@Background
	public void logAll(String module, Collection<String> messages) {
		
		// Each message gets its own row and its own timestamp, taken as the loop reaches it.
		for(String message : messages){
			LogRecording logR = new LogRecording();
			logR.date = new Date();
			logR.module = module;
			logR.message = message;
			logDao.create(logR);
		}
	}
}
