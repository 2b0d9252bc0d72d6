package com.gartavik.android.todoqueue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.view.animation.Animation;
import android.widget.AdapterView;

final class DeleteAnimationListener implements Animation.AnimationListener {
		private LocationsList list;
		private final AdapterView.AdapterContextMenuInfo info;
		
		DeleteAnimationListener(LocationsList locationsList, AdapterView.AdapterContextMenuInfo info2) {
			this.list = locationsList;
			info = info2;
		}

		public final void onAnimationStart(Animation animation) {
		}

		/**
		 * Deletion waits until the animation ends, so the row is removed only after it plays; the
		 * row id is appended to the list intent's data URI.
		 */
		public final void onAnimationEnd(Animation animation) {
			Intent intent = list.getIntent();
			Uri locationUri = intent.getData();
			Uri noteUri = ContentUris.withAppendedId(locationUri, (long)info.id);
			ContentResolver cr = list.getContentResolver();
			cr.delete(noteUri, null, null);
		}

		public final void onAnimationRepeat(Animation animation) {
		}
	}
