/*
 * Builds a DatabaseHelper and fills its serverDao from the helper that OpenHelperManager returns
 * for the context, not from this instance. Each getInstance_ call makes a new object; rebind
 * repeats that lookup for a new context. If the lookup fails, the error is logged and serverDao
 * keeps whatever value it had.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;
import android.util.Log;

import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;

import java.sql.SQLException;

public final class DatabaseHelper_
    extends DatabaseHelper
{

    private DatabaseHelper databaseHelper_;
    private Context context_;

    private DatabaseHelper_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static DatabaseHelper_ getInstance_(Context context) {
        return new DatabaseHelper_(context);
    }

    private void init_() {
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            this.serverDao = ((BaseDaoImpl<ServerRecord, Integer> ) databaseHelper_.getDao(ServerRecord.class));
        } catch (SQLException e) {
            Log.e("DatabaseHelper_", "Could not create DAO serverDao", e);
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }


}
