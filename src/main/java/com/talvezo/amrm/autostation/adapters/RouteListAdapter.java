/*
 * Shows routes in a list of RouteItemView rows, and highlights the route whose code equals
 * selectedCode. Rows whose price is empty are disabled. getTextOnlyView draws a route as a single
 * text line instead.
 */
package com.talvezo.amrm.autostation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.amrm.autostation.adapters.ItemView.RouteItemView;
import com.talvezo.amrm.autostation.adapters.ItemView.RouteItemView_;
import com.talvezo.asu.autostastion.objects.structures.RouteStructure;

import java.util.ArrayList;

public class RouteListAdapter extends ArrayAdapter<RouteStructure>
{
    int selectorColor;
    /**
     * Code of the route to highlight. It starts empty, so no row is highlighted until the caller
     * sets it and the list is redrawn.
     */
    public String selectedCode;

    public RouteListAdapter(Context context, ArrayList<RouteStructure> arraylist)
    {
        super(context, R.layout.routelistitem, arraylist);
        selectedCode = "";
        // The selection color is read once and used for every highlighted row.
        selectorColor = getContext().getResources().getColor(R.color.backgroudSelectorColor);
    }

    public boolean isEnabled(int i)
    {
        // A route with an empty price string cannot be selected.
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
        // Both branches set the highlight and the background, because recycled rows would
        // otherwise keep the previous row's look.
        if(selectedCode.equals(getItem(i).getCode()))
        {
            routeitemview.highlight(true);
            routeitemview.setBackgroundColor(selectorColor);
        } else
        {
            routeitemview.setBackgroundColor(Color.TRANSPARENT);
            routeitemview.highlight(false);
        }
        return routeitemview;
    }

    public View getTextOnlyView(int i, View view, ViewGroup viewgroup)
    {
        // A reused view must be a TextView, because it is cast below.
        if(view == null)
            view = new TextView(getContext());
        RouteStructure routestructure = getItem(i);
        if(routestructure != null)
        {
            ((TextView)view).setText(routestructure.getName() + ", " + routestructure.getPrice() + ", " + routestructure.getDepartureTime());
            ((TextView)view).setTextSize(20F);
            // The size is reset to 20 on every bind, so a recycled selected row shrinks back. For
            // example, a row showing "A, 100, 10:00" is drawn at 40 only when its code equals
            // selectedCode.
            if(selectedCode.equals(routestructure.getCode()))
                ((TextView)view).setTextSize(40F);
        }
        return view;
    }

}
