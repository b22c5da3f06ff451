/*
 * Opens the app's SQLite database through OrmLite, building every table on a fresh install and
 * migrating older installs step by step. onCreate creates all tables and seeds one ServerRecord
 * row; onUpgrade runs each migration whose threshold is at or above the device's old version.
 * getPointDao and getServersDao hand out DAOs cached in fields, so callers of one helper share one
 * DAO per table. The injected serverDao field is filled by DatabaseHelper_ or, if still empty, by
 * onCreate itself.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvezo.R;
import com.talvezo.amrm.autostation.db.CacheRecord;
import com.talvezo.amrm.autostation.db.FiscalDataRecord;
import com.talvezo.amrm.autostation.db.InternalAnnulRecord;
import com.talvezo.amrm.autostation.db.LogRecording;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.talvezo.asu.autostastion.objects.structures.TripBillStructure;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static String TAG = DatabaseHelper.class.getName();
	private static String databaseName = "orm_amrm.db";
	/**
	 * Raising this number runs onUpgrade on existing installs. Each step there runs only when the
	 * device's version is older than the one that brought it.
	 */
	private static int databaseVersion = 16;
	
	
	@OrmLiteDao(helper = DatabaseHelper.class, model = ServerRecord.class)
	BaseDaoImpl<ServerRecord, Integer> serverDao;	
	
	private Dao<PointRecord, String> pointRecordDao = null;
	private Dao<ServerRecord, Integer> serverRecordDao = null;

	public DatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion, R.raw.ormlite_config);
	}

	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Any SQLException is rethrown as a RuntimeException, so opening the database fails
		// instead of continuing with missing tables or seed data.
		try {
			/* Create data tables for corresponding model-classes */
			Log.i(TAG, "onCreate: Creating required Tables");
			
			TableUtils.createTable(connectionSource, PointRecord.class);
			
			TableUtils.createTable(connectionSource, ServerRecord.class);

			TableUtils.createTable(connectionSource, LogRecording.class);
			
			TableUtils.createTable(connectionSource, TripBillStructure.class);
			
			TableUtils.createTable(connectionSource, InternalAnnulRecord.class);
			
			TableUtils.createTable(connectionSource, FiscalDataRecord.class);
			
			TableUtils.createTableIfNotExists(connectionSource, CacheRecord.class);
			
			
			// Create default data for some tables...
			ServerRecord server = new ServerRecord();
			server.url = "http://asu.example:8080/cgi-bin/cgi-json";
			server.name = "Demo";
			// serverDao can still be null when the database is first opened before injection has
			// run, so the DAO is fetched from this helper.
			if(serverDao == null) serverDao = (BaseDaoImpl<ServerRecord, Integer>) getDao(ServerRecord.class);
			serverDao.create(server);
			
			
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {

		// Each block catches and prints its own SQLException, so one failed step does not stop
		// later ones. Example: an install at version 9 skips the blocks for 1, 2, 4 and 7 and runs
		// those for 10, 12 and 15.
		if (oldVersion <= 1) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, ServerRecord.class);
			} catch (SQLException e) {			
				e.printStackTrace();
			}
		} 

		
		if (oldVersion <= 2) {
			try {
				
				TableUtils.createTableIfNotExists(connectionSource, LogRecording.class);
				
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
		
		if (oldVersion <= 4) {
			try {
				
				// Passing true ignores errors if the table is absent; dropping and recreating
				// discards every stored trip bill so the table matches the current class layout.
				TableUtils.dropTable(connectionSource, TripBillStructure.class, true);
				TableUtils.createTable(connectionSource, TripBillStructure.class);
				
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
		
		if (oldVersion <= 7) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, InternalAnnulRecord.class);
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}
		
		if (oldVersion <= 10) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, FiscalDataRecord.class);
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
		}

        if (oldVersion <= 12) {
            try {
                // Cached rows are thrown away and the table rebuilt; the drop ignores errors such
                // as the table not existing yet.
                TableUtils.dropTable(connectionSource, CacheRecord.class, true);
                TableUtils.createTableIfNotExists(connectionSource, CacheRecord.class);
            
            } catch (SQLException e) {
                
                e.printStackTrace();
            }
        }
        
        if (oldVersion <= 15){
            try {
                Dao<ServerRecord, Integer> dao = getServersDao();
                // Altering in place keeps existing server rows, including the seeded one, and adds
                // the default_station column to each.
                dao.executeRaw("ALTER TABLE 'Servers' ADD COLUMN default_station VARCHAR(50)");
                
            }catch(SQLException e){
                e.printStackTrace();
            }
        }
	}

	
	
	
	/**
	 * Created on the first call and reused after, so every caller of this helper gets the same DAO
	 * instance.
	 */
	public Dao<PointRecord, String> getPointDao() throws SQLException {
		if (pointRecordDao == null) {
			pointRecordDao = getDao(PointRecord.class);
		}
		return pointRecordDao;
	}
	
	
	public Dao<ServerRecord, Integer> getServersDao() throws SQLException {
		if (serverRecordDao == null) {
			serverRecordDao = getDao(ServerRecord.class);
		}
		return serverRecordDao;
	}

}
