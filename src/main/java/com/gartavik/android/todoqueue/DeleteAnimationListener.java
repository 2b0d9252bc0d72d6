/*
 * Deletes a location row only after its removal animation ends, so the list item animates away
 * before the content provider removes the record.
 */
package com.gartavik.android.todoqueue;

import android.content.ContentUris;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.AdapterView;

final class DeleteAnimationListener implements Animation.AnimationListener {
		private LocationsList list;
		private final AdapterView.AdapterContextMenuInfo info;
		
		DeleteAnimationListener(LocationsList locationsList, AdapterView.AdapterContextMenuInfo menuInfo) {
			this.list = locationsList;
			info = menuInfo;
		}

		public final void onAnimationStart(Animation animation) {
		}

		/**
		 * Appends the long-pressed item's row id to the activity's intent data URI, which
		 * addresses the single location row to delete.
		 */
		public final void onAnimationEnd(Animation animation) {
			Uri locationUri = ContentUris.withAppendedId(list.getIntent().getData(), info.id);
			list.getContentResolver().delete(locationUri, null, null);
		}

		public final void onAnimationRepeat(Animation animation) {
		}
	}
