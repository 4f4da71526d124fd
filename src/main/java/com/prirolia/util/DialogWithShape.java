/*
 * Shows a dialog with two icons and reports which one was tapped to ShapeListener as a short label
 * string. The constructor stores the context and listener; show() builds a new dialog on each
 * call.
 */
package com.prirolia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.brasavik.smart.R;

public class DialogWithShape {
	
	
	Dialog shapeDialog;
	Context context;
	
	public ShapeListener shapeListener;

	
	
	
	public ShapeListener getShapeListener() {
		return shapeListener;
	}

	public void setShapeListener(ShapeListener shapeListener) {
		this.shapeListener = shapeListener;
	}

	public DialogWithShape(Context context ,ShapeListener shapeListener){
        this.context = context ;
        this.shapeListener = shapeListener;
    }
	
	public void show()
	{
		shapeDialog = new Dialog(context, R.style.dialog);
		shapeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = shapeDialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable());
		// This content is replaced by window.setContentView(view) below, so the user sees the
		// separately inflated copy, which is the one that carries the click listeners.
		shapeDialog.setContentView(R.layout.share_dialog2);
		View view = LayoutInflater.from(context).inflate(R.layout.share_dialog2,null);
		ImageView img_QQ = (ImageView) view.findViewById(R.id.shareQQ);
		ImageView img_Wx = (ImageView) view.findViewById(R.id.shareWx);
		img_QQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each icon dismisses first and then passes its own fixed label to the listener,
				// which must be non-null.
				if (shapeDialog != null && shapeDialog.isShowing())
					shapeDialog.dismiss();
				shapeListener.callback("QQ");
			}
		});
		img_Wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shapeDialog != null && shapeDialog.isShowing())
					shapeDialog.dismiss();
				shapeListener.callback("WX");
			}
		});
		window.setContentView(view);
		// Cancelling with the back key closes the dialog without any callback.
		shapeDialog.setCancelable(true);
		// Recolouring the divider is best-effort; failures are ignored.
		if (Build.VERSION.SDK_INT >= 14) {
			try {
				int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
				View divider = shapeDialog.findViewById(divierId);
				if (divider != null)
					divider.setBackgroundColor(Color.parseColor("#00000000"));
			} catch (Exception e) {
			}
		}
		shapeDialog.show();
	}
	
	public interface ShapeListener {
        public void callback(String shape);
    }
}
