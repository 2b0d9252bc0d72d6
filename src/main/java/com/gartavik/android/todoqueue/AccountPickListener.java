/*
 * Forwards an account choice to the list: the clicked index selects an entry of the accounts
 * array, and that account is passed to requestAuthToken.
 */
package com.gartavik.android.todoqueue;

import android.accounts.Account;
import android.content.DialogInterface;

final class AccountPickListener implements DialogInterface.OnClickListener {
	private ToDoQList list;
	private final Account[] accounts;
	
	AccountPickListener(ToDoQList list, Account[] accounts) {
		this.list = list;
		this.accounts = accounts;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		list.requestAuthToken(accounts[which]);
	}	
			
}
