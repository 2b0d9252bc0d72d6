/*
 * Lists saved locations sorted by name and routes taps. In pick or get-content mode a tap returns
 * the location's URI; otherwise it opens the editor with the caller's coordinates forwarded. The
 * long-press menu deletes a location through an animation listener or opens map directions to
 * either the stored coordinates or the stored address text. Directions start from the position
 * passed in the launching intent, falling back to the last known position from preferences.
 */
package com.gartavik.android.todoqueue;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

public class LocationsList extends ListActivity {

	private static final int MESSAGE_DELETE_LOCATION_ID = 1;
	private static final int MESSAGE_INSERT_ID = 2;
	private static final int CONTEXT_MENU_DIRECTIONS_ID = 4;
	private static final int NAVIGATE_FROM_HERE_CONTEXT_MENU_ID = 5;

	private static final String[] projection = new String[] { 
		"_id", "location", "icon" };

	/**
	 * Start position from the launching intent's extras, 0 when none were given.
	 */
	private double startLat;
	private double startLng;

	/**
	 * Last known position from preferences, in degrees.
	 */
	private double lastLat;

	private double lastLng;

    /**
     * The menu info must be an AdapterContextMenuInfo, whose id is the row _id used to build the
     * item URI.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            return false;
        }

        switch (item.getItemId()) {
        case MESSAGE_DELETE_LOCATION_ID:
        	// Deletion is left to DeleteAnimationListener, which is given the menu info and runs
        	// off the animation started on the row's view.
        	final View targetResult = info.targetView;
        	Animation animation = (AnimationUtils.loadAnimation(this, R.anim.delete));
        	animation.setAnimationListener(new DeleteAnimationListener(this, info));
        	targetResult.startAnimation (animation); 
            return true;
        case CONTEXT_MENU_DIRECTIONS_ID:
		    String[] FETCH_COORDS = new String[] { "latitude", "longitude"};		        	
			final Uri distanceUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			// Only the two coordinate columns are read. If no row is found, nothing opens but the
			// item is still reported as handled.
			Cursor distanceCursor = getContentResolver().query(distanceUri, FETCH_COORDS, null, null, null);

			if (distanceCursor != null && distanceCursor.moveToFirst()) {

				// coordinates are stored in microdegrees
		        final double destLat = distanceCursor.getInt(0) / 1E6;						  
		        final double destLng = distanceCursor.getInt(1) / 1E6;
			
		        distanceCursor.close();
		        
	        	//  http://maps.google.com/maps?f=d&saddr=37.416666666666664@-122.086666666666664&daddr=afd&hl=en
	        	
	        	String source = startLat + "," + startLng;
	        	
	        	// A 0 in either start coordinate falls back to the stored last position. For
	        	// example, start 0,0 with last 37.42,-122.08 gives saddr=37.42,-122.08.
	        	if (startLat == 0.0 || startLng == 0.0) {
	        		source = lastLat + "," + lastLng;
	        	}
	        	
	        	String destination = destLat + "," + destLng;
	        	
	        	// Builds a directions URL with saddr and daddr as lat,lng pairs and hands it to
	        	// whatever app views it.
	        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	        	Uri.parse("http://maps.google.com/maps?f=d&saddr=" + source + "&daddr="
	        			+ destination
	        			+ "&hl=en"));
	        	startActivity(intent);
			}
            return true;
        case NAVIGATE_FROM_HERE_CONTEXT_MENU_ID:
		    String[] FETCH_ADDRESS = new String[] { "location"};		        	
			final Uri addressUri = ContentUris.withAppendedId(getIntent().getData(), info.id);
			Cursor addressCursor = getContentResolver().query(addressUri, FETCH_ADDRESS, null, null, null);

			if (addressCursor != null && addressCursor.moveToFirst()) {
		        final String destinationString = addressCursor.getString(0);
			
		        addressCursor.close();
		        
	        	//  http://maps.google.com/maps?f=d&saddr=37.416666666666664@-122.086666666666664&daddr=afd&hl=en
	        	
	        	String source = startLat + "," + startLng;
	        	
	        	if (startLat == 0.0 || startLng == 0.0) {
	        		source = lastLat + "," + lastLng;
	        	}
	        	
	        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	        	Uri.parse("http://maps.google.com/maps?f=d&saddr=" + source + "&daddr="
	        			+ Uri.encode(destinationString)
	        			+ "&hl=en"));
	        	startActivity(intent);
			}
            return true;        }
        return false;
    }
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		TraceStarter.startTracing(getApplicationContext());

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);


		// If no data was given in the intent (because we were started
		// as a MAIN activity), then use our default content provider.
		Intent intent = getIntent();
		if (intent.getData() == null) {
			intent.setData(LocationsContract.CONTENT_URI);
		}

		// getExtras() is null when nothing was passed. The resulting exception leaves both values
		// at 0.
		try {
			this.startLat = getIntent().getExtras().getDouble("latitude");
			this.startLng = getIntent().getExtras().getDouble("longitude");
		} catch(Exception e) {
			// no coordinates passed in, drop it and move on
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences hold microdegrees, and a missing value gives -1 / 1E6 = -0.000001.
		this.lastLat = (settings.getLong("lastLatitude", -1) / 1E6);
		this.lastLng = (settings.getLong("lastLongitude", -1) / 1E6);
		
		// Inform the list we provide context menus for items
		getListView().setOnCreateContextMenuListener(this);

		// managedQuery ties the cursor to the activity's lifecycle, and rows are sorted by name.
		Cursor cursor = managedQuery(getIntent().getData(), projection, null, null, "location ASC");
		LocationsCursorAdapter adapter = new LocationsCursorAdapter(this, this, cursor,
				new String[] { "location", "icon"},
				new int[] { android.R.id.text1, R.id.icon });
		setListAdapter(adapter);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		AdapterView.AdapterContextMenuInfo info;
        try {
             info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            return;
        }

        // The item is cast to a Cursor, and column 1 is the location name per projection.
        Cursor cursor = (Cursor) getListAdapter().getItem(info.position);
        if(cursor == null) {
            // For some reason the requested item isn't available, do nothing
            return;
        }
        menu.setHeaderTitle(cursor.getString(1));
        // The item ids added here are what onContextItemSelected switches on.
        menu.add(0, MESSAGE_DELETE_LOCATION_ID, 0, R.string.menu_delete);
        menu.add(1, CONTEXT_MENU_DIRECTIONS_ID, 0, R.string.menu_navigate);
        menu.add(2, NAVIGATE_FROM_HERE_CONTEXT_MENU_ID, 0, R.string.menu_navigate_address);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // This is our one standard application action -- inserting a
        // new location.
        menu.add(0, MESSAGE_INSERT_ID, 0, R.string.menu_add_location).setShortcut('3', 'a')
		.setIcon(android.R.drawable.ic_menu_myplaces)
		.setIntent(new Intent(this, LocationEditor.class));
				
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Uri uri = ContentUris.withAppendedId(getIntent().getData(), id);
		String action = getIntent().getAction();

		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return a location selected by
			// the user. They have clicked on one, so return it now.
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		} else {
			// Launch activity to view/edit the currently selected item
			Intent intent = new Intent(Intent.ACTION_EDIT, uri);
			// Start coordinates are forwarded as latitude and longitude doubles, which
			// LocationEditor reads in onCreate.
			intent.putExtra("latitude", startLat);
			intent.putExtra("longitude", startLng);
			startActivity(intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MESSAGE_INSERT_ID:
			getIntent().getData();
			// ACTION_INSERT with the list URI makes LocationEditor insert a new row there
			// immediately.
			startActivity(new Intent(Intent.ACTION_INSERT, getIntent().getData()));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	

}
