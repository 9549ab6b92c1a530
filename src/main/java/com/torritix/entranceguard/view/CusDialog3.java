/*
 * Builds dialogs from the cusdialog3 layout with a title, a message and up to two buttons. The
 * button colours are never changed here, so they come from the layout. Like CusDialog2, it relies
 * on CusDialog's button and divider helpers.
 */
package com.torritix.entranceguard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

/**
 * 自定义对话框 (layout cusdialog3): a title, a message and up to two buttons in the layout's
 * colours.
 */
public class CusDialog3 extends Dialog {

	/**
	 * The theme is a style resource applied to the dialog window.
	 */
	public CusDialog3(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values; create builds the dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Takes no colour, unlike the other builders, so the positive text keeps the layout's
		 * colour.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * The string resource is resolved at once through the builder's context.
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Unlike CusDialog, a null title is not hidden; it shows as empty text with the title area
		 * still present.
		 */
		public CusDialog3 create() {
			CusDialog3 dialog = new CusDialog3(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.cusdialog3, null);
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			((TextView) layout.findViewById(R.id.tv_content)).setText(message);
			// A null button text hides that button, and a null listener leaves the button's clicks
			// without effect.
			CusDialog.setButton(dialog, layout, R.id.positiveButton, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			CusDialog.setButton(dialog, layout, R.id.negativeButton, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			// With only one button text set, the divider is hidden.
			CusDialog.setButtonDivider(layout, positiveButtonText, negativeButtonText);
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
