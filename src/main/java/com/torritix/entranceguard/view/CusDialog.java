/*
 * Builds dialogs from the cusdialog layout. The static helpers setButton and setButtonDivider are
 * also used by CusDialog2 and CusDialog3. A Builder collects the title, message, button texts,
 * positive colour and listeners. create then inflates the layout, hides every part left null and
 * wraps the result in a dialog styled with R.style.dialog.
 */
package com.torritix.entranceguard.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torritix.ca_entranceguard.R;

/**
 * 自定义对话框 (layout cusdialog): an optional title, a message and up to two buttons. A part that
 * is not set is hidden; a button calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE and
 * leaves closing the dialog to it.
 */
public class CusDialog extends Dialog {

	/**
	 * The theme is a style resource applied to the dialog window.
	 */
	public CusDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Shows a button with its text and listener, or hides it when it has no text.
	 */
	static void setButton(final Dialog dialog, View layout, int id, String text,
			final DialogInterface.OnClickListener listener, final int which) {
		// The layout must contain a Button with this id.
		Button button = (Button) layout.findViewById(id);
		// Only null hides the button; an empty string still shows an empty button.
		if (text == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener a click does nothing, so the dialog stays open.
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		});
	}

	/** Hides the divider between the buttons unless both show. */
	static void setButtonDivider(View layout, String positiveText, String negativeText) {
		// The divider shows only when both texts are non-null; for example, one null text leaves a
		// single full button with no divider.
		if (positiveText == null || negativeText == null) {
			layout.findViewById(R.id.iv_btnDivider).setVisibility(View.GONE);
		}
	}

	/**
	 * Setters only store values; nothing is built until create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		/**
		 * Used only when a positive text is set; a colour of 0 is fully transparent.
		 */
		private int positiveButtonColor;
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

		public Builder setPositiveButton(String positiveButtonText, int textColor,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonColor = textColor;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call inflates a fresh layout and returns a new dialog, which is not shown yet.
		 */
		public CusDialog create() {
			CusDialog dialog = new CusDialog(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.cusdialog, null);
			// A null title hides both the title area and its divider.
			if (title == null) {
				layout.findViewById(R.id.title).setVisibility(View.GONE);
				layout.findViewById(R.id.iv_titleDivider).setVisibility(View.GONE);
			} else {
				((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			}
			((TextView) layout.findViewById(R.id.tv_content)).setText(message);
			setButton(dialog, layout, R.id.positiveButton, positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			// The colour is applied only to a visible positive button.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setTextColor(positiveButtonColor);
			}
			setButton(dialog, layout, R.id.negativeButton, negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			setButtonDivider(layout, positiveButtonText, negativeButtonText);
			// The inflated layout becomes the dialog's whole content.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
