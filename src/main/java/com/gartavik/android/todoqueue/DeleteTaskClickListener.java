package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The delete dialogs' Yes button: the context menu has kept deleteUri, contextId and
 * contextLocation; this plays the delete animation on the row, and
 * ToDoQListDeleteAnimationListener deletes when it ends. A synced task is deleted on Google too.
 */
final class DeleteTaskClickListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	private final boolean deleteLocations;

	DeleteTaskClickListener(ToDoQList list, boolean deleteLocations) {
		this.list = list;
		this.deleteLocations = deleteLocations;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Animation animation = AnimationUtils.loadAnimation(list, R.anim.delete);
		animation.setAnimationListener(new ToDoQListDeleteAnimationListener(list, deleteLocations));
		list.contextRow.startAnimation(animation);
		if (list.contextTaskId != null) {
			list.runGoogleAction(Intent.ACTION_DELETE);
		}
	}
}
