/*
 * Ties the wipe button's enabled state to this checkbox, so wiping is possible only while the box
 * is checked.
 */
package com.gartavik.android.todoqueue;

import android.widget.CompoundButton;

final class ExportEnableListener implements CompoundButton.OnCheckedChangeListener {
	private ManageData data;
	
	ExportEnableListener(ManageData data) {
		this.data = data;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		data.wipeButton.setEnabled(checked);
	}

}
