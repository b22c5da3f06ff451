/*
 * Keeps one process-wide ASUService and fills its fields in init_: logger, request interceptor,
 * REST client, database helper and two DAOs, then calls setTemplateHandlers. getInstance_ builds
 * the instance on the first call and returns the same object afterwards, so a Context passed on
 * later calls is ignored.
 */
package com.talvezo.asu.autostastion.service;

import android.content.Context;
import android.util.Log;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.Logger1_;
import com.talvezo.amrm.autostation.db.CacheRecord;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ASUService_
    extends ASUService
{

    private static ASUService_ instance_;
    private Context context_;
    private DatabaseHelper databaseHelper_;

    private ASUService_(Context context) {
        context_ = context;
    }

    public static ASUService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is set aside during construction and restored
            // afterwards, so nothing done in init_ reaches a caller's notifier.
            OnViewChangedNotifier onViewChangedNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept because this instance outlives any single caller's
            // context.
            instance_ = new ASUService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        }
        return instance_;
    }

    private void init_() {
        logger1 = Logger1_.getInstance_(context_);
        // This interceptor is a separate object from the one ASURestService_ adds to its own
        // template.
        restServiceInterceptor = ASURestServiceInterceptor_.getInstance_(context_);
        asuRestService = new ASURestService_(context_);
        databaseHelper_ = ((DatabaseHelper) OpenHelperManager.getHelper(context_, DatabaseHelper.class));
        try {
            // A failure here is only logged, so cacheDao gets no value from this step and init_
            // goes on to the next DAO.
            cacheDao = new RuntimeExceptionDao<>(databaseHelper_.getDao(CacheRecord.class));
        } catch (SQLException e) {
            Log.e("ASUService_", "Could not create DAO cacheDao", e);
        }
        try {
            pointDb = new RuntimeExceptionDao<>(databaseHelper_.getDao(PointRecord.class));
        } catch (SQLException e) {
            Log.e("ASUService_", "Could not create DAO pointDb", e);
        }
        // Runs last, after asuRestService and the other fields above have been assigned.
        setTemplateHandlers();
    }

}
