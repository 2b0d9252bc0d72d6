package com.gartavik.android.todoqueue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.gartavik.provider.ToDoQueueContract;
import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationEditor extends Activity {

	EditText locationText;
	private Gallery iconGallery;
	private ListView todosList;
	private Cursor cursor;
	
	private Button navigateButton;
	private Button navigateAddressButton;
	private Button deleteButton;

	
	private IconGalleryAdapter iconAdapter;
	/**
	 * Row being edited. It is set in onCreate before the cursor query, and onPause and
	 * deleteLocation reuse it.
	 */
	Uri itemUri;
	/**
	 * Current coordinates in degrees. A 0 in either one means unknown, which makes onPause geocode
	 * the typed text instead of storing them.
	 */
	double lat;
	double lng;
	/**
	 * Degrees passed in by the caller, either as double extras or converted from the insert
	 * intent's microdegree array.
	 */
	double intentLat;
	double intentLng;
	private LocationManager locationManager;
	String locationName;

	/**
	 * 0 for edit and 1 for insert, set from the intent action in onCreate.
	 */
	private int mode;
	/**
	 * Values as first loaded. onResume captures them once, and onSaveInstanceState carries them
	 * across recreation.
	 */
	private String origIcon;
	private String origLocation;
	private Integer origLat;
	private Integer origLong;

	static final int DIALOG_PICK_EXISTING_LOCATION = 1;
	static final int DIALOG_DELETE_CONFIRM = 2;
	
	/**
	 * Column order matters: onResume reads these by index, with 1 as name, 2 as icon, 3 as
	 * latitude and 4 as longitude.
	 */
	private static final String[] queryColumns = new String[] {
		"_id", "location", "icon", "latitude", "longitude"};
	
	/**
	 * When true, onPause keeps the row even if its text is empty while the activity is finishing.
	 */
	private boolean keepLocation = false;
	
	/**
	 * Last known position read from preferences. A missing preference gives -1 / 1E6, that is
	 * -0.000001, not -1.
	 */
	double lastLat = -1;
	double lastLng = -1;

	private boolean useFoursquare = false;

	final Runnable refreshRunnable = new ShowDialog1Runnable(this);

	private GeoPoint geoPoint = null;
	
	Handler handler = new Handler();
	Handler geocodeHandler = new LocationMessageHandler(this);
	/**
	 * Rows for the picker dialog. resolveLocationItem reads a "location" label and an "address"
	 * Address from each map by index.
	 */
	ArrayList<Map<String, ?>> locationItems = new ArrayList<Map<String,?>>();
	/**
	 * Reused by onPause for each geocode, which clears it rather than allocating a new list.
	 */
	ArrayList<Address> addresses = null;
	SimpleAdapter pickerAdapter = null;
	private SimpleAdapter listAdapter = null;
	
	final void removeLocationAlert(Uri alarmUri, String toDoTitle, int id) {
		// remove old location alarm, if set
		Intent alarmIntent = new Intent(LocationEditor.this, LocationAlarmReceiver.class);
		alarmIntent.setData(alarmUri);	// used for update comparison
		alarmIntent.putExtra("com.example.todoqueue.todo.title", toDoTitle);
		alarmIntent.putExtra("com.example.todoqueue.todo.id", id);
				
		PendingIntent sender = PendingIntent.getBroadcast(this, id + 1000, 
				alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// locationManager is only assigned at the end of onCreate, so this must not run before
		// that point.
		locationManager.removeProximityAlert(sender);
		
	}

	/**
	 * Each call starts a new thread, and nothing here stops an earlier one that is still running.
	 */
	static void startItemThread(LocationEditor editor, int item) {
		new LocationSearchThread(editor, item).start();
	}

	static void startLocationSearch(LocationEditor editor, String search) {
		new GeocodeThread(editor, search).start();
	}

	static void deleteLocation(LocationEditor editor, boolean deleteTodos) {
		editor.getContentResolver().delete(editor.itemUri, null, null);
		// Clearing the text means the onPause that follows finish() takes its empty-text path when
		// keepLocation is false, rather than writing the form back into the deleted row.
		editor.locationText.setText("");
		Uri todosUri = ToDoQueueContract.todosUri;
		Cursor todos = editor.managedQuery(todosUri, new String[] {"_id", "todo"}, "location = ?",
				new String[] {editor.locationName}, null);
		if (deleteTodos) {
			while (todos.moveToNext()) {
				int id = todos.getInt(0);
				Uri todoUri = Uri.withAppendedPath(todosUri, "" + id);
				String title = todos.getString(1);
				editor.removeLocationAlert(todoUri, title, id);
				if (deleteTodos) {
					editor.removeLocationAlert(todoUri, title, id);
					// cancel the todo's alarms, then delete the todo itself
					Intent alarmIntent = new Intent(editor, AlarmReceiver.class);
					alarmIntent.setData(todoUri);
					alarmIntent.putExtra("com.example.todoqueue.todo.title", title);
					alarmIntent.putExtra("com.example.todoqueue.todo.id", id);
					PendingIntent sender = PendingIntent.getBroadcast(editor, id * 2 + 1, alarmIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) editor.getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(sender);
					Intent secondIntent = new Intent(editor, AlarmReceiver.class);
					secondIntent.setData(todoUri);
					secondIntent.putExtra("com.example.todoqueue.todo.title", title);
					secondIntent.putExtra("com.example.todoqueue.todo.id", id);
					alarmManager.cancel(PendingIntent.getBroadcast(editor, id, secondIntent,
							PendingIntent.FLAG_UPDATE_CURRENT));
					editor.getContentResolver().delete(todoUri, null, null);
				}
			}
		}
		editor.finish();
	}

	/**
	 * Turns a picker entry into a name and coordinates, then posts them as a Message whose bundle
	 * holds location, lat, lng and item.
	 */
	static void resolveLocationItem(LocationEditor editor, int item) {
		String location = (String) editor.locationItems.get(item).get("location");
		Address address = (Address) editor.locationItems.get(item).get("address");
		editor.locationItems.get(item).get("contact");
		Bundle extras = address.getExtras();
		// If the address carries a place reference in its extras, it is replaced by the fetched
		// place details. The label then becomes the feature name, a comma, and the address lines
		// joined by spaces, e.g. "Cafe, 1 Main St City".
		if (extras != null) {
			String reference = extras.getString("reference");
			if (reference != null) {
				// look up the full address for the place reference
				address = PlacesApi.fetchPlaceDetails(reference);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
					if (i != address.getMaxAddressLineIndex()) {
						sb.append(" ");
					}
				}
				location = String.valueOf(address.getFeatureName()) + ", " + sb.toString();
			}
		}
		// Sending through the handler runs the receiving code on the handler's thread rather than
		// on the calling thread.
		Message message = new Message();
		message.getData().putString("location", location);
		message.getData().putDouble("lat", address.getLatitude());
		message.getData().putDouble("lng", address.getLongitude());
		message.getData().putInt("item", item);
		editor.geocodeHandler.sendMessage(message);
	}

	static String getLatLngString(LocationEditor editor) {
		return editor.lat + "," + editor.lng;
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		TraceStarter.startTracing(getApplicationContext());

		final Intent intent = getIntent();
		// getExtras() is null when the intent carries none. The resulting exception is swallowed,
		// and both values stay 0.
		try {
			intentLat = getIntent().getExtras().getDouble("latitude");
			intentLng = getIntent().getExtras().getDouble("longitude");
		} catch(Exception e) {
			// no coordinates passed in, drop it and move on
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences store microdegrees as longs, and dividing by 1E6 gives degrees; for example,
		// 37422000 becomes 37.422.
		this.lastLat = (settings.getLong("lastLatitude", -1) / 1E6);
		this.lastLng = (settings.getLong("lastLongitude", -1) / 1E6);

		useFoursquare = settings.getBoolean("use_foursquare", false);
		
		String action = intent.getAction();

		// Edit opens an existing row. Insert creates a row right away, so onPause always has a row
		// to update.
		if (Intent.ACTION_EDIT.equals(action)) {
			mode = 0;
			itemUri = intent.getData();	
		} else if (Intent.ACTION_INSERT.equals(action)) {
			mode = 1;

			int[] passedCoords = null;
			try {
				passedCoords = getIntent().getExtras().getIntArray("com.gartavik.android.tododqueue.latLong");
			} catch(Exception e) {
				// no coords, continue;
			}
			
			ContentValues values = new ContentValues();
			// The optional extra is a two-int microdegree pair, latitude first, and it seeds both
			// the new row and intentLat/intentLng. For example, {40712800, -74006000} gives
			// 40.7128 and -74.006.
			if(passedCoords != null) {
				geoPoint = new GeoPoint(passedCoords[0], passedCoords[1]);
				values.put("latitude", passedCoords[0]);
				values.put("longitude", passedCoords[1]);
				intentLat = passedCoords[0] / 1E6;
				intentLng = passedCoords[1] / 1E6;
			}
			// A new row takes the defaultIcon preference, or "home" when that preference is unset.
			values.put("icon", settings.getString("defaultIcon", "home"));
			itemUri = getContentResolver().insert(intent.getData(), values);

			// A failed insert ends the activity before any view is set up. On success, the caller
			// gets the new row's URI string as the result's action.
			if (itemUri == null) {
				finish();
				return;
			} else {
				// while we're still around...set up intent
				setResult(RESULT_OK, (new Intent()).setAction(itemUri.toString()));
			}

		} else {
			Log.e("Locations", "Unknown action, exiting");
			finish();
			return;
		}
		// Both paths that reach this point have set itemUri, which the query below needs.
		setContentView(R.layout.location_editor);
		
		locationText = (EditText) findViewById(R.id.location);
		locationText.setLongClickable(true);
		locationText.setOnLongClickListener(new LocationLongClickListener(this));

		iconGallery = (Gallery) findViewById(R.id.gallery);
		
		this.navigateButton = (Button) findViewById(R.id.navigate);
		navigateButton.setOnClickListener(new DirectionsClickListener(this));
		
		this.navigateAddressButton = (Button) findViewById(R.id.navigate_address);
		navigateAddressButton.setOnClickListener(new DirectionsFromHereClickListener(this));

		iconAdapter = new IconGalleryAdapter(this);
		iconGallery.setAdapter(iconAdapter);

		cursor = managedQuery(itemUri, queryColumns, null, null, null);

		deleteButton = (Button) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new ShowDialogClickListener(this));

		// Restored originals take priority, because onResume only fills the ones that are still
		// null.
		if (icicle != null) {
			origLocation = icicle.getString("origLocation");
			origIcon = icicle.getString("origIcon");
			origLat = icicle.getInt("origLat");
			origLong = icicle.getInt("origLong");
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
}

	/**
	 * The deprecated showDialog mechanism creates each dialog once and caches it. pickerAdapter
	 * wraps locationItems, so later changes to that list show only after this adapter is notified.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PICK_EXISTING_LOCATION:
			pickerAdapter = new SimpleAdapter(this, locationItems , R.layout.popup_item, 
        		new String[] { "location" },
        		new int[] { android.R.id.text1 });

			AlertDialog.Builder pickerBuilder = new AlertDialog.Builder(this);
			pickerBuilder.setTitle(R.string.todo_pick_location);
			// -1 means no item starts out selected.
			pickerBuilder.setSingleChoiceItems(pickerAdapter, -1, 
					new LocationChoiceListener(this));
			dialog= pickerBuilder.create();
			break;
		case DIALOG_DELETE_CONFIRM: 
			AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this);
			deleteBuilder.setMessage("Are you sure you want to delete this Location? Choose Both to delete the Todos too.")
			       .setCancelable(false)
			       .setPositiveButton("Yes", new LocationDialogNegativeListener(this))
			       .setNegativeButton("No", new LocationDialogCancelListener(this))
			       .setNeutralButton("Both", new LocationDialogPositiveListener(this));
			dialog = deleteBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	/**
	 * This runs on every pause, not only on exit, so the form is written to the row each time the
	 * activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		// The cancel path sets cursor to null after closing it, so a later pause does nothing.
		if (cursor != null) {
			String text = locationText.getText().toString();
			// If canceling, set result to CANCELED and delete the location
			// if it's empty. Do this only if the location isn't marked to be kept.
			if (isFinishing() && (text.length() == 0) && !keepLocation) {
				setResult(RESULT_CANCELED);
				if (cursor != null) {
					cursor.close();
					cursor = null;
					getContentResolver().delete(itemUri, null/*
																 * where
																 * clause
																 */, null/*
																		 * where
																		 * args
																		 */);
					locationText.setText("");
				}
			} else {
				ContentValues values = new ContentValues();

				values.put("location", locationText.getText().toString());
				values.put("icon", iconAdapter.lookupName(iconGallery.getSelectedItemPosition()));
				
				// Known coordinates are stored as microdegrees, e.g. 37.422 becomes 37422000.0; a
				// 0 in either one counts as unknown.
				if(lat != 0.0 && lng != 0.0) {
					values.put("latitude", lat * 1E6);
					values.put("longitude", lng * 1E6);					
				} else {
					Geocoder callGeocoder = new Geocoder(this);
					try {
						// The geocoder runs on this thread with the typed text and asks for up to
						// 25 matches.
						if(addresses == null) {
							addresses = new ArrayList<Address>();
						} else {
							addresses.clear();
						}
						List<Address> addressTemp = callGeocoder.getFromLocationName(text, 25);
						if(addressTemp != null && addressTemp.size() > 0) {
							addresses.addAll(addressTemp);
						}
						// Zero matches only show a warning. More than one match leaves coordinates
						// unset, and only the name and icon are saved.
						if(addresses == null || addresses.size() == 0) {
							// no matches found...scotty, prepare for warp
							Toast.makeText(this, "Unable to find location.", Toast.LENGTH_LONG).show();
						} else if(addresses.size() == 1) {
							// just one hit, go with it
							Address address = addresses.get(0);
							StringBuilder sb = new StringBuilder();
							// Address lines are joined with newlines here, unlike the spaces used
							// in resolveLocationItem.
							for(int i = 0;i<=address.getMaxAddressLineIndex();i++) {
					            sb.append(address.getAddressLine(i));
					            if(i != address.getMaxAddressLineIndex()) {
					            	sb.append("\n");
					            }
					        }
					        final String addressResult = sb.toString();

							Toast.makeText(this, "Added location: " + addressResult, Toast.LENGTH_LONG).show();
							values.put("location", addressResult);
							values.put("latitude", address.getLatitude() * 1E6);
							values.put("longitude", address.getLongitude() * 1E6);								
						}
					} catch (IOException e) {
						ErrorLogger.logException(e);
					} 
				}

				getContentResolver().update(itemUri, values, null, null);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cursor != null) {

			cursor.moveToFirst();

			if (mode == 0) {
				setTitle(getText(R.string.resolve_location));
			} else if (mode == 1) {
				setTitle(getText(R.string.resolve_location));
			}

			locationName = cursor.getString(1);
			String icon = cursor.getString(2);
			int latTemp = cursor.getInt(3);
			int longTemp = cursor.getInt(4);
			// A zero in either coordinate counts as no position: navigation is disabled and
			// lat/lng reset to 0, which makes the next onPause geocode.
			if(latTemp != 0 && longTemp != 0) {
				lat = latTemp / 1E6;			
				lng = longTemp / 1E6;
				navigateButton.setClickable(true);
			} else {
				navigateButton.setClickable(false);
				lat = 0;
				lng = 0;
			}
			
			if(locationName != null && locationName.trim().length() > 0) {
				Cursor locationsTodos = managedQuery(ToDoQueueContract.todosUri, ToDoQList.PROJECTION, "location = ?", new String[] {locationName}, null);
				
				todosList = (ListView) findViewById(R.id.location_todos);

				TodoCursorAdapter todosAdapter = new TodoCursorAdapter(this, R.layout.location_todos_list_item, locationsTodos, 
						new String[] {"title", "status", "location"}, new int[] { android.R.id.text1, android.R.id.text2, R.id.icon });

				todosList.setAdapter(todosAdapter);
				
				
				
			}			

			// setTextKeepState preserves the field's cursor and selection state while the text is
			// replaced.
			locationText.setTextKeepState(locationName);
			// lookupId is unboxed here, so it must return a non-null Integer for the stored icon
			// name.
			iconGallery.setSelection(iconAdapter.lookupId(icon).intValue());

			// Originals are taken only while still null, so later resumes do not overwrite them
			// with edited values.
			if (origLocation == null) {
				origLocation = locationName;
			}
			if (origIcon == null) {
				origIcon = icon;
			}
			if (origLat == null) {
				origLat = latTemp;
			}
			if (origLong == null) {
				origLong = longTemp;
			}

		} else {
			setTitle(getText(R.string.error_title));
			locationText.setText(getText(R.string.error_message));
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("origLocation", origLocation);
		outState.putString("origIcon", origIcon);
		// Serializable, as the Integers may still be null; getInt reads them back.
		outState.putSerializable("origLat", origLat);
		outState.putSerializable("origLong", origLong);
	}
}
