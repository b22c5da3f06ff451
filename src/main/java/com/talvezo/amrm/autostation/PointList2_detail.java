/*
 * Shows one point as a single text line "group code : name" at size 20, with the code as its tag;
 * for a null point only the size is set and the old text stays.
 */
package com.talvezo.amrm.autostation;

import android.content.Context;
import android.widget.TextView;

import com.talvezo.amrm.autostation.db.PointRecord;

import org.androidannotations.annotations.EView;

@EView
public class PointList2_detail
    extends TextView
{

	
	public PointList2_detail(Context context) {
		super(context);
	}

    public void bind(PointRecord point) {
        setTextSize(20);
    	if(point != null) {		
    		this.setText(point.group + " " + point.code + " : " + point.name);
    		this.setTag(point.code);
    	}
		
	}
	
}
