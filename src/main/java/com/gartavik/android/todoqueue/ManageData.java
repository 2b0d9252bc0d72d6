package com.gartavik.android.todoqueue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

/**
 * Exports the database to external storage, or wipes it once the box is checked.
 */
public class ManageData extends Activity {

	Button wipeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TraceStarter.startTracing(getApplicationContext());
		setContentView(R.layout.manage_data);

		findViewById(R.id.export_button).setOnClickListener(new ExportClickListener(this));
		wipeButton = (Button) findViewById(R.id.wipe_button);
		wipeButton.setOnClickListener(new WipeDatabaseClickListener(this));
		wipeButton.setEnabled(false);
		((CheckBox) findViewById(R.id.wipe_enable)).setOnCheckedChangeListener(new ExportEnableListener(this));
	}
}
