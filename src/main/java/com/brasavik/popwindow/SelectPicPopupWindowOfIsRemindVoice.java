/*
 * Builds a bottom popup from the pop_dialog_is_remind layout. The continue button and the check
 * image both report clicks to the listener the caller passes in. The two content text views are
 * public fields so the caller can fill them. The popup spans the full width, wraps its height,
 * takes focus, uses the AnimBottom animation and draws a translucent dark backdrop. A touch
 * listener on the inflated root dismisses the popup when a finger lifts above the top edge of
 * pop_layout.
 */
package com.brasavik.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavik.smart.R;

/**
 * 自定义的弹出框类
 * 
 */
public class SelectPicPopupWindowOfIsRemindVoice extends PopupWindow {

	private View mMenuView;
	public Button tv_is_remind_continue;
	public ImageView iv_is_remind_check;
	public TextView tv_remind_content1, tv_remind_content2;

	public SelectPicPopupWindowOfIsRemindVoice(Activity context,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the popup's own width and height settings below decide the
		// size of the root view.
		mMenuView = inflater.inflate(R.layout.pop_dialog_is_remind, null);
		tv_is_remind_continue = (Button) mMenuView
				.findViewById(R.id.tv_is_remind_continue);
		iv_is_remind_check = (ImageView) mMenuView
				.findViewById(R.id.iv_is_remind_check);

		tv_remind_content1 = (TextView) mMenuView.findViewById(R.id.tv_remind_content1);
		
		tv_remind_content2 = (TextView) mMenuView.findViewById(R.id.tv_remind_content2);
		// 设置按钮监听
		tv_is_remind_continue.setOnClickListener(itemsOnClick);
		iv_is_remind_check.setOnClickListener(itemsOnClick);
		
		
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xa0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any release above pop_layout's top counts as a tap outside the dialog; with
				// pop_layout starting at 400 px, lifting at y = 120 dismisses and lifting at y =
				// 500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including those that do
				// not dismiss.
				return true;
			}
		});

	}

}
