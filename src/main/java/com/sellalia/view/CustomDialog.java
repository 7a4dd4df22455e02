/*
 * Builds a dialog from one inflated layout. The nested builder collects a title, a message or
 * custom view and two optional buttons, and create wires them into the layout's views. A button
 * whose text was never set is hidden along with the divider line. A button with text but no
 * listener is shown but does nothing on click. The returned dialog cannot be cancelled by back
 * press or outside touch, so closing it is left to the button listeners or to callers.
 */
package com.sellalia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values and return the builder for chaining; no view is touched until
	 * create runs.
	 */
	public static class CustomDialogBuilder {

		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private View customView;
		private OnClickListener positiveListener;

		private OnClickListener negativeListener;

		/**
		 * Holds the message TextView once create has filled it; stays null when no message was
		 * set.
		 */
		private TextView messageView;

		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		public CustomDialogBuilder setMessage(String message) {
			this.message = message;
			return this;
		}

		public CustomDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public CustomDialogBuilder setCustomView(View v) {
			customView = v;
			return this;
		}

		public CustomDialogBuilder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}


		public CustomDialogBuilder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Declared final so the click listeners below can hand this same dialog to the
			// caller's listener.
			final CustomDialog dialog = new CustomDialog(context, StyleResources.dialog1);
			View layout = inflater.inflate(LayoutResources.opt_trade_view_dialog_custom, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(ViewIdResources.title)).setText(title);

			if (positiveText != null) {
				((TextView) layout.findViewById(ViewIdResources.positiveButton)).setText(positiveText);
				if (positiveListener != null) {
					layout.findViewById(ViewIdResources.positiveButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Turns a plain view click into the dialog callback form, with
							// BUTTON_POSITIVE as the which value.
							positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// The divider is hidden when either button is missing, so it is visible only when
				// both buttons have text.
				layout.findViewById(ViewIdResources.divider_line).setVisibility(View.GONE);
				layout.findViewById(ViewIdResources.positiveButton).setVisibility(View.GONE);
			}

			if (negativeText != null) {
				((TextView) layout.findViewById(ViewIdResources.negativeButton)).setText(negativeText);
				if (negativeListener != null) {
					layout.findViewById(ViewIdResources.negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same translation as the positive button, passing BUTTON_NEGATIVE as
							// the which value.
							negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(ViewIdResources.divider_line).setVisibility(View.GONE);
				layout.findViewById(ViewIdResources.negativeButton).setVisibility(View.GONE);
			}

			// A set message wins, and the custom view is used only when no message exists. The
			// custom view replaces every child of the content container and is laid out to match
			// the container's size. When both are null the content area stays as inflated.
			if (message != null) {
				messageView = ((TextView) layout.findViewById(ViewIdResources.message));
				messageView.setText(message);
			} else if (customView != null) {
				((LinearLayout) layout.findViewById(ViewIdResources.content)).removeAllViews();
				((LinearLayout) layout.findViewById(ViewIdResources.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
