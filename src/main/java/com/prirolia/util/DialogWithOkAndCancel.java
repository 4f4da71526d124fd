/*
 * Shows a confirmation dialog with a caller-supplied title and message and confirm/cancel buttons,
 * and notifies DelListener only on confirm. The constructor stores the values; show() inflates the
 * layout, fills the texts, wires the buttons and displays a new dialog. Cancel and back-key
 * cancellation both close the dialog without calling the listener.
 */
package com.prirolia.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brasavik.smart.R;

public class DialogWithOkAndCancel {

    /**
     * 弹出框
     */
    Dialog dialog;
    Context context;
    /**
     * Public and also settable through setDelListener; it must be non-null when confirm is tapped.
     */
    public DelListener delListener;

    String msg;
    String title;

    public DialogWithOkAndCancel(Context context, String title, String msg, DelListener delListener){
        this.context = context ;
        this.delListener = delListener;
        this.msg = msg;
        this.title = title;
    }



    @SuppressLint("NewApi")
    public void show(){

        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // This feature request comes before setContentView below, as Android requires.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_ok_and_cancel_tip, null);
        TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_enter = (Button) view.findViewById(R.id.btn_enter);


        // A null title or message shows as empty text.
        txt_title.setText(title);
        txt_msg.setText(msg);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, so the dialog is still showing during
                // callbacks(); if callbacks() throws, the dismiss is never reached.
                delListener.callbacks();
                if(dialog!=null&&dialog.isShowing())dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        window.setContentView(view);
        // Being cancelable lets the back key close the dialog without invoking the listener.
        dialog.setCancelable(true);
        // The divider lookup is best-effort: an unresolved name gives id 0, and exceptions are
        // discarded.
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(divierId);
                if (divider != null)
                    divider.setBackgroundColor(Color.parseColor("#00000000"));
            } catch (Exception e) {
            }
        }
        dialog.show();
    }



    public DelListener getDelListener() {
        return delListener;
    }

    public void setDelListener(DelListener delListener) {
        this.delListener = delListener;
    }

    public interface DelListener {
        public void callbacks();
    }

}
