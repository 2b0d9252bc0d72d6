package com.gartavik.android.todoqueue;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The complete dialog's Complete button: plays the delete animation on the checked row, and
 * AnimationEndListener completes the task at completeUri when it ends.
 */
final class CompleteTaskClickListener implements DialogInterface.OnClickListener {
	private ToDoQList list;

	CompleteTaskClickListener(ToDoQList list) {
		this.list = list;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Animation animation = AnimationUtils.loadAnimation(list, R.anim.delete);
		animation.setAnimationListener(new AnimationEndListener(list, list.completeUri));
		// The check box sits directly in the row's layout.
		((View) list.checkBox.getParent()).startAnimation(animation);
	}
}
