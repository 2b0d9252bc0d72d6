/*
 * A map overlay item for a to-do location that builds its marker drawable on the first getMarker
 * call and caches it. markerName picks the source. A value starting with "/" is decoded as an
 * image file path. Any other value is read as the name of a public static int field on Drawables,
 * looked up by reflection, and that resource id is decoded with the map's resources.
 */
package com.gartavik.android.todoqueue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.lang.reflect.Field;

final class ToDoMarkerItem
extends
OverlayItem
{
    public ToDoMarkerItem( ToDoMap theMap,
    GeoPoint point,
    int
    locationId,
    String markerTitle,
    String markerSnippet,
    String themarkerName )
    {
        // Point, title and snippet go to OverlayItem; locationId is kept so callers can tell which
        // location the marker stands for.
        super( point, markerTitle, markerSnippet );
        this.map = theMap;
        this.markerName = themarkerName;
        this.locationId = locationId;
    }

    @Override
    public final Drawable getMarker( int stateBitset )
    {
        // Only the first call decodes an image; every later call returns the cached drawable,
        // whatever stateBitset holds.
        if( marker == null )
        {
            Bitmap bm;
            if( markerName.startsWith( "/" ) )
            {
                bm = BitmapFactory.decodeFile( markerName );
                marker = new BitmapDrawable( bm );
                // A Drawable starts with empty bounds, so it is given the bitmap's intrinsic size
                // here to make it drawable.
                marker.setBounds( 0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight() );
                // The same drawable is also stored in the inherited mMarker field.
                mMarker = marker;
            }
            else
            {
                // Look up the drawable resource id by its field name.
                int resourceId = 0;
                try
                {
                    // getField finds public fields only; get(null) works because the field is
                    // static.
                    Field iconField = Drawables.class.getField( markerName );
                    resourceId = ( (Integer)iconField.get( null ) ).intValue();
                    // Kept so callers can reuse the id without another reflective lookup.
                    markerResourceId = resourceId;
                }
                catch( Exception ex )
                {
                    // If the lookup fails, resourceId stays 0 and is still passed to
                    // decodeResource.
                    ErrorLogger.logException( ex );
                }
                bm = BitmapFactory.decodeResource( map.getResources(), resourceId );
                marker = new BitmapDrawable( map.getResources(), bm );
                marker.setBounds( 0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight() );
                mMarker = marker;
            }
        }
        return marker;
    }

    private ToDoMap map = null;

    private String markerName = null;
    private Drawable marker = null;
    /**
     * Set only when the reflective lookup succeeds; it stays 0 for file-path markers.
     */
    int markerResourceId;
    protected int locationId = 0;
}
