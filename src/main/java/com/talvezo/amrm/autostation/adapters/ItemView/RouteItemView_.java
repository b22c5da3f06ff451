package com.talvezo.amrm.autostation.adapters.ItemView;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talvezo.R;

/**
 * Inflates routelistitem into this view the first time it is attached and binds its text views.
 * View.findViewById is final, so this class binds the views itself instead of implementing
 * HasViews.
 */
public final class RouteItemView_
    extends RouteItemView
{

    private boolean alreadyInflated_ = false;

    public RouteItemView_(Context context) {
        super(context);
    }

    public static RouteItemView build(Context context) {
        RouteItemView_ instance = new RouteItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * The layout is inflated here, once, and the views are bound right after it.
     */
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            View.inflate(getContext(), R.layout.routelistitem, this);
            onViewChanged();
        }
        super.onFinishInflate();
    }

    private void onViewChanged() {
        stationName = ((TextView) findViewById(R.id.routeListStationName));
        tripPrice = ((TextView) findViewById(R.id.routeListTripPrice));
        departureTime = ((TextView) findViewById(R.id.routeListTripArrival));
    }

}
