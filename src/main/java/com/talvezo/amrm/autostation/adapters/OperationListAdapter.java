/*
 * Lists operations in a ListView. Each row is a TextView showing the operation's name and carrying
 * the OperationStructure as its tag for click handlers.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvezo.asu.autostastion.objects.structures.OperationStructure;

import java.util.ArrayList;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OperationListAdapter extends BaseAdapter
{
    @RootContext
    Context context;
    /**
     * Must be assigned before the adapter is attached, because getCount reads its size directly.
     */
    public ArrayList<OperationStructure> operations;
    @Override
    public int getCount()
    {
        return operations.size();
    }

    @Override
    public OperationStructure getItem(int i)
    {
        return operations.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        TextView textview;
        if(view == null)
        {
            // Only new views get text size 25. Reused views keep the size they were created with.
            textview = new TextView(context);
            textview.setTextSize(25F);
        } else
        {
            textview = (TextView)view;
        }
        textview.setTag(getItem(i));
        textview.setText(getItem(i).getName());
        return textview;
    }
}
