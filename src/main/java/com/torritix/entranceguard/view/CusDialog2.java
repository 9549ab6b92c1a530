/*
 * Builds dialogs from the cusdialog2 layout, placing a caller-supplied view above up to two
 * buttons. Button setup reuses CusDialog's helpers, so a null text hides a button and the divider
 * shows only between two buttons.
 */
package com.torritix.entranceguard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torritix.ca_entranceguard.R;

/**
 * 自定义对话框 (layout cusdialog2): a given content view above up to two buttons.
 */
public class CusDialog2 extends Dialog {

	/**
	 * The theme is a style resource applied to the dialog window.
	 */
	public CusDialog2(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values; create builds the dialog.
	 */
	public static class Builder {
		private Context context;
		private View contentView;
		private String positiveButtonText;
		private int positiveButtonColor;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The view must have no parent when create runs, because addView fails otherwise; calling
		 * create twice with the same view therefore fails the second time.
		 */
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, int textColor,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonColor = textColor;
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
		 * Each call inflates a new cusdialog2 layout; with no content view, only the buttons show.
		 */
		public CusDialog2 create() {
			CusDialog2 dialog = new CusDialog2(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.cusdialog2, null);
			if (contentView != null) {
				((ViewGroup) layout.findViewById(R.id.content_layout)).addView(contentView);
			}
			CusDialog.setButton(dialog, layout, R.id.positiveButton, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			// As in CusDialog, the colour applies only when the positive button is visible.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setTextColor(positiveButtonColor);
			}
			// If setNegativeButton was never called, the text stays null and the button is hidden.
			CusDialog.setButton(dialog, layout, R.id.negativeButton, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			CusDialog.setButtonDivider(layout, positiveButtonText, negativeButtonText);
			// The returned dialog is not shown yet.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
