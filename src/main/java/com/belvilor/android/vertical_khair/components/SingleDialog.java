/*
 * A dialog that closes on a touch outside its window and is filled from one inflated layout
 * holding a title, a message, a confirm button, an icon and a background image. The nested Builder
 * collects texts, image sources, a cancel flag and a button listener, then create applies them in
 * one pass and returns the dialog unshown. Callers show it themselves, and show clears the window
 * background first.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;

public class SingleDialog extends Dialog {
	
	
	public SingleDialog(Context context, int theme) {
		super(context, theme);
		// Both constructors turn on cancel-on-touch-outside, but create later calls setCancelable
		// with the builder's flag, and false also stops the outside touch from cancelling.
		setCanceledOnTouchOutside(true);
	}
	
	public SingleDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}
	
	public void show() {
		// An empty BitmapDrawable draws nothing, so this leaves only the inflated layout visible;
		// it runs on every show, before the window appears.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		super.show();
	}
	
	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		
		private Context context;
		private String title;
		private String message;
		private String dialogBgUrl;
		private String dialogIconUrl;
		/**
		 * Zero means no icon resource; create uses it only when it is above zero and no icon URL
		 * is set.
		 */
		private int dialogIconResId;
		private String positiveButtonText;
		private OnClickListener positiveBtnClickListener;
		/**
		 * Defaults to false, so without setCancelable(true) neither the back key nor an outside
		 * touch cancels the built dialog.
		 */
		private boolean cancelable;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setBgUrl(String url) {
			this.dialogBgUrl = url;
			return this;
		}
		
		public Builder setIconUrl(String url) {
			this.dialogIconUrl = url;
			return this;
		}
		
		public Builder setIconResId(int urlResId) {
			this.dialogIconResId = urlResId;
			return this;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}
		
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		public Builder setCancelable(boolean flag) {
			this.cancelable = flag;
			return this;
		}
		
		public Builder setPositiveButton(int txtId, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(txtId);
			this.positiveBtnClickListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveBtnClickListener = listener;
			return this;
		}
		
		/**
		 * Each call inflates a new layout and builds a new dialog, so one Builder can produce
		 * several dialogs with the same settings.
		 */
		public SingleDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final SingleDialog dialog = new SingleDialog(context, R.style.dialog_force_recomm);
			dialog.setCancelable(cancelable);
			View layout = inflater.inflate(R.layout.dialog_single, null);
			TextView titleTv = (TextView) layout.findViewById(R.id.title);
			TextView messageTv = (TextView) layout.findViewById(R.id.message);
			Button confirmBtn = (Button) layout.findViewById(R.id.btn_confirm);
			ImageView icon = (ImageView) layout.findViewById(R.id.dialog_icon);
			ImageView bg = (ImageView) layout.findViewById(R.id.dialog_bg);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			titleTv.setText(title);
			if (positiveButtonText != null) {
				confirmBtn.setVisibility(View.VISIBLE);
				confirmBtn.setText(positiveButtonText);
				// The handler only forwards the dialog and BUTTON_POSITIVE to the listener and
				// never dismisses, so the listener must close the dialog; with text but no
				// listener the button shows and does nothing.
				if (positiveBtnClickListener != null) {
					confirmBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				confirmBtn.setVisibility(View.GONE);
			}

			// A null message leaves the message view's text untouched.
			if (message != null) {
				messageTv.setText(message);
			}
			if (!TextUtils.isEmpty(dialogBgUrl)) {
				ImageUtil.loadImage(dialogBgUrl, bg);
			}
			
			// A non-empty icon URL wins; otherwise a positive resource id is set as the view's
			// background; otherwise the icon is removed with GONE.
			if (!TextUtils.isEmpty(dialogIconUrl)) {
				ImageUtil.loadImage(dialogIconUrl, icon);
			} else {
				if (dialogIconResId > 0) {
					icon.setBackgroundResource(dialogIconResId);
				} else {
					icon.setVisibility(View.GONE);
				}
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
