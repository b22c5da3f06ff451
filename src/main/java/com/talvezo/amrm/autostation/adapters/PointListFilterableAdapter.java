/*
 * Extends the point adapter with a Filter, and after injection also starts a load of all points.
 */
package com.talvezo.amrm.autostation.adapters;

import android.widget.Filter;
import android.widget.Filterable;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

/**
 * Point adapter with a Filter. The filter starts a prefix search and publishes whatever pointList
 * holds at that moment; the search's own rows replace it when it ends.
 */
@EBean(scope = EBean.Scope.Default)
public class PointListFilterableAdapter extends PointListAdapter implements Filterable
{
    /**
     * Queued on "load" behind initAdapter, so its full list comes after the priority list.
     */
    @AfterInject
    @Background(serial = "load")
    void initFullList()
    {
         getFullList();
    }

    @Override
    public Filter getFilter()
    {
        Filter filter = new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();
                // A null constraint starts no search and returns count 0, so the views are
                // invalidated.
                if ((constraint != null))
                {
                    getSearchList(constraint);
                    if(pointList != null)
                    {
                        filterResults.values = pointList;
                        filterResults.count = pointList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults)
            {
                // publishResults only notifies the views; they keep reading pointList, not the
                // filter values.
                if ((filterResults != null) && filterResults.count > 0)
                {
                    notifyDataSetChanged();
                }
                else
                {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
