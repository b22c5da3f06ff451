/*
 * Lists servers from the database as TextViews, each showing the server's name and carrying the
 * record as its tag. After injection, all ServerRecords are loaded on a background thread. The
 * views are then refreshed on the UI thread, and until then the list counts as empty.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.db.ServerRecord;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.DimensionRes;

@EBean
public class ServerListAdapter extends BaseAdapter
{

    List<ServerRecord> serverList;
    @RootContext
    Context context;
    @OrmLiteDao(helper = DatabaseHelper.class, model = ServerRecord.class) RuntimeExceptionDao<ServerRecord, Integer> serverDao;
    /**
     * Text size for new rows, read from a dimension resource.
     */
    @DimensionRes(R.dimen.ServerListRecordSize) Float recordSize;

    public ServerListAdapter()
    {
    }

    @AfterInject
    void initAdapter()
    {
        // The load starts as soon as injection completes.
        populateServerList();
    }

    @Background
    public void populateServerList()
    {
        // serverList is assigned on the background thread before notifyChanged refreshes the views
        // on the UI thread.
        serverList = serverDao.queryForAll();
        notifyChanged();
    }

    /**
     * Tells the views that the list changed.
     */
    @UiThread
    void notifyChanged()
    {
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // Before the first load finishes, serverList is null, so the list shows no rows.
        return serverList != null ? serverList.size() : 0;
    }

    public ServerRecord getItem(int i)
    {
        return serverList != null ? serverList.get(i) : null;
    }

    public long getItemId(int i)
    {
        ServerRecord serverrecord;
        if(serverList != null)
            serverrecord = serverList.get(i);
        else
            serverrecord = null;
        // The row id is the record's _id, not the position.
        return serverrecord._id.intValue();
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        TextView textview;
        if(view == null)
        {
            textview = new TextView(context);
            // Only new views get black text and the resource size. Recycled views keep them.
            textview.setTextColor(Color.BLACK);
            textview.setTextSize(recordSize.floatValue());
        } else
        {
            textview = (TextView)view;
        }
        textview.setTag(getItem(i));
        textview.setText(getItem(i).name);
        return textview;
    }
}
