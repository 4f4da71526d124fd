/*
 * A custom View that animates a curtain as pairs of translucent white strips, placed inward from
 * both edges. setWidth must run before drawing because width, count and the strip positions derive
 * from it; the strip size comes from the vertical_curtain drawable. open and curtainClose set the
 * direction and start a Timer that calls drawRect every 20 ms. Each call moves the two edge strips
 * by one pixel and updates hasDrawCount. pause cancels the timer.
 */
package com.prirolia.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.brasavik.smart.R;

import java.util.Timer;
import java.util.TimerTask;

public class CurtainView extends View {
    private Paint mPaint = new Paint();   //画笔

    private boolean isOpen;               //窗帘打开或关闭状态
    private int width, height;            //View的宽度和高度
    private int leftX;                    //窗帘打开时下一次向左滑动的宽度
    private int rightX;                   //窗帘打开时下一次向右滑动的宽度
    private Timer timer;
    private int count;                //界面绘制波纹的数量
    private int interval;             //每个波纹之间的间隔
    private int hasDrawCount;         //已经绘制好了波纹的数量

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CurtainView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        Bitmap bitmap  = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_curtain);
        // Only the bitmap's size is used: each strip is interval*2 wide and as tall as the bitmap.
        interval = bitmap.getWidth() / 2;
        height = bitmap.getHeight();

        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(105);
        mPaint.setAntiAlias(true);

        hasDrawCount = 0;
    }

    public void setWidth(int width) {
        this.width = width;
        // Strips step by interval*4/3, so count is the number of steps in half the width, plus
        // one. With width 600 and interval 30 the step is 40, and 300/40+1 = 8.
        count = width / 2 / (interval * 4 / 3)  + 1;
        leftX = 0;
        rightX = width - interval * 2;
        postInvalidate();
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
        // false jumps to every strip drawn, with the moving strips at the centre. With width 600,
        // interval 30 and count 8, leftX = 320 and rightX = 600-320-60 = 220. true resets to no
        // strips and edge positions.
        if (!isOpen)
        {
            hasDrawCount = count;
            leftX = interval * 4 / 3 * count;      //设置左侧窗帘移动到最中心
            rightX = width - interval * 4 / 3 * count - interval * 2;
        } else {
            hasDrawCount = 0;
            leftX = 0;
            rightX = width - interval * 2;
        }
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        //画最外面的左右窗帘（处于关闭状态）
        canvas.drawRect(new Rect(0, 0, interval * 2 / 3, height), mPaint);
        canvas.drawRect(new Rect(width - interval * 2 / 3, 0,
                width, height), mPaint);

        //画正在移动的窗帘
        if (timer != null && isOpen) {
            canvas.drawRect(new Rect(leftX, 0, leftX + interval * 2, height), mPaint);
            canvas.drawRect(new Rect(rightX, 0, rightX + interval * 2, height), mPaint);
        }

        //已经画好了的窗帘
        for (int i = 0; i < hasDrawCount; i++) {
            canvas.drawRect(new Rect(interval * 4 / 3 * i, 0,
                    interval * 4 / 3 * i + interval * 2, height), mPaint);
            canvas.drawRect(new Rect(width - interval * 4 / 3 * i - interval * 2, 0,
                    width - interval * 4 / 3 * i, height), mPaint);
        }
    }

    /**
     * 打开窗帘
     */
    public void open() {
        isOpen = true;
        startTimer();
    }

    /**
     * 关闭窗帘
     */
    public void curtainClose() {
        isOpen = false;
        startTimer();
    }

    /**
     * 停止窗帘移动
     */
    public void pause() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void startTimer() {
        // An existing timer is reused, and each call adds one more 20 ms task to it.
        if (timer == null) {
            timer = new Timer();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                drawRect();
            }
        };
        timer.schedule(timerTask, 20, 20);
    }

    private void drawRect() {
        if (isOpen) {
            leftX = leftX + 1;
            rightX = rightX - 1;

            // A strip counts as drawn when leftX reaches interval*(hasDrawCount+1); with interval
            // 30 that happens at 30, 60, 90 and so on.
            if (leftX == interval * (hasDrawCount + 1)) {
                hasDrawCount++;
            }
            // After count strips are drawn, the moving strips snap to the same centre positions
            // that setOpen(false) uses, and the timer stops.
            if (hasDrawCount >= count) {
                leftX = interval * 4 / 3 * count;      //设置左侧窗帘移动到最中心
                rightX = width - interval * 4 / 3 * count - interval * 2;
                pause();
            }
        } else {
            leftX = leftX - 1;
            rightX = rightX + 1;

            // While closing, a strip is removed each time leftX falls to interval*hasDrawCount,
            // and the count never goes below zero.
            if (leftX == interval * hasDrawCount) {
                hasDrawCount--;
                if (hasDrawCount < 1) {
                    hasDrawCount = 0;
                }
            }
            // Motion ends once leftX drops below 0, which restores the edge positions that
            // setOpen(true) sets.
            if (leftX < 0) {
                leftX = 0;
                rightX = width - interval * 2;
                pause();
            }
        }
        // postInvalidate is needed because drawRect runs on the Timer thread, not the UI thread.
        postInvalidate();
    }
}
