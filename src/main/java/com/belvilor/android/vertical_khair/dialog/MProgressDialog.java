/*
 * Wraps the platform ProgressDialog.show calls, all with indeterminate progress. The cancelDialog
 * overloads pass cancelable true, so back dismisses them. The dialog overloads pass false, so the
 * caller must close them, for example through dismiss. Overloads taking ints first resolve string
 * resource ids through the context.
 */
package com.belvilor.android.vertical_khair.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 来使用ProgressDialog提供一个一般的 加载对话框
 */
public class MProgressDialog {

	@SuppressWarnings("deprecation")
	public static ProgressDialog cancelDialog(Context context,String msg){
		// A null title shows only the message; the two trues mean indeterminate and cancelable.
		return ProgressDialog.show(context, null, msg, true, true);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog cancelDialog(Context context,String title,String msg){
		return ProgressDialog.show(context, title, msg, true, true);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog cancelDialog(Context context,int msg){
		return ProgressDialog.show(context, null, context.getString(msg), true, true);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog cancelDialog(Context context,int title,int msg){
		return ProgressDialog.show(context, context.getString(title), context.getString(msg), true, true);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog dialog(Context context,String msg){
		// The four-argument show is indeterminate but not cancelable.
		return ProgressDialog.show(context, null, msg, false);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog dialog(Context context,String title,String msg){
		return ProgressDialog.show(context, title, msg, false);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog dialog(Context context,int msg){
		return ProgressDialog.show(context, null, context.getString(msg), false);
	}
	
	@SuppressWarnings("deprecation")
	public static ProgressDialog dialog(Context context,int title,int msg){
		return ProgressDialog.show(context, context.getString(title), context.getString(msg), false);
	}

	/**
	 * Accepts null and catches any exception from dismiss, printing it, so a failing dismiss never
	 * reaches the caller.
	 */
	public static void dismiss(ProgressDialog pd){
		try {
			if(pd != null){
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
}
