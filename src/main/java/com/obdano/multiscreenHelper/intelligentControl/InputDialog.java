/*
 * Builds a themed input dialog from a custom layout through a fluent Builder that collects a
 * title, up to three labelled buttons and their DialogInterface listeners. Nothing is inflated
 * until create(), which fills the layout, hides every button that has no label, and routes each
 * button's clicks to its listener. The dialog is passed to the listener together with -1, -2 or
 * -3, the DialogInterface button constants for positive, negative and neutral. The Builder keeps
 * the EditText from its latest create(), so getInputContent() only returns text after create() has
 * run.
 */
package com.obdano.multiscreenHelper.intelligentControl;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdano.multiscreenHelper.R;

public class InputDialog extends Dialog {

	public InputDialog(Context context) {
		super(context);
	}

	public InputDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters only store values and return the Builder for chaining; they may be called in any
	 * order before create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private String showText;
		/**
		 * Filled by create() and replaced on each later call, so it always points at the most
		 * recently built dialog's field.
		 */
		private EditText inputEdit;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener showListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int paramInt) {
			// getText returns a CharSequence that is cast to String, so the resource must be plain
			// unstyled text.
			this.title = ((String) this.context.getText(paramInt));
			return this;
		}

		public Builder setTitle(String paramString) {
			this.title = paramString;
			return this;
		}

		public Builder setContentView(View paramView) {
			this.contentView = paramView;
			return this;
		}

		/**
		 * Returns null until create() has run; afterwards it reads the live text of the last
		 * dialog built, e.g. "abc" when the user typed abc.
		 */
		public String getInputContent() {
			if (inputEdit != null) {
				return inputEdit.getText().toString();
			} else {
				return null;
			}
		}

		public Builder setPositiveButton(int paramInt,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.positiveText = ((String) this.context.getText(paramInt));
			this.positiveListener = paramOnClickListener;
			return this;
		}

		public Builder setPositiveButton(String paramString,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.positiveText = paramString;
			this.positiveListener = paramOnClickListener;
			return this;
		}

		public Builder setNegativeButton(int paramInt,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.negativeText = ((String) this.context.getText(paramInt));
			this.negativeListener = paramOnClickListener;
			return this;
		}

		public Builder setNegativeButton(String paramString,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.negativeText = paramString;
			this.negativeListener = paramOnClickListener;
			return this;
		}

		public Builder setShowButton(int paramInt,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.showText = ((String) this.context.getText(paramInt));
			this.showListener = paramOnClickListener;
			return this;
		}

		public Builder setShowButton(String paramString,
				DialogInterface.OnClickListener paramOnClickListener) {
			this.showText = paramString;
			this.showListener = paramOnClickListener;
			return this;
		}

		public InputDialog create() {
			LayoutInflater localLayoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final InputDialog inputDialog = new InputDialog(this.context,
					R.style.Dialog);
			View inputView = localLayoutInflater.inflate(
					R.layout.custom_edit_dialog_layout, null);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the layout fills the dialog's width and
			// wraps its content in height.
			inputDialog.addContentView(inputView, new ViewGroup.LayoutParams(-1,
					-2));
			((TextView) inputView.findViewById(R.id.title)).setText(this.title);
			inputEdit = (EditText) inputView.findViewById(R.id.input_edit);
			// A null label hides the button with GONE; a label with a null listener shows a button
			// that does nothing when clicked.
			if (this.positiveText != null) {
				((TextView) inputView.findViewById(R.id.positiveButton))
						.setText(this.positiveText);
				if (this.positiveListener != null) {
					((TextView) inputView.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View paramView) {
									// -1 equals DialogInterface.BUTTON_POSITIVE; the click does
									// not dismiss the dialog, so the listener must do it if
									// needed.
									Builder.this.positiveListener.onClick(
											inputDialog, -1);
								}
							});
				}
			} else {
				inputView.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}

			if (this.negativeText != null) {
				((TextView) inputView.findViewById(R.id.negativeButton))
						.setText(this.negativeText);
				if (this.negativeListener != null) {
					((TextView) inputView.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View paramView) {
									// -2 equals DialogInterface.BUTTON_NEGATIVE, so one listener
									// can serve several buttons and branch on the code.
									Builder.this.negativeListener.onClick(
											inputDialog, -2);
								}
							});
				}
			} else {
				inputView.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			if (showText != null) {
				((TextView) inputView.findViewById(R.id.showButton))
						.setText(this.showText);
				if (this.showListener != null) {
					((TextView) inputView.findViewById(R.id.showButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View paramView) {
									// -3 equals DialogInterface.BUTTON_NEUTRAL, which is how the
									// third "show" button identifies itself to its listener.
									Builder.this.showListener.onClick(
											inputDialog, -3);
								}
							});
				}
			} else {
				inputView.findViewById(R.id.showButton).setVisibility(View.GONE);
			}

			inputDialog.setContentView(inputView);
			return inputDialog;
		}
	}
}
