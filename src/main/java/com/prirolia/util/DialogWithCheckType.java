/*
 * Offers two operation choices in a dialog and reports the chosen one to CallBackListener as the
 * string "change" or "del". The constructor stores the context and listener; show() builds and
 * displays a new dialog, and close() dismisses it from outside. Each choice dismisses the dialog
 * before calling the listener, while cancelling the dialog reports nothing.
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
import android.widget.TextView;

import com.brasavik.smart.R;

public class DialogWithCheckType {


    /**
     * Holds the most recently shown dialog, which close() and both option handlers dismiss.
     */
    Dialog dialog;
    Context context;

    public CallBackListener callbacklistener;



    public DialogWithCheckType(Context context ,CallBackListener callbacklistener){
        this.context = context ;
        this.callbacklistener = callbacklistener;


    }



    @SuppressLint("NewApi")
    public void show(){

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable());


        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_type,null);
        TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
        TextView txt_one = (TextView) view.findViewById(R.id.txt_one);
        TextView txt_two = (TextView) view.findViewById(R.id.txt_two);


        // The title comes from a string resource, not from the caller.
        txt_title.setText(context.getResources().getString(R.string.operation_selection));

        txt_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null&&dialog.isShowing())dialog.dismiss();
                // The listener must branch on these exact literals: txt_one sends "change" and
                // txt_two below sends "del".
                callbacklistener.callback("change");
            }
        });

        txt_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null&&dialog.isShowing())dialog.dismiss();
                callbacklistener.callback("del");
            }
        });


        // Content is set after requestWindowFeature above, the order Android requires for window
        // features.
        window.setContentView(view);
        dialog.setCancelable(true);
        if (Build.VERSION.SDK_INT >= 14){
            try {
                int divierId = context.getResources().getIdentifier(
                        "android:id/titleDivider", null, null);
                View divider = dialog.findViewById(divierId);
                if (divider != null)
                    divider.setBackgroundColor(Color.parseColor("#00000000"));
            } catch (Exception e) {
            }
        }

        dialog.show();
    }


    /**
     * Does nothing if show() was never called or the dialog is already gone.
     */
    public void close(){
        if(dialog!=null&&dialog.isShowing())dialog.dismiss();

    }


    public CallBackListener getCallbacklistener() {
        return callbacklistener;
    }

    public void setCallbacklistener(CallBackListener callbacklistener) {
        this.callbacklistener = callbacklistener;
    }

    public interface CallBackListener {
        public void callback(String type);
    }
}
