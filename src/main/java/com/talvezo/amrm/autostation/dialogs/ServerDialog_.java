/*
 * Runtime wiring of ServerDialog. onCreate injects db and takes an OrmLite helper to build
 * serverDao. setContentView binds the four server fields, and onDestroy releases the helper. The
 * notifier swap around init_ and super.onCreate makes setContentView reach this dialog's own
 * onViewChanged.
 */
package com.talvezo.amrm.autostation.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.EditText;

import com.talvezo.R;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.DatabaseHelper_;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServerDialog_
    extends ServerDialog
    implements HasViews, OnViewChangedListener
{

    private DatabaseHelper databaseHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped so init_ registers with this dialog's notifier; the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.server_dialog);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        db = DatabaseHelper_.getInstance_(this);
        // OrmLite counts each getHelper call; onDestroy's releaseHelper balances it.
        databaseHelper_ = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        try {
            // The wrapper turns SQL errors into runtime exceptions; if getDao fails, serverDao
            // stays null and only a log line is written.
            serverDao = new RuntimeExceptionDao(databaseHelper_.getDao(ServerRecord.class));
        } catch (SQLException e) {
            Log.e("ServerDialog_", "Could not create DAO serverDao", e);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each overload notifies, so the text fields are bound again when the content is replaced.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    public static ServerDialog_.IntentBuilder_ intent(Context context) {
        return new ServerDialog_.IntentBuilder_(context);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each field is null if server_dialog lacks its id.
        serverName = ((EditText) hasViews.findViewById(R.id.serverDialog_serverName));
        serverURL = ((EditText) hasViews.findViewById(R.id.serverDialog_serverURL));
        serverLogin = ((EditText) hasViews.findViewById(R.id.serverDialog_serverLogin));
        serverPassword = ((EditText) hasViews.findViewById(R.id.serverDialog_serverPassword));
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy, and the field is cleared so the released helper is not
        // used again.
        OpenHelperManager.releaseHelper();
        databaseHelper_ = null;
        super.onDestroy();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ServerDialog_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, ServerDialog_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Without an Activity context there is no result, so the intent is just started.
            if (context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }

    }

}
