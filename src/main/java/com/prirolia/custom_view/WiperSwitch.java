/*
 * Draws an on/off switch from three bitmaps: an on background, an off background, and a sliding
 * knob. Taps and drags arrive through its own touch listener, and each finger lift toggles the
 * state and notifies any listener. onMeasure sizes the view to the on background, and onDraw
 * positions the knob from the checked state.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasavik.smart.R;

public class WiperSwitch extends View implements View.OnTouchListener {

	private boolean mNowChecked = false;//记录当前按钮是否打开,true为打开,flase为关闭
	private boolean mOnSlip = false;//记录用户是否在滑动的变量
	private float mDownX, mNowX;//按下时的x,当前的x
	private Rect mBtnOn, mBtnOff;//打开和关闭状态下,游标的Rect
	private Bitmap mOnBg, mOffBg, mSlipBg;
	private OnChangedListener mChgLsn;
	private boolean isChgLsnOn = false;
	private float width, height;
	private boolean nowStatus = false;

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		//载入图片资源
		mOnBg = BitmapFactory.decodeResource(getResources(), R.drawable.timer_yes);
		mOffBg = BitmapFactory.decodeResource(getResources(), R.drawable.timer_no);
		mSlipBg = BitmapFactory.decodeResource(getResources(), R.drawable.timer_ball);
		//获得需要滑动的Rect
		mBtnOn = new Rect(0, 0, mSlipBg.getWidth(), mSlipBg.getHeight());
		// The off rect spans the knob's width at the right edge of the off background, and its
		// left edge becomes the knob position when the switch is checked.
		mBtnOff = new Rect(mOffBg.getWidth() - mSlipBg.getWidth(), 0, mOffBg.getWidth(), mSlipBg.getHeight());
		setOnTouchListener(this);//设置监听器，也可以直接复写OnTouchEvent
		width = mOffBg.getWidth();
		height = mOffBg.getHeight();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		if (!mNowChecked) {
			canvas.drawBitmap(mOffBg, matrix, paint);
		} else {
			canvas.drawBitmap(mOnBg, matrix, paint);
		}
		if (mOnSlip) {
			if (mNowX >= mOnBg.getWidth()) {
				x = mOnBg.getWidth() - mSlipBg.getWidth() / 2;
			} else {
				x = mNowX - mSlipBg.getWidth() / 2;
			}

		} else {
			if (mNowChecked) {
				// With a 100-wide background and a 40-wide knob, the left edge is 60, so x becomes
				// 72 here; the clamp below then sets it to 65.
				x = mBtnOff.left + 12;
			} else {
				x = mBtnOn.left - 5;
			}
		}

		// 滑动到极限边缘时的处理
		if (x < 0) {
			x = -5;
		} else if (x > mOnBg.getWidth() - mSlipBg.getWidth()) {
			x = mOnBg.getWidth() - mSlipBg.getWidth() + 5;
		}
		// The knob is centred vertically on the off background's height and then lifted by one
		// pixel.
		canvas.drawBitmap(mSlipBg, x, (height - mSlipBg.getHeight()) / 2 - 1, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the background bitmap returns false, so the rest of that gesture is
			// not delivered to this listener.
			if (event.getX() > mOnBg.getWidth() || event.getY() > mOnBg.getHeight()) {
				return false;
			}
			mDownX = event.getX();
			mNowX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			mNowX = event.getX();
			break;
		// Any lift toggles the state, whether or not the finger moved, and the listener runs after
		// the toggle once one has been set.
		case MotionEvent.ACTION_UP:
			mOnSlip = false;
			boolean LastChoose = mNowChecked;
			if (!mNowChecked) {
				mNowChecked = true;
			} else {
				mNowChecked = false;
			}
			nowStatus = mNowChecked;
			if (isChgLsnOn && LastChoose != mNowChecked) {
				mChgLsn.OnChanged(this, mNowChecked);
			}

			break;
		default:
			break;
		}
		invalidate();//重画控件
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored, and the size always equals the on bitmap, whatever the
		// parent offers.
		setMeasuredDimension(mOnBg.getWidth(), mOnBg.getHeight());//设置控件的大小
	}

	//供外部调用，用于初始化开关状态
	public void setChecked(boolean checked) {
		if (mNowChecked != checked) {
			mNowChecked = checked;
			invalidate();//这里需要重画控件
		}
		// nowStatus changes through setChecked and touch toggles, so getChecked matches what is
		// drawn.
		nowStatus = checked;
	}

	public boolean getChecked() {
		return nowStatus;
	}

	//设置滑动开关监听器
	public void setOnChangedListener(OnChangedListener l) {
		// Once this is called the flag stays true, and the callback is invoked on every touch
		// toggle after that.
		isChgLsnOn = true;
		mChgLsn = l;
	}

	//回调接口
	public interface OnChangedListener {
		public void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}
}
