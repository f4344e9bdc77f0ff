/*
 * One static helper builds and shows the dialog in a single chain; the context must be one that
 * can show a dialog, such as an Activity.
 */
package com.talbera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talbera.ui.R;

/**
 * Shows simple message dialogs.
 */
public class AlertDialogUtil {

	/**
	 * Shows a dialog with the given title and message and an OK button that dismisses it.
	 */
	public static void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
