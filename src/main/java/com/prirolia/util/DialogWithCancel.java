/*
 * Builds and shows a one-button message dialog as soon as an instance is constructed. Both
 * constructors call dialogWithlockOne, which inflates the layout, sets the optional message, wires
 * the button to dismiss and shows the window. Nothing is reported back to the caller.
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

public class DialogWithCancel {

    private String msg;
    Dialog dialog;
    Context context;

    public DialogWithCancel(Context context,String msg){
        this.context = context;
        this.msg = msg;
        // Construction shows the dialog at once, so the context must be able to host a window
        // here.
        dialogWithlockOne();
    }
    @SuppressLint("NewApi")
    public DialogWithCancel(Context context){
        // msg stays null on this path, so the layout's own message text is left in place.
        this.context = context;
        dialogWithlockOne();
    }

    /**
     * 單个按鈕的dialog
     */
    @SuppressLint("NewApi")
    public void dialogWithlockOne(){
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView below.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());

        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_with_ok_and_cancel_close, null);
        TextView tView = (TextView) view.findViewById(R.id.txt_msg);
        if(msg != null) tView.setText(msg);
        Button btn_enter = (Button) view.findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null&&dialog.isShowing())dialog.dismiss();
            }
        });

        window.setContentView(view);
        dialog.setCancelable(true);
        // The divider lookup is best-effort: an unknown name gives id 0, and any exception is
        // swallowed, leaving the divider as it was.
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
}
