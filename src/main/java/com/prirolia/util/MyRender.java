package com.prirolia.util;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the decoded camera frames (YUV 4:2:0) on a GLSurfaceView: the luma plane of the latest
 * frame is drawn as a grey texture filling the view.
 */
public class MyRender implements GLSurfaceView.Renderer {

	private final GLSurfaceView view;
	private ByteBuffer luma;
	private int width, height;
	private final int[] tex = new int[1];
	private final FloatBuffer quad = floats(-1, -1, 1, -1, -1, 1, 1, 1);
	private final FloatBuffer uv = floats(0, 1, 1, 1, 0, 0, 1, 0);

	public MyRender(GLSurfaceView view) {
		this.view = view;
	}

	private static FloatBuffer floats(float... f) {
		FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(f).position(0);
		return b;
	}

	/** Takes a frame (its Y plane first) and asks the view to draw it. */
	public void writeSample(byte[] yuv, int w, int h) {
		synchronized (this) {
			if (luma == null || luma.capacity() != w * h)
				luma = ByteBuffer.allocateDirect(w * h);
			luma.clear();
			luma.put(yuv, 0, w * h).position(0);
			width = w;
			height = h;
		}
		view.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES10.glGenTextures(1, tex, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, tex[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES10.glViewport(0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (luma == null)
				return;
			GLES10.glPixelStorei(GLES10.GL_UNPACK_ALIGNMENT, 1);
			GLES10.glTexImage2D(GLES10.GL_TEXTURE_2D, 0, GLES10.GL_LUMINANCE, width, height, 0,
					GLES10.GL_LUMINANCE, GLES10.GL_UNSIGNED_BYTE, luma);
		}
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, quad);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uv);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
