/*
 * Compares each Drawables field, by reflection, with the R.drawable field of the same name and
 * with the entry name the app's Resources give its value. Equal counts of 118 on both sides mean
 * neither class has an icon the other lacks.
 */
package com.gartavik.android.todoqueue;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The built-in icons: Drawables' fixed numbers are the ids that the resource build gives them.
 */
@RunWith(AppTestRunner.class)
public class DrawablesTest {

	@Test
	public void everyDrawablesFieldIsTheResourceOfItsName() throws Exception {
		Field[] fields = Drawables.class.getDeclaredFields();
		assertEquals(118, fields.length);
		assertEquals(118, R.drawable.class.getDeclaredFields().length);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		for (Field field : fields) {
			String name = field.getName();
			// getInt(null) reads the static int. getField throws NoSuchFieldException when
			// R.drawable has no field of that name, which fails the test.
			assertEquals(name, R.drawable.class.getField(name).getInt(null), field.getInt(null));
			assertEquals(name, resources.getResourceEntryName(field.getInt(null)));
		}
	}
}
