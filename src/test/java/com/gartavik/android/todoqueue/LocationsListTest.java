/*
 * Drives LocationsList over two rows: Shop, which has an icon and coordinates, and Home, which has
 * neither. It checks Shop's row text and icon, and that a tap opens the editor on that row. It
 * checks that context items 4 and 5 build maps directions from the lastLatitude/lastLongitude
 * start to Shop's coordinates or to its name. It also checks that menu item 2 starts an insert,
 * that context item 1 deletes only after the looper advances, and that in pick mode a tap returns
 * the row's URI. contextItem supplies the AdapterContextMenuInfo that a real long press would
 * attach to the item.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The locations list, its taps, context menu and menu, and pick mode.
 */
@RunWith(AppTestRunner.class)
public class LocationsListTest {

	@Test
	public void listsOpensDirectsAddsDeletesAndPicks() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putLong("lastLatitude", 35000000).putLong("lastLongitude", -80000000).commit();
		Uri shop = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Shop", "icon", "bell",
				"latitude", 36000000, "longitude", -81000000);
		Uri home = TestSupport.insert(LocationsContract.CONTENT_URI, "location", "Home", "icon", "home");

		LocationsList list = Robolectric.buildActivity(LocationsList.class,
				new Intent(RuntimeEnvironment.getApplication(), LocationsList.class)).setup().visible().get();
		ShadowActivity shadow = Shadows.shadowOf(list);
		ListView listView = list.getListView();
		// Home is at position 0 and Shop at 1, as the pick at the end confirms by returning Home
		// for position 0.
		View row = listView.getChildAt(1);
		assertEquals("Shop", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// The icon name bell in the row is shown with the Drawables.bell resource.
		assertEquals(Drawables.bell, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());

		Shadows.shadowOf(listView).performItemClick(1);
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(shop, edit.getData());

		// Item 4 uses the stored coordinates: 36000000 and -81000000 become daddr=36.0,-81.0.
		list.onContextItemSelected(contextItem(4, row, 1, listView));
		assertEquals("http://maps.google.com/maps?f=d&saddr=35.0,-80.0&daddr=36.0,-81.0&hl=en",
				shadow.getNextStartedActivity().getData().toString());
		// Item 5 uses the location's name as the destination instead.
		list.onContextItemSelected(contextItem(5, row, 1, listView));
		assertEquals("http://maps.google.com/maps?f=d&saddr=35.0,-80.0&daddr=Shop&hl=en",
				shadow.getNextStartedActivity().getData().toString());

		shadow.clickMenuItem(2);
		Intent add = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(LocationsContract.CONTENT_URI, add.getData());

		// Item 1 deletes Shop, but the list still shows two rows until the main looper runs for a
		// second, so the delete is posted with a delay.
		list.onContextItemSelected(contextItem(1, row, 1, listView));
		assertEquals(2, listView.getAdapter().getCount());
		Shadows.shadowOf(list.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, listView.getAdapter().getCount());

		LocationsList pick = Robolectric.buildActivity(LocationsList.class,
				new Intent(Intent.ACTION_PICK, LocationsContract.CONTENT_URI)).setup().visible().get();
		// In pick mode a tap finishes the activity with RESULT_OK and the row's URI, and starts no
		// editor.
		Shadows.shadowOf(pick.getListView()).performItemClick(0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pick).getResultCode());
		assertEquals(home, Shadows.shadowOf(pick).getResultIntent().getData());
	}

	/**
	 * The position and its row id are what onContextItemSelected reads back through getMenuInfo.
	 */
	private static MenuItem contextItem(int id, View row, int position, ListView listView) {
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position,
				listView.getItemIdAtPosition(position));
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
