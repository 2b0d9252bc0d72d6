/*
 * Checks IconGalleryAdapter's numbering and limits. Built-in icons take positions from 0, one per
 * field of Drawables, and custom icon files from the folder in the customIconFolder preference
 * come after them. The first folder holds a small file, a 51200-byte file and a dot file, and
 * yields one custom icon. A folder of 101 small files is capped at 100. Setting use_custom_icons
 * to false leaves only the built-ins.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Rules of the location icon gallery: built-in icons by name and position, then custom icon files
 * under 50 KB, at most 100, dot files skipped.
 */
@RunWith(AppTestRunner.class)
public class LocationsIconTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void customIconsFollowBuiltInOnesWithinLimits() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The built-in icon count is taken by reflection: one declared field per icon.
		int builtIn = Drawables.class.getDeclaredFields().length;
		File icons = folder.newFolder("icons");
		write(new File(icons, "cat.png"), 100);
		// 51200 bytes is 50 KB exactly, which is not under the limit, so this file is left out.
		write(new File(icons, "big.png"), 51200);
		write(new File(icons, ".hidden.png"), 100);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("customIconFolder", icons.getPath()).commit();

		IconGalleryAdapter adapter = new IconGalleryAdapter(app);
		assertEquals(builtIn + 1, adapter.getCount());
		// A built-in icon's position is its resource id minus Drawables.access.
		int bell = Drawables.bell - Drawables.access;
		assertEquals(bell, adapter.lookupId("bell").intValue());
		assertEquals("bell", adapter.lookupName(bell));
		String cat = icons.getPath() + "/cat.png";
		// The first custom file takes the position right after the last built-in.
		assertEquals(builtIn, adapter.lookupId(cat).intValue());
		assertEquals(cat, adapter.lookupName(builtIn));
		// The skipped file has no position, and an unknown name looks up as 0.
		assertEquals(0, adapter.lookupId(icons.getPath() + "/big.png").intValue());

		File many = folder.newFolder("many");
		for (int i = 0; i < 101; i++) {
			write(new File(many, i + ".png"), 10);
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("customIconFolder", many.getPath() + "/").commit();
		assertEquals(builtIn + 100, new IconGalleryAdapter(app).getCount());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_icons", false).commit();
		assertEquals(builtIn, new IconGalleryAdapter(app).getCount());
	}

	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}
}
