/*
 * Wraps an AlertDialog.Builder and tracks whether a button was added, so that show can add the
 * default button only when it is needed.
 */
package com.talrero.parafaithhlibrary.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A titled message dialog. One with no button set gets an OK button that closes it.
 */
public class TalreroAlertDialog {

	private final AlertDialog.Builder builder;
	/**
	 * Set by either button setter and read only by show.
	 */
	private boolean hasButton = false;

	public TalreroAlertDialog(Context context, String title, String message) {
		builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		hasButton = true;
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		hasButton = true;
	}

	public void setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
	}

	public void show() {
		// The OK button has a null listener, so pressing it only closes the dialog.
		if (!hasButton)
			builder.setPositiveButton("OK", null);
		builder.show();
	}
}
