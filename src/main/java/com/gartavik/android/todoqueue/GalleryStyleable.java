/*
 * Styleable array holding galleryItemBackground, together with its index zero.
 */
package com.gartavik.android.todoqueue;

public final class GalleryStyleable {
	public static final int[] Gallery = {android.R.attr.galleryItemBackground};
	public static final int Gallery_android_galleryItemBackground = 0;
}
