/*
 * Shows an edit prompt with two title lines and a text field pre-filled with the given content,
 * and returns the confirmed text through CallBackListener_. Construction only stores values;
 * show() builds a new Dialog on each call. Confirm dismisses and then calls the listener, while
 * cancel only dismisses.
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

public class DialogWithChangeName_Tip {
	Button btn_cancel;
	Button btn_enter;
	EditText tv_change_name;
	Dialog change_timerDialog;
	Context context;
	TextView txt_title;
	String str_title;
	TextView txt_title2;
	String str_title2;

	public CallBackListener_ callbacklistener_;
	/**
	 * Starts as the pre-fill value and is overwritten by each non-empty confirm, so it also serves
	 * as the fallback result.
	 */
	String content;
	public DialogWithChangeName_Tip(Context context, String str_title,String str_title2,
			String content, CallBackListener_ callbacklistener_) {
		this.context = context;
		this.str_title = str_title;
		this.str_title2 = str_title2;
		this.content = content;
		this.callbacklistener_ = callbacklistener_;
	}

	public void show() {

		change_timerDialog = new Dialog(context, R.style.dialog);
		change_timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = change_timerDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		change_timerDialog.setContentView(R.layout.dialog_change_name_tip);

		txt_title = (TextView) change_timerDialog
				.findViewById(R.id.tv_change_name_title);
		txt_title2 = (TextView) change_timerDialog.findViewById(R.id.txt_title_2);
		btn_cancel = (Button) change_timerDialog.findViewById(R.id.btn_cancel);
		btn_enter = (Button) change_timerDialog.findViewById(R.id.btn_enter);
		tv_change_name = (EditText) change_timerDialog
				.findViewById(R.id.tv_change_name);
		txt_title.setText(str_title);
		txt_title2.setText(str_title2);
		// A null content leaves the field showing empty text.
		tv_change_name.setText(content);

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
				// If the user clears the field, the listener gets the stored content: a pre-filled
				// "Door" that is cleared and confirmed still passes "Door".
				if (tv_change_name.getText().toString().length() > 0) {
					content = tv_change_name.getText().toString();
				}
				// Invoked unconditionally, so the listener must be non-null by the time confirm is
				// tapped.
				callbacklistener_.callback(content);
			}
		});

		// The divider lookup is best-effort: an unknown name yields id 0, and any exception is
		// ignored, leaving the divider untouched.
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

		// Only outside taps are blocked; the back key still cancels, and no cancel path calls the
		// listener.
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
