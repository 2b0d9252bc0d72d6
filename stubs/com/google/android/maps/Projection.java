/*
 * Stand-in for the Google Maps add-on library: a plain linear mapping between microdegrees and
 * the MapView's pixels around its centre (256 pixels span 360 degrees at zoom 0).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double e6PerPixel() {
		return 360e6 / (256.0 * (1 << mapView.zoom));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - mapView.center.getLongitudeE6()) / e6PerPixel());
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - mapView.center.getLatitudeE6()) / e6PerPixel());
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		int lat = (int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) * e6PerPixel());
		int lng = (int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) * e6PerPixel());
		return new GeoPoint(lat, lng);
	}
}
