package com.gartavik.android.todoqueue;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;

final class AccountAuthCallback implements AccountManagerCallback<Bundle> {
	private ToDoQList list;

	AccountAuthCallback(ToDoQList list) {
		this.list = list;
	}

	public final void run(final AccountManagerFuture<Bundle> f) {
		try {
			final Bundle bnd = f.getResult();
			if (bnd.containsKey(AccountManager.KEY_INTENT)) {
				final Intent intent = bnd.getParcelable(AccountManager.KEY_INTENT);
				// Clears FLAG_ACTIVITY_NEW_TASK so the intent stays in the list's task, where
				// startActivityForResult can return a result.
				intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
				list.startActivityForResult(intent, 0);
			} else if (bnd.containsKey(AccountManager.KEY_AUTHTOKEN)) {
				list.authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
				list.dispatchAction();
			}
		} catch (final Exception e) {
			ErrorLogger.logException(e);
		}
	}
}
