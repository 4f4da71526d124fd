package com.prirolia.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;

/**
 * Bottom pop-up with two choices: PIC offers a room picture (tv_camera: take one, tv_photo: pick
 * one), CONIFGF offers adding a device (tv_camera: Wi-Fi configuration, tv_photo: scan a code).
 * Both go to the caller's listener; a touch above the choices closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private View mMenuView;
	public TextView tv_camera, tv_photo;

	public SelectPicPopupWindow(Activity context, GlobalData.ChoosePicOrCon type, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(type == GlobalData.ChoosePicOrCon.PIC ? R.layout.layout_popup_bottom
				: R.layout.pop_dialog_add_device, null);
		tv_camera = (TextView) mMenuView.findViewById(R.id.tv_camera);
		tv_photo = (TextView) mMenuView.findViewById(R.id.tv_photo);
		tv_camera.setOnClickListener(itemsOnClick);
		tv_photo.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0xa0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& event.getY() < mMenuView.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}
}
