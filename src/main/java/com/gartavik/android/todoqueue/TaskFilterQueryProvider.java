package com.gartavik.android.todoqueue;

import android.database.Cursor;
import android.widget.FilterQueryProvider;

final class TaskFilterQueryProvider implements FilterQueryProvider {
	private ToDoQList list;

	TaskFilterQueryProvider(ToDoQList list) {
		this.list = list;
	}
	@Override
	public final Cursor runQuery(CharSequence s) {
		// The old cursor leaves activity management before it is replaced.
		if (list.taskCursor != null) {
			list.stopManagingCursor(list.taskCursor);
		}
		final StringBuilder where = new StringBuilder();
		final String filter = "%" + s.toString().trim() + "%";
		// A blank or whitespace-only search gives "%%" and skips the LIKE clause. For example, "
		// ab " becomes "%ab%" and is used for all three columns.
		if ("%%".equals(filter)) {
			list.taskCursor = list.managedQuery(list.getIntent()
					.getData(), ToDoQList.PROJECTION,
					list.showCompleted ? null : " status is null",
					null, list.getSortOrder());
		} else {
			where.append(" ( location like ? or todo like ? ").append(
					" or custom1 like ?")
					.append(") ").append(
							!list.showCompleted ? "and status is null"
									: "");
			list.taskCursor = list.managedQuery(list.getIntent()
					.getData(), ToDoQList.PROJECTION, where.toString(),
							new String[] { filter, filter, filter }, list
							.getSortOrder());
		}
		list.listCount = list.taskCursor.getCount();
		list.refreshList();
		return list.taskCursor;
	}
}
