package com.prirolia.popwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brasavik.smart.R;
import com.prirolia.custom_view.PasswordView;

/** A bottom popup holding the password pad; from names the screen that opened it. */
public class InputPopupWindow extends PopupWindow {
	private final PasswordView passwordView;
	public final String from;

	public InputPopupWindow(String from, Activity context) {
		super(context);
		this.from = from;
		passwordView = (PasswordView) LayoutInflater.from(context).inflate(R.layout.pop_dialog_inputpas, null);
		setContentView(passwordView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xa0000000));
	}

	public PasswordView getPasswordView() {
		return passwordView;
	}
}
