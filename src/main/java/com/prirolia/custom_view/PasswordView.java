/*
 * Binds the six boxes, the texts and the key grid once the layout's children exist, then sends
 * each grid tap through press. press edits the digit buffer, redraws one dot per digit and calls
 * the listener when a digit fills the sixth place. The caller then reads the digits with
 * getStrPassword and can show a message with setErrorText.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;

/**
 * A six-digit password pad: six boxes that show a dot per digit and a keyboard of digits with a
 * delete key. The sixth digit calls the OnPasswordInputFinish listener.
 */
public class PasswordView extends LinearLayout {
	private static final String DELETE = "\u232B";
	/**
	 * Grid positions map to this array by index: position 9 is a blank cell that press ignores,
	 * and position 11 is the delete key.
	 */
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE };

	private final StringBuilder password = new StringBuilder();
	private final TextView[] boxes = new TextView[6];
	private TextView errorTV, forgetTV;
	private ImageView backIM;
	private OnPasswordInputFinish listener;

	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The boxes and the grid are children of the inflated layout, so they can only be looked up
	 * here and not in the constructor.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int[] ids = { R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6 };
		for (int i = 0; i < 6; i++)
			boxes[i] = (TextView) findViewById(ids[i]);
		errorTV = (TextView) findViewById(R.id.errorPasTV);
		forgetTV = (TextView) findViewById(R.id.tv_forgetPwd);
		backIM = (ImageView) findViewById(R.id.img_backIM);
		GridView keys = (GridView) findViewById(R.id.gridView);
		keys.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_gride, R.id.btn_keys, KEYS));
		keys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				press(KEYS[position]);
			}
		});
	}

	private void press(String key) {
		if (DELETE.equals(key)) {
			if (password.length() > 0)
				password.deleteCharAt(password.length() - 1);
		} else if (!key.isEmpty()) {
			// A digit typed after six starts a new password with that digit, so the buffer never
			// grows past six.
			if (password.length() == 6)
				password.setLength(0); // a new try after a full password
			password.append(key);
		}
		for (int i = 0; i < 6; i++)
			boxes[i].setText(i < password.length() ? "\u2022" : "");
		// Delete never leaves six digits behind, so only a digit that completes the password
		// reaches the listener.
		if (password.length() == 6 && !DELETE.equals(key) && listener != null)
			listener.inputFinish();
	}

	public void setOnFinishInput(OnPasswordInputFinish listener) {
		this.listener = listener;
	}

	public String getStrPassword() {
		return password.toString();
	}

	/** Shows the text under the boxes in the given colour. */
	public void setErrorText(String text, int color) {
		errorTV.setText(text);
		errorTV.setTextColor(color);
	}

	public TextView getForgetTextView() {
		return forgetTV;
	}

	public ImageView getBackIM() {
		return backIM;
	}
}
