/*
 * Shows modal alert dialogs on an activity, with button labels taken from string resources; both
 * methods return as soon as the dialog is shown, without waiting for a button.
 */
package hac.mobile.applogic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hac.mobile.R;

/**
 * Message and yes/no dialogs.
 */
public class DialogHelper
{
	public static void ShowMessageDialog(Activity a, String message, String title)
	{
		new AlertDialog.Builder(a)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.message_ok, null)
			.show();
	}

	/**
	 * The listener gets BUTTON_POSITIVE for yes and BUTTON_NEGATIVE for no.
	 */
	public static void ShowYesNoDialog(Activity a, String message, String title, DialogInterface.OnClickListener listener)
	{
		new AlertDialog.Builder(a)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.label_da, listener)
			.setNegativeButton(R.string.label_ne, listener)
			.show();
	}
}
