/*
 * Shows one route stop as a list row: bind copies a RouteStructure's name, price and a time into
 * three text views bound from the row layout, and disables the name view when the price is empty.
 * highlight switches the name and price between two text sizes.
 */
package com.talvezo.amrm.autostation.adapters.ItemView;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvezo.R;
import com.talvezo.asu.autostastion.objects.structures.RouteStructure;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.routelistitem)
public class RouteItemView extends LinearLayout
{

	@ViewById(R.id.routeListStationName)
	TextView stationName;

	@ViewById(R.id.routeListTripPrice)
	TextView tripPrice;
	
	/**
	 * Despite its name, this view gets the departure time or, when that is empty, the arrival
	 * time.
	 */
	@ViewById(R.id.routeListTripArrival)
	TextView departureTime;
	
	
	public RouteItemView(Context context)
	{
		super(context);
	}	
	
	//установка параметров
	public void bind(RouteStructure route)
	{
		//имя остановки
		stationName.setText(route.getName());
	
		//цена билета
		tripPrice.setText(route.getPrice());
	
		//время отправления, а если его нет - прибытия
		String out="";
		
		// An empty departure string falls back to the arrival time, which may itself be empty.
		if(route.getDepartureTime().isEmpty())
		{
			out=route.getArrivalTime();
		}
		else
		{
			out=route.getDepartureTime();
		}
		
		departureTime.setText(out);
		
		if(route.getPrice().isEmpty())
		{
			//если нет продажи
			stationName.setEnabled(false);
		}
		else
		{
			stationName.setEnabled(true);
		}
	}
	
	/**
	 * setTextSize(float) takes scaled pixels, so the sizes are 40sp and 20sp; a null Boolean
	 * throws on unboxing.
	 */
	public void highlight(Boolean highlight)
	{
		if(highlight)
		{
			stationName.setTextSize(40);
			tripPrice.setTextSize(40);
		}
		else
		{
			stationName.setTextSize(20);
			tripPrice.setTextSize(20);
		}

	}
}//class
