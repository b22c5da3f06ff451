/*
 * Lists points of the database in a ListView through PointList2_detail rows. pointList is filled
 * by three queries: priority points after injection, all points on request, or a name-prefix
 * search. The two background queries run on the serial queues "load" and "search", and every
 * result goes through setPointList on the UI thread, which replaces the list and refreshes the
 * views.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talvezo.amrm.autostation.DatabaseHelper;
import com.talvezo.amrm.autostation.PointList2_detail;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Default)
public class PointListAdapter extends BaseAdapter
{
    /**
     * Replaced wholesale, on the UI thread, by initAdapter, getFullList and getSearchList, and
     * stays null until one of them finishes.
     */
    List<PointRecord> pointList;
    @RootContext
    Context context;

    /**
     * DAO for the point records, set by injection. The loaders skip their query when it is null.
     */
    @OrmLiteDao(helper = DatabaseHelper.class, model = PointRecord.class) RuntimeExceptionDao<PointRecord, String> pointRecords;

    @AfterInject
    @Background(serial = "load")
    void initAdapter()
    {
        QueryBuilder<PointRecord, String> queryBuilder = pointRecords.queryBuilder();
        // Orders by priority with the highest first, then by name from A to Z.
        queryBuilder.orderBy("priority", false).orderBy("name", true);
        try {
            // Loads only points with priority above zero. A SQLException leaves the current list
            // as it is.
            queryBuilder.where().gt("priority", 0);
            setPointList(pointRecords.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the list and tells the views.
     */
    @UiThread
    void setPointList(List<PointRecord> list)
    {
        pointList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
         // No rows until the first load finishes.
         return pointList == null ? 0 : pointList.size();
    }

    /**
     * Loads every point in the same order as initAdapter. It runs on the caller's thread; only the
     * list update is posted to the UI.
     */
    public void getFullList() {
        if(pointRecords != null)
        {
            QueryBuilder<PointRecord, String> queryBuilder = pointRecords.queryBuilder();
            queryBuilder.orderBy("priority", false).orderBy("name", true);
            try {
                setPointList(pointRecords.query(queryBuilder.prepare()));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Background(serial = "search")
    public void getSearchList(CharSequence constraint) {
        // Constraints shorter than 2 characters do nothing, so "K" keeps the current list and "KY"
        // searches names starting with "KY".
        if(constraint.length()>= 2 && pointRecords != null)
        {
            QueryBuilder<PointRecord, String> queryBuilder = pointRecords.queryBuilder();
            try {
                // If building the filter fails, the query still runs without it and returns all
                // points sorted by name.
                queryBuilder.where().like("name", constraint.toString().toUpperCase()+"%");
            } catch (SQLException e) {
                e.printStackTrace();
            }
            queryBuilder.orderBy("name", true);
            try {
                setPointList(pointRecords.query(queryBuilder.prepare()));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public PointRecord getItem(int i)
    {
        // A position past the end returns null instead of throwing.
        if(i >= pointList.size()) return null;
        return pointList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        PointList2_detail pointList2detail;
        if(view == null)
        {
            pointList2detail = new PointList2_detail(context);
        } else
        {
            // Recycled rows are bound again to the item at the new position.
            pointList2detail = (PointList2_detail)view;
        }


        pointList2detail.bind(getItem(i));
        return pointList2detail;
    }
}
