/*
 * Builds a radio button for each stored point and returns the chosen point's code to the calling
 * activity. onCreate reads every PointRecord through the DatabaseHelper DAO; onRefresh, run in the
 * background, pulls the point list from ASUService and writes each entry with createOrUpdate.
 * onClick_station ends the activity with the clicked view's tag as its result.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.talvezo.R;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.asu.autostastion.objects.structures.PointListStructure;
import com.talvezo.asu.autostastion.objects.structures.PointStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.point_list)
public class PointList extends Activity {

	@Bean
	DatabaseHelper db;
	
	Dao<PointRecord, String> pointDao;
	
	
	@Bean
	ASUService asuService;
	
	PointListStructure pointList;
	
	public static final String POINTLIST_TAG = "com.talvezo.amrm.autostation.pointlist";
	
private static String TAG = "PointList";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntent();
		
		try {
			pointDao = db.getPointDao();
			
			if(pointDao != null){
				
				List<PointRecord> points = pointDao.queryForAll();
				
				for(PointRecord point : points) {
					RadioButton radioBox = new RadioButton(this);
					
					radioBox.setText(point.group + " " + point.code + " : " + point.name);
					// The tag carries the code that onClick_station returns, apart from the label
					// text.
					radioBox.setTag(point.code);
				}
				
			}	
			
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	
	public void pointSelected(View view){
	}	
	
	public void onClick_station(final View view){
		Intent returnIntent = new Intent();
		
		// The clicked view must carry a String tag, which is passed back under the key "result".
		returnIntent.putExtra("result", (String) view.getTag());
		
		setResult(RESULT_OK, returnIntent);
		finish();
	}
	
	
	@Background
	public void onRefresh(View view){

		try {
			pointDao = db.getPointDao();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Получить список пунктов
		try {
			pointList = asuService.getPointList().getResult();
		} catch (Exception e) {
			// Any failure from the service ends the refresh quietly, leaving the stored points
			// unchanged.
			return;
		}
		
		if(pointList != null){
			for(PointStructure point : pointList.getPoint()){
				
				PointRecord pointRecord = new PointRecord();
				pointRecord.code = point.getCode();
				pointRecord.group = point.getGroup();
				pointRecord.name = point.getName();
				try {
					// createOrUpdate inserts new points and overwrites a row with the same id, so
					// repeated refreshes do not duplicate points.
					pointDao.createOrUpdate(pointRecord);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
			}
		}	
		
		// Cleared so the next call fetches the DAO again from the helper.
		pointDao = null;
		
		
	}
	
}
