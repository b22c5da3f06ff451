/*
 * Lists cached points through PointListAdapter and lets the user pick one, refresh the cache from
 * the ASU server, or raise a point's priority. A tap returns the point's code and name to the
 * caller; a long tap raises the priority in the background and redraws the list. onRefresh, on a
 * worker thread, checks for a live session, downloads the list, saves every point, then reloads
 * the adapter. Every view change goes through the @UiThread helpers, because the background
 * methods must not touch views.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talvezo.R;
import com.talvezo.amrm.autostation.adapters.PointListAdapter;
import com.talvezo.amrm.autostation.db.PointRecord;
import com.talvezo.asu.autostastion.objects.structures.PointStructure;
import com.talvezo.asu.autostastion.service.ASUService;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.point_list)
public class PointList2 extends Activity {

	@Bean
	PointListAdapter pointListAdapter;
	
	@Bean
	ASUService asuService;
	
	@OrmLiteDao(helper = DatabaseHelper.class, model = PointRecord.class)
	RuntimeExceptionDao<PointRecord, String> pointDao;
	
	@ViewById(R.id.pointlistPB)
	ProgressBar progressBar;

	ProgressDialog loadingDialog;
	
	@ViewById(R.id.pointlistShowAll)
	Button showAllButton;
	
	/**
	 * Runs once views are injected; the loading dialog must exist before any
	 * changeStatusPrrogressBar call.
	 */
	@AfterViews
	void bindAdapter(){
		
	    this.loadingDialog = new ProgressDialog(this);
	    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	    
	    loadingDialog.setTitle(getString(R.string.operationProgressTitle));
	    
        listView.setAdapter(pointListAdapter);
    }
	
	@ViewById(R.id.pointlist_scrollView)
	ListView listView;
	
	@ItemClick(R.id.pointlist_scrollView)
	void listViewItemClicked(PointRecord point){
		
        Intent returnIntent = new Intent();
        
        returnIntent.putExtra("result", point.code);
        returnIntent.putExtra("resultName", point.name);

        this.setResult(RESULT_OK, returnIntent);
        this.finish();
		
	}
	
	
	@Background
	@ItemLongClick(R.id.pointlist_scrollView)
	void listViewItemLongClicked(PointRecord point){		
		// The raised value is saved at once, and onRefresh later sets it back to 0 for every
		// downloaded point.
		point.priority+=1;
		pointDao.update(point);
	    showNotify("Пункт "+ point.name + ": Назначено в пріоритет", Toast.LENGTH_LONG);		
		notifyChanges();
	}
	
	@StringRes(R.string.e_asuNotReady)
	String e_asuNotReady;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	
	@UiThread
	void showNotify(String msg, int lenght) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, lenght);
		toast.show();
	}	
	
	@UiThread
	void changeStatusPrrogressBar(Boolean whether, String newText) {
		// Calling this again while the dialog is shown only swaps its message.
		if(whether){
			loadingDialog.setMessage(newText);
	        if (!this.loadingDialog.isShowing()) {
	            this.loadingDialog.show();
	        }
		}else{
			if(this.loadingDialog.isShowing()){
				// dismiss() releases the window; a later call can show the dialog again.
				this.loadingDialog.dismiss();
			}
		}
		
	}
	
	@Background
	public void onRefresh(View view){

		if(asuService == null){
			showNotify(e_asuNotReady, Toast.LENGTH_LONG);
			return;
		}
		// Without an open session no request is made and the user sees the not-ready message.
		if(!asuService.getSessionInProgress()) {
			showNotify(e_asuNotReady, Toast.LENGTH_LONG);
			return;
		}
		
		// Получить список пунктов
		ArrayList<PointStructure> pointList = null;
		try {
			
			changeStatusPrrogressBar(true,getString(R.string.loadingPointListFromServer));
			pointList = asuService.getPointList().getResult().getPoint();
			
		} catch (Exception e) {
			
			// pointList stays null after a failure, so saving is skipped but the adapter reload
			// below still runs.
			e.printStackTrace();
			changeStatusPrrogressBar(false,"");
			showNotify(asuService.getLastError().getLocalizedMessage(PointList2.this), Toast.LENGTH_LONG);
			
		}
		
		if(pointList != null){
			changeStatusPrrogressBar(true, getString(R.string.progressSavingPointsMessage));
			Integer index = 0;			
			for(PointStructure point : pointList){				
				index+=1;
				// The float cast avoids integer division: item 3 of 12 gives 3/12*100 = 25, where
				// integer math would give 0 until the last item.
				float res = ((float)index / pointList.size())*100;
				publishProgress((int)res);
				PointRecord pointRecord = new PointRecord();
				pointRecord.code = point.getCode();
				pointRecord.group = point.getGroup();
				pointRecord.name = point.getName();
				// Every downloaded point is saved with priority 0, so a refresh discards
				// priorities raised by long taps.
				pointRecord.priority = 0;
				pointDao.createOrUpdate(pointRecord);				
			}
			showNotify("Перелік станцій закешовано", Toast.LENGTH_LONG);
		}	
		
		changeStatusPrrogressBar(false,"");
		// The adapter reloads from storage after the save, and notifyChanges redraws the list on
		// the UI thread.
		pointListAdapter.getFullList();
		notifyChanges();
		
		
	}

	@UiThread
	void notifyChanges(){
		pointListAdapter.notifyDataSetChanged();
	}
	
	@UiThread
	void publishProgress(int value){
		progressBar.setProgress(value);
	}
	
	@Background
	public void onShowAll(View view){
		// Loads every point, redraws, then hides the button so the full list is not requested
		// again from it.
		pointListAdapter.getFullList();
	    notifyChanges();
	    hideShowAllButton();
	}
	
	@UiThread
	public void hideShowAllButton() {
		showAllButton.setVisibility(View.GONE);
		
	}
	
	@Background
	void callShowAll() {
		
	}
}
