/*
 * Draws the user's position on a map. It first uses MyLocationOverlay's own drawing, and once that
 * throws it draws its own accuracy circle and icon on every later frame. The switch is latched in
 * useFallback. The paint, icon and reusable points are created on the first fallback frame and
 * kept from then on.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

public final class AccuracyLocationOverlay extends MyLocationOverlay
{
    /**
     * Latch: it is set when the inherited drawing throws and is never cleared, so the parent's
     * drawing is not retried on later frames.
     */
    private boolean useFallback = false;
    private Point accuracyPoint;
    private Point centerPoint;
    private Paint paint;
    private int iconWidth;
    private int iconHeight;
    private Drawable icon;
    public AccuracyLocationOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    protected final void drawMyLocation(Canvas canvas, MapView mapView, Location location,
            GeoPoint myLocation, long when)
    {
        if (!useFallback)
        {
            try {
                super.drawMyLocation(canvas, mapView, location, myLocation, when);
            } catch (Exception ex) {
                useFallback = true;
            }
        }
        
        if (useFallback)
        {
            // A null icon marks the first fallback frame. The two Points are allocated once here
            // and are overwritten by toPixels on each frame.
            if (icon == null)
            {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2.0f);
                
                icon = mapView.getContext().getResources().getDrawable(R.drawable.mylocation);
                iconWidth = icon.getIntrinsicWidth();
                iconHeight = icon.getIntrinsicHeight();
                centerPoint = new Point();
                accuracyPoint = new Point();
                
            }
            Projection projection = mapView.getProjection();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            float accuracy = location.getAccuracy();
            float[] result = new float[1];
            // Metres spanned by one degree of longitude at this latitude, roughly 111 km at the
            // equator. It turns the accuracy in metres into degrees: 50 m there gives about
            // 0.00045 degrees.
            Location.distanceBetween(latitude, longitude, latitude, longitude + 1, result);
            float longitudeLineDistance = result[0];
            // GeoPoint takes microdegrees, so degrees are scaled by 1e6 and truncated to int. The
            // point lies the accuracy distance west of the fix.
            GeoPoint leftGeo = new GeoPoint((int) (latitude * 1e6), (int) ((longitude - accuracy / longitudeLineDistance) * 1e6));
            projection.toPixels(leftGeo, accuracyPoint);
            projection.toPixels(myLocation, centerPoint);
            // The pixel radius is the horizontal gap between the fix and that western point under
            // the current projection, so the circle scales with the zoom level.
            int radius = centerPoint.x - accuracyPoint.x;
            
            paint.setColor(0xff6666ff);
            paint.setStyle(Style.STROKE);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);
            
            // The translucent fill (alpha 0x18) is drawn over the opaque outline with the same
            // radius, so the ring stays visible.
            paint.setColor(0x186666ff);
            paint.setStyle(Style.FILL);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, paint);
            
            icon.setBounds(centerPoint.x - iconWidth / 2, centerPoint.y - iconHeight / 2,
                    centerPoint.x + iconWidth / 2, centerPoint.y + iconHeight / 2);
            icon.draw(canvas);
            
        }
    }

}
