/*
 * Shows trip information passed by the caller: the layout is set first so the field can be found,
 * then the string extra under MainActivity.TripInfoMessage is placed into that editable field.
 */
package com.talvezo.amrm.autostation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talvezo.MainActivity;
import com.talvezo.R;

public class TrinInfo extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripinfo);
		EditText edittext = (EditText) findViewById(R.id.debug1TripInfo);
		Intent thisIntent = getIntent();
		edittext.setText(thisIntent.getStringExtra(MainActivity.TripInfoMessage));

	}
}
