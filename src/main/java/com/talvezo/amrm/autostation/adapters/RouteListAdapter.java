package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.amrm.autostation.adapters.ItemView.RouteItemView;
import com.talvezo.amrm.autostation.adapters.ItemView.RouteItemView_;
import com.talvezo.asu.autostastion.objects.structures.RouteStructure;

import java.util.ArrayList;

/**
 * Route list that highlights the row whose code equals selectedCode.
 */
public class RouteListAdapter extends ArrayAdapter<RouteStructure>
{
    int selectorColor;
    public String selectedCode;

    public RouteListAdapter(Context context, ArrayList<RouteStructure> arraylist)
    {
        super(context, R.layout.routelistitem, arraylist);
        // Starts empty so no row matches until a code is chosen. It must never be null, because
        // getView calls equals on it.
        selectedCode = "";
        selectorColor = getContext().getResources().getColor(R.color.backgroudSelectorColor);
    }

    public boolean isEnabled(int i)
    {
        // Routes with an empty price string are shown but cannot be selected.
        return !getItem(i).getPrice().isEmpty();
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        RouteItemView routeitemview;
        if(view == null)
            routeitemview = RouteItemView_.build(getContext());
        else
            routeitemview = (RouteItemView)view;

        routeitemview.bind(getItem(i));
        // Both branches set the background and the highlight, because a recycled view may carry
        // the previous row's state.
        if(selectedCode.equals(getItem(i).getCode()))
        {
            routeitemview.highlight(true);
            routeitemview.setBackgroundColor(selectorColor);
        } else
        {
            // Colour 0 is fully transparent in ARGB.
            routeitemview.setBackgroundColor(0);
            routeitemview.highlight(false);
        }
        return routeitemview;
    }

    /**
     * Text-only variant showing "name, price, departureTime" at size 20, or 40 for the selected
     * code.
     */
    public View getView2(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        if(view == null)
            view1 = new TextView(getContext());
        RouteStructure routestructure = (RouteStructure)getItem(i);
        if(routestructure != null)
        {
            ((TextView)view1).setText((new StringBuilder()).append(routestructure.getName()).append(", ").append(routestructure.getPrice()).append(", ").append(routestructure.getDepartureTime()).toString());
            ((TextView)view1).setTextSize(20F);
            if(selectedCode.equals(routestructure.getCode()))
                ((TextView)view1).setTextSize(40F);
        }
        return view1;
    }

}
