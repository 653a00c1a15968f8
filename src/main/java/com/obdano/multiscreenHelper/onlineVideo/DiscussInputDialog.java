/*
 * A bottom-anchored input dialog for writing a discussion comment or a reply. Typed text is
 * filtered as it arrives: any insertion containing a character outside the accepted ranges is
 * removed again, and a counter shows the current length against the limit. Pressing send checks
 * the text, stores it in content, locks the send button and hands the dialog to the SendListener,
 * which reads getContent(). The button is unlocked again only by cancel(). The reply constructor
 * swaps in the shorter limit and a hint built from the reply target.
 */
package com.obdano.multiscreenHelper.onlineVideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.R;

public class DiscussInputDialog extends Dialog
{
	private EditText input;
	private Context context;
	private TextView writeNumView;
	private TextView sendContentView;
	/**
	 * Upper bound on input length for a new comment; the reply constructor replaces it with
	 * defaultMaxLength, so a reply shows as, for example, "12/50".
	 */
	private int maxLength = 400;
	/*回复的最大字数*/
	private int defaultMaxLength = 50;
	private String replyTo = "";
	private boolean isReply = false;
	
	/**
	 * Called only after the text has passed the empty and length checks, so the implementation can
	 * read getContent() from the dialog it receives.
	 */
	public interface SendListener {
		public void doSomethingAfterPressSendDiscuss(DiscussInputDialog dialog);
	}

	private SendListener listener;
	private String content;

	public DiscussInputDialog(Context context, SendListener listener) {
		super(context, R.style.dialog_style);
		this.context = context;
		this.listener = listener;
	}
	
	/*回复*/
	public DiscussInputDialog(Context context, SendListener listener, String replyTo) {
		super(context, R.style.dialog_style);
		this.context = context;
		this.listener = listener;
		isReply = true;
		maxLength = defaultMaxLength;
		this.replyTo = replyTo;
		
	}

	public String getContent() {
		return this.content;
	}
	

	/**
	 * Restores the send button that onSendClicked disables, so a dialog that was sent once and
	 * then cancelled can send again if shown later.
	 */
	@Override
	public void cancel() {
		if(sendContentView != null) {
			sendContentView.setClickable(true);
		}
		super.cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView on the next line, which is
		// why it sits here.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.microeyeshot_discuss_input_dialog);

		Window window = getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		Window win = this.getWindow();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Keeps the soft keyboard open whenever the dialog's window has focus, matching the focus
		// requested in setupListeners.
		win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		bindViews();
		setupListeners();
	}

	private void bindViews() {
		input = (EditText)findViewById(R.id.input_edit);
		writeNumView = (TextView) findViewById(R.id.write_num_text);
		sendContentView = (TextView) findViewById(R.id.txt_send);
		sendContentView.setClickable(true);

	}

	private void setupListeners() {
		input.requestFocus();
		sendContentView.setOnClickListener(sendClickListener);
		input.addTextChangedListener(textWatcher);
		
		if (isReply) {
    		input.setHint(this.getContext().getText(R.string.reply)+replyTo+":");
    		// Refreshes the counter at once so it shows "0/50" before anything is typed.
    		updateWordCount();
		}
	}

	View.OnClickListener sendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_send:
				onSendClicked();
				break;

			default:
				break;
			}
		}
	};

	protected void updateWordCount() {
		writeNumView.setText(input.length() + "/" + maxLength);
	}

	private void onSendClicked() {
		// Whitespace-only text counts as empty, but the length limit below is checked on the
		// untrimmed text, and content stores it untrimmed too.
		if (input.getText().toString().trim().length() <= 0) {
			showToast(context.getResources().getString(R.string.empty_tips));
		} else if (input.getText().length() > maxLength) {
			showToast(String.format(context.getResources().getString(R.string.beyond_max),maxLength));
		} else {
			// Blocks further clicks until cancel() runs, so one press cannot deliver the same
			// content twice.
			sendContentView.setClickable(false);
			content = input.getText().toString();
			listener.doSomethingAfterPressSendDiscuss(this);
		}
	}

	private void showToast(String text) {
		Toast.makeText(context.getApplicationContext(), text,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Shared between onTextChanged and afterTextChanged: the first records the inserted range and
	 * the second deletes it, because the Editable may only be changed in afterTextChanged.
	 */
	private boolean emojiFound = false;
	private int emojiStart;
	private int emojiCount;

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only pure insertions (before == 0) are checked. A paste of "hi" plus an emoji
			// removes the whole pasted chunk, not just the emoji.
			if (before == 0 && containsEmoji(s.subSequence(start, start + count).toString())) {
				emojiStart = start;
				emojiCount = count;
				emojiFound = true;
			} else
				emojiFound = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (emojiFound) {
				emojiFound = false;
				// The delete fires the watcher again as a removal (before > 0), which clears the
				// flag and reaches updateWordCount in the else branch.
				s.delete(emojiStart, emojiStart + emojiCount);
			}else {
				updateWordCount();
			}
		}
	};

	/**
	 * Accepts NUL, tab, LF, CR and the BMP ranges outside the UTF-16 surrogate block and the last
	 * two code points. Emoji above U+FFFF are stored as surrogate pairs, so they fail here.
	 */
	private static boolean isValidChar(char c) {
		return (c) == 0x0 || (c) == 0x9 || (c) == 0xa || (c) == 0xd || ((c) >= 0x20 && (c) <= 0xd7ff)
				|| ((c) >= 0xe000 && (c) <= 0xfffd);
	};

	/**
	 * Scans char by char and stops at the first char rejected by isValidChar. An empty string
	 * returns false.
	 */
	public static boolean containsEmoji(String s) {
		boolean isEmoji = false;
		int length = s.length();
		for (int i = 0; i < length; i++) {
			char hs = s.charAt(i);
			if(!isValidChar(hs)){
				isEmoji = true;
				break;
			}
		}

		return isEmoji;
	}
}
