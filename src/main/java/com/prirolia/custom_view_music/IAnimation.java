/*
 * Animated element: draw paints it on a canvas, and move advances it.
 */
package com.prirolia.custom_view_music;

import android.graphics.Canvas;

public interface IAnimation {
	public void draw(Canvas canvas);   //画图
	public void move();
}
