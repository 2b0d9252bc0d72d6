/*
 * Supplies a gallery of icon views. Built-in icons come first, one for each field declared on
 * Drawables, read by reflection; image files from a folder named in shared preferences follow
 * them. Positions serve as icon ids, so namesById and idsByName map each position to a field name
 * or a full file path, and back again. getView compares the position with the built-in count to
 * choose between a resource id and decoding the stored file path.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public final class IconGalleryAdapter extends BaseAdapter {
 
    private int galleryStyleId;
 
    private Integer[] iconResIds;
    private HashMap<Integer,String> namesById = new HashMap<Integer, String>();
    private HashMap<String,Integer> idsByName = new HashMap<String, Integer>();
    private ArrayList<String> customIconNames;
    private Context context;
    
    /**
     * An unknown name falls back to 0, which is the position of the first built-in icon.
     */
    protected Integer lookupId(String name) { return idsByName.containsKey(name) ? idsByName.get(name) : 0; }
    protected String lookupName(Integer id) { return namesById.get(id); }
 
    public IconGalleryAdapter(Context c) {
    	context = c;
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
    	String customIconFolder = sp.getString("customIconFolder", "/sdcard/DCIM/.thumbnails/");
    	boolean useCustomIcons = sp.getBoolean("use_custom_icons", true);
    	// Adds a trailing slash so that file names can be appended, e.g. "/sdcard/icons" becomes
    	// "/sdcard/icons/".
    	if(!customIconFolder.endsWith("/")) customIconFolder = customIconFolder+"/";
    	TypedArray a = c.obtainStyledAttributes(GalleryStyleable.Gallery);
    	galleryStyleId = a.getResourceId(GalleryStyleable.Gallery_android_galleryItemBackground, 0);
    	if(iconResIds == null)
    	{
	        // Each field's static value is read as a drawable resource id, so built-in icons take
	        // positions 0 up to the field count minus one, and custom icons start right after
	        // them.
	        Field[] drawables = Drawables.class.getDeclaredFields();
	        iconResIds = new Integer[drawables.length];
	        customIconNames = new ArrayList<String>();
	        int idCount = 0;
	        for (Field f : drawables) {
	        	Integer iconResId = null;
	        	try {
					iconResId = ((Integer) f.get(null));
				} catch (IllegalArgumentException e) {
					ErrorLogger.logException(e);
				} catch (IllegalAccessException e) {
					ErrorLogger.logException(e);
				}
	        	//native icons are defined first, must be idCount < static size
	        	namesById.put(idCount, f.getName());
	        	idsByName.put(f.getName(), idCount);
	        	iconResIds[idCount] = iconResId;
	        	idCount++;
	        	
	        }
	        if(useCustomIcons)
	        {
		        // Any failure while scanning is swallowed and leaves just the built-in icons. This
		        // includes a missing folder, for which File.list returns null.
		        try {
					String[] dirContent = new File(customIconFolder).list(new FilenameFilter() {
						public boolean accept(File dir, String name) {
							// Only names that start with a dot are dropped, so "a.png" passes.
							return name.indexOf(".") != 0;//exclude files beginning with .
						}});
					int filesAdded = 0;
					for(String file : dirContent)
					{
						File f = new File(customIconFolder+file);
						// Keeps files that exist and are under 51200 bytes, up to 100 of them;
						// later files are skipped while the loop goes on.
						if(f.exists() && (f.length() < 51200) && filesAdded < 100)//enforce 50kb and 100 file limits
						{
							filesAdded++;
							namesById.put(idCount, customIconFolder+file);
							idsByName.put(customIconFolder+file,idCount);
							idCount++;
						}
					}
				} catch (Exception e) { }
	        }
    	}
        a.recycle();
    }
 
    /**
     * Built-in and custom icons are both keyed in namesById, so both are counted.
     */
    public int getCount() {
        return namesById.size();
    }
 
    public Object getItem(int position) {
        return position;
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // Positions below the built-in count hold resource ids; the rest are custom file paths.
        if(position < Drawables.class.getDeclaredFields().length)
        	imageView.setImageResource(iconResIds[position]);
        else
        	try {
        		// Any error while decoding, out-of-memory included, is swallowed and leaves the
        		// view without an image.
        		imageView.setImageBitmap(BitmapFactory.decodeFile(namesById.get(position)));
			} catch (Throwable e) {	}
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Every item is forced to 96 by 96 pixels, and FIT_XY stretches the image to fill that
        // size.
        imageView.setLayoutParams(new Gallery.LayoutParams(96, 96));
        // Set background of gallery item
        imageView.setBackgroundResource(galleryStyleId);
        return imageView;
    }
}
