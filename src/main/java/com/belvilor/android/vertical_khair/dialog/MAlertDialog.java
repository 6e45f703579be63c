/*
 * Builds and shows confirm-style dialogs. Four overloads use the platform AlertDialog with a
 * cancel button that only closes it, and two build a SingleDialog with a single action button plus
 * a background and icon. Every method first checks whether the context is an Activity that is
 * finishing; if so it shows nothing and returns null, so callers must handle a null result.
 * Otherwise the dialog is created, shown at once and returned so the caller can dismiss it later.
 */
package com.belvilor.android.vertical_khair.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.SingleDialog;

public class MAlertDialog {

	/**
	 * Variant with an icon resource. The positive button uses the shared confirm label and runs
	 * listener, while the negative button has no listener and just closes the dialog.
	 */
	public static AlertDialog showAlert(Context context, String title, String msgString, int iconId,
			DialogInterface.OnClickListener listener) {
		AlertDialog adialog = null;
		// A finishing Activity gets no dialog: the empty branch leaves adialog null, and that null
		// is what is returned.
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			AlertDialog.Builder buider = new AlertDialog.Builder(context);
			buider.setIcon(iconId);
			buider.setMessage(msgString);
			buider.setTitle(title);

			buider.setPositiveButton(R.string.app_sure, listener);
			buider.setNegativeButton(R.string.app_cancel, null);

			adialog = buider.create();
			adialog.show();
		}
		return adialog;
	}
	
	/**
	 * Same flow as above, but the message comes from a string resource id and no icon is set.
	 */
	public static AlertDialog showAlert(Context context, String title, int msgRes,
			DialogInterface.OnClickListener listener) {
		AlertDialog adialog = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			AlertDialog.Builder buider = new AlertDialog.Builder(context);
			buider.setMessage(msgRes);
			buider.setTitle(title);

			buider.setPositiveButton(R.string.app_sure, listener);
			buider.setNegativeButton(R.string.app_cancel, null);

			adialog = buider.create();
			adialog.show();
		}
		return adialog;
	}

	public static AlertDialog showAlert(Context context, String title, String msgString,
			DialogInterface.OnClickListener listener) {
		AlertDialog adialog = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			AlertDialog.Builder buider = new AlertDialog.Builder(context);
			buider.setMessage(msgString);
			buider.setTitle(title);

			buider.setPositiveButton(R.string.app_sure, listener);
			buider.setNegativeButton(R.string.app_cancel, null);

			adialog = buider.create();
			adialog.show();
		}
		return adialog;
	}
	
	/**
	 * Unlike the other overloads, the caller supplies the positive label and the dialog is not
	 * cancelable, so back or an outside tap will not close it; only the two buttons do.
	 */
	public static AlertDialog showAlert(Context context, String title, String msgString,String yesLabel,
			DialogInterface.OnClickListener listener) {
		AlertDialog adialog = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			AlertDialog.Builder buider = new AlertDialog.Builder(context);
			buider.setMessage(msgString);
			buider.setTitle(title);
			buider.setCancelable(false);
			buider.setPositiveButton(yesLabel, listener);
			buider.setNegativeButton(R.string.app_cancel, null);

			adialog = buider.create();
			adialog.show();
		}
		return adialog;
	}
	
	/**
	 * SingleDialog variant whose icon is loaded from a URL; it has one button, labelled by
	 * actionBtnRes, and stays cancelable.
	 */
	public static SingleDialog showCustomAlert(Context context, String title, String msg, int actionBtnRes, String bgUrl, String iconUrl,
			DialogInterface.OnClickListener listener) {
		SingleDialog customDialog = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			SingleDialog.Builder buider = new SingleDialog.Builder(context);
			buider.setTitle(title);
			buider.setMessage(msg);
			buider.setBgUrl(bgUrl);
			buider.setIconUrl(iconUrl);
			buider.setCancelable(true);		
			buider.setPositiveButton(actionBtnRes, listener);
			customDialog = buider.create();
			customDialog.show();
		}
		return customDialog;
	}
	
	/**
	 * Same SingleDialog flow, but the icon is a local drawable resource instead of a URL.
	 */
	public static SingleDialog showCustomAlert(Context context, String title, String msg, int actionBtnRes, String bgUrl, int iconResId,
			DialogInterface.OnClickListener listener) {
		SingleDialog customDialog = null;
		if ((context instanceof Activity)
				&& ((Activity) context).isFinishing()) {
		} else {
			SingleDialog.Builder buider = new SingleDialog.Builder(context);
			buider.setTitle(title);
			buider.setMessage(msg);
			buider.setBgUrl(bgUrl);
			buider.setIconResId(iconResId);
			buider.setCancelable(true);		
			buider.setPositiveButton(actionBtnRes, listener);
			customDialog = buider.create();
			customDialog.show();
		}
		return customDialog;
	}
	
}
