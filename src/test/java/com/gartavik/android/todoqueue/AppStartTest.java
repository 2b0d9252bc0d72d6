package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the task list the way the launcher does, and saves its first screen as
 * target/todoqlist.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void launcherStartListsTasksAndFilters() throws Exception {
		// Due one day ahead for all three tasks.
		long due = System.currentTimeMillis() + 86400000L;
		TestSupport.insert(ToDoColumns.contentUri, "title", "Buy milk", "location", "Store", "enddate", due,
				"alarm", "TimeAndLocation");
		TestSupport.insert(ToDoColumns.contentUri, "title", "Pay rent", "location", "Home", "enddate", due,
				"alarm", "TimeBoundLocation");
		// The only completed row; the first count of 2 shows it hidden by default.
		TestSupport.insert(ToDoColumns.contentUri, "title", "Old chore", "location", "Home", "enddate", due,
				"status", "Completed");

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), ToDoQList.class);
		// visible attaches the window so that the decor view can be measured and drawn.
		ToDoQList list = Robolectric.buildActivity(ToDoQList.class, launch).setup().visible().get();
		TestSupport.settle();
		ListView listView = list.getListView();
		assertEquals(2, listView.getAdapter().getCount());

		View decor = list.getWindow().getDecorView();
		// EXACTLY forces the decor to 480 by 800, matching the bitmap, whatever the window size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative to the test's working directory, which must already contain target.
		File shot = new File("target/todoqlist.png");
		FileOutputStream out = new FileOutputStream(shot);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(shot.length() > 0);

		((EditText) list.findViewById(R.id.search_box)).setText("Store");
		TestSupport.settle();
		// Only Buy milk has the location Store, so one row remains.
		assertEquals(1, listView.getAdapter().getCount());

		((EditText) list.findViewById(R.id.search_box)).setText("");
		list.findViewById(R.id.show_completed).performClick();
		TestSupport.settle();
		// With the search cleared and completed tasks shown, all three rows are listed.
		assertEquals(3, listView.getAdapter().getCount());
	}
}
