/*
 * Shows a full-screen bottom popup with four wind-speed options (high, middle, low, auto). Every
 * tap on an option goes to the caller's listener, and the popup marks one option through the
 * views' selected state. When the given device has type 20, the two characters at indices 14 and
 * 15 of its devdata choose the option highlighted on opening. switchNum turns a number into that
 * highlight, with 3, 2, 1 and 0 meaning high, middle, low and auto. A release above, left of or
 * right of the pop_layout panel closes the popup.
 */
package com.prirolia.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brasavik.smart.R;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;

public class SelectPicPopupWindowAir_Central_WindSpeed extends PopupWindow implements View.OnClickListener{

    private View mMenuView;
    private ImageView iv_air_wind_speed_high,iv_air_wind_speed_middle,iv_air_wind_speed_low,iv_air_wind_speed_auto;
    /**
     * The device passed in, which may be null; then no option starts highlighted.
     */
    Device device;
	/**
	 * Set only when device.type is 20.
	 */
	TranDevice trandevice;
    
    public SelectPicPopupWindowAir_Central_WindSpeed(Activity context , Device device , View.OnClickListener itemsOnClick) {
        super(context);
		this.device = device;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_dialog_air_wind_speed2, null);
        iv_air_wind_speed_high = (ImageView) mMenuView.findViewById(R.id.iv_air_wind_speed_high);
        iv_air_wind_speed_middle = (ImageView) mMenuView.findViewById(R.id.iv_air_wind_speed_middle);
        iv_air_wind_speed_low = (ImageView) mMenuView.findViewById(R.id.iv_air_wind_speed_low);
        iv_air_wind_speed_auto = (ImageView) mMenuView.findViewById(R.id.iv_air_wind_speed_auto);
        iv_air_wind_speed_high.setOnClickListener(itemsOnClick);
        iv_air_wind_speed_middle.setOnClickListener(itemsOnClick);
        iv_air_wind_speed_low.setOnClickListener(itemsOnClick);
        iv_air_wind_speed_auto.setOnClickListener(itemsOnClick);
		if(device != null){
			if(device.type == 20 ){
				// The cast assumes that every type-20 device is a TranDevice; any other class with
				// that type throws ClassCastException here.
				trandevice = (TranDevice) device;
				// Reads characters 14 and 15 of devdata, so a shorter value throws. For example
				// "A1" there highlights high and "A3" highlights low, while any other pair leaves
				// all four options unselected.
				if(trandevice.devdata.subSequence(14, 16).equals("A0")){
					switchNum(0);
				} else if(trandevice.devdata.subSequence(14, 16).equals("A1")){
					switchNum(3);
				} else if(trandevice.devdata.subSequence(14, 16).equals("A2")){
					switchNum(2);
				} else if(trandevice.devdata.subSequence(14, 16).equals("A3")){
					switchNum(1);
				}
			}
		}
        //设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // ARGB 0xa0000000 is black at alpha 0xa0, which dims whatever lies behind the full-screen
        // popup.
        ColorDrawable dw = new ColorDrawable(0xa0000000);
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置，如果在选择框外面则销毁弹出框  
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
           
            public boolean onTouch(View v, MotionEvent event) {
               
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int right = mMenuView.findViewById(R.id.pop_layout).getRight();
                int left = mMenuView.findViewById(R.id.pop_layout).getLeft();
                int y=(int) event.getY();
                int x =(int) event.getX();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    // Only the panel's top, left and right edges are tested. With the panel top at
                    // 800, a release at y 300 dismisses, while a release at y 900 between left and
                    // right keeps the popup open.
                    if(y<height||x>right||x<left){
                        dismiss();
                    }
                }                
                // Returning true consumes every touch on the root view, including touches that do
                // not dismiss.
                return true;
            }
        });
    }

	/**
	 * For num 0 to 3 this selects exactly one option and clears the other three; any other num
	 * leaves all four cleared.
	 */
	public void switchNum(int num) {
		iv_air_wind_speed_high.setSelected(num == 3);
		iv_air_wind_speed_middle.setSelected(num == 2);
		iv_air_wind_speed_low.setSelected(num == 1);
		iv_air_wind_speed_auto.setSelected(num == 0);
	}

	@Override
	public void onClick(View v) {
		// Maps a clicked option's id to the same numbers switchNum uses; ids of any other view
		// change nothing.
		switch (v.getId()) {
		case R.id.iv_air_wind_speed_high:
			switchNum(3);
			break;
		case R.id.iv_air_wind_speed_middle:
			switchNum(2);
			break;
		case R.id.iv_air_wind_speed_low:
			switchNum(1);
			break;
		case R.id.iv_air_wind_speed_auto:
			switchNum(0);
			break;
		}
	}

}
