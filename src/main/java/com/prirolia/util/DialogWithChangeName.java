/*
 * Shows a rename prompt with a title, a text field and cancel/confirm buttons, and reports the
 * entered text through CallBackListener_. The constructor only stores its arguments; show()
 * creates a fresh Dialog on each call. Confirm dismisses first and then calls the listener, while
 * cancel only dismisses and never calls it.
 */
package com.prirolia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brasavik.smart.R;

public class DialogWithChangeName {
	Button btn_cancel;
	Button btn_enter;
	EditText tv_change_name;
	Dialog change_timerDialog;
	Context context;
	TextView txt_title;
	String str_title;
	public CallBackListener_ callbacklistener_;
	/**
	 * Last non-empty text confirmed; starts null and is kept across show() calls, so it is what
	 * the listener gets when the field is empty.
	 */
	String content;
	public DialogWithChangeName(Context context, String str_title,
			CallBackListener_ callbacklistener_) {
		this.context = context;
		this.str_title = str_title;
		this.callbacklistener_ = callbacklistener_;
	}

	public void show() {
		// A new Dialog is created on every call, replacing the reference the button handlers
		// check.
		change_timerDialog = new Dialog(context, R.style.dialog);
		change_timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = change_timerDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		change_timerDialog.setContentView(R.layout.change_name_dialog);
		txt_title = (TextView) change_timerDialog
				.findViewById(R.id.tv_change_name_title);
		btn_cancel = (Button) change_timerDialog.findViewById(R.id.btn_cancel);
		btn_enter = (Button) change_timerDialog.findViewById(R.id.btn_enter);
		tv_change_name = (EditText) change_timerDialog
				.findViewById(R.id.tv_change_name);
		txt_title.setText(str_title);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (change_timerDialog != null
						&& change_timerDialog.isShowing())
					change_timerDialog.dismiss();
			}
		});
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (change_timerDialog != null
						&& change_timerDialog.isShowing())
					change_timerDialog.dismiss();
				// Empty input leaves content unchanged: the first time the listener receives null,
				// and after confirming "Lamp" an empty confirm passes "Lamp" again.
				if (tv_change_name.getText().toString().length() > 0) {
					content = tv_change_name.getText().toString();
				}
				// Called unconditionally, so a listener must be set before confirm is tapped.
				callbacklistener_.callback(content);
			}
		});

		if (Build.VERSION.SDK_INT >= 14) {
			try {
				int divierId = context.getResources().getIdentifier(
						"android:id/titleDivider", null, null);
				View divider = change_timerDialog.findViewById(divierId);
				if (divider != null)
					divider.setBackgroundColor(Color.parseColor("#00000000"));
			} catch (Exception e) {
			}
		}

		// Outside taps do not close the dialog; the back key still can, because cancelable is left
		// at its default.
		change_timerDialog.setCanceledOnTouchOutside(false);
		change_timerDialog.show();
	}

	public CallBackListener_ getCallbacklistener() {
		return callbacklistener_;
	}

	public void setCallbacklistener(CallBackListener_ callbacklistener_) {
		this.callbacklistener_ = callbacklistener_;
	}

	public interface CallBackListener_ {
		public void callback(String content);
	}

}
