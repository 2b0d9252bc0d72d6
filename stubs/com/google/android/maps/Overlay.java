/*
 * Stand-in for the Google Maps add-on library: something drawn on a MapView that may take its
 * touches. The base class draws nothing and takes no touch.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// nothing of its own to draw
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
