/*
 * writeSample copies each frame into a buffer kept between frames and asks for a redraw;
 * onDrawFrame, on the GL thread, then uploads the Y, U and V planes as three luminance textures
 * and draws one full-view quad. The two threads share frame, width and height under this
 * renderer's lock. onSurfaceCreated must run first, since it builds the program and textures the
 * draw uses.
 */
package com.prirolia.util;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the decoded camera frames (YUV 4:2:0, planar) on a GLSurfaceView: the three planes go to
 * three textures and a shader turns them into RGB filling the view.
 */
public class MyRender implements GLSurfaceView.Renderer {

	private static final String VERTEX = "attribute vec4 pos; attribute vec2 uv; varying vec2 t;"
			+ "void main() { gl_Position = pos; t = uv; }";
	private static final String FRAGMENT = "precision mediump float; varying vec2 t;"
			+ "uniform sampler2D y, u, v;"
			+ "void main() { float Y = texture2D(y, t).r; float U = texture2D(u, t).r - 0.5;"
			+ " float V = texture2D(v, t).r - 0.5;"
			+ " gl_FragColor = vec4(Y + 1.402 * V, Y - 0.344 * U - 0.714 * V, Y + 1.772 * U, 1.0); }";

	private final GLSurfaceView view;
	private byte[] frame;
	private int width, height;
	private int program;
	private final int[] tex = new int[3];
	private final FloatBuffer quad = floats(-1, -1, 1, -1, -1, 1, 1, 1);
	/**
	 * Texture coordinates with t running from 0 at the top, so the frame's first row lands at the
	 * top of the view.
	 */
	private final FloatBuffer uv = floats(0, 1, 1, 1, 0, 0, 1, 0);

	public MyRender(GLSurfaceView view) {
		this.view = view;
		// The shaders need an OpenGL ES 2.0 context, and GLSurfaceView only honours this call
		// before its renderer is set.
		view.setEGLContextClientVersion(2);
	}

	private static FloatBuffer floats(float... f) {
		FloatBuffer b = ByteBuffer.allocateDirect(f.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(f).position(0);
		return b;
	}

	/** Takes a frame (Y, then U, then V) and asks the view to draw it. */
	public void writeSample(byte[] yuv, int w, int h) {
		synchronized (this) {
			// A 4:2:0 frame is w*h luma bytes plus two quarter-size chroma planes: for 640x480
			// that is 307200 + 2 * 76800 = 460800 bytes. The buffer is only reallocated when that
			// size changes.
			if (frame == null || frame.length != w * h * 3 / 2)
				frame = new byte[w * h * 3 / 2];
			// yuv must hold at least that many bytes; the copy lets the caller reuse its array at
			// once.
			System.arraycopy(yuv, 0, frame, 0, frame.length);
			width = w;
			height = h;
		}
		view.requestRender();
	}

	private static int shader(int type, String src) {
		int s = GLES20.glCreateShader(type);
		GLES20.glShaderSource(s, src);
		GLES20.glCompileShader(s);
		return s;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
		GLES20.glLinkProgram(program);
		GLES20.glGenTextures(3, tex, 0);
		for (int t : tex) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		GLES20.glViewport(0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(program);
		synchronized (this) {
			// Until the first frame arrives, only the cleared view is shown.
			if (frame == null)
				return;
			// Plane rows can have any width, so the unpack alignment must be 1 byte instead of the
			// default 4.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			// Plane starts: U follows the w*h luma bytes and V follows a quarter of that later;
			// for 640x480 they are 0, 307200 and 384000.
			int[] offset = { 0, width * height, width * height * 5 / 4 };
			String[] name = { "y", "u", "v" };
			for (int i = 0; i < 3; i++) {
				// Chroma planes are half width and half height, with odd sizes rounded down.
				int w = i == 0 ? width : width / 2, h = i == 0 ? height : height / 2;
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[i]);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
						GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset[i], w * h).slice());
				GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name[i]), i);
			}
		}
		int pos = GLES20.glGetAttribLocation(program, "pos"), uvs = GLES20.glGetAttribLocation(program, "uv");
		GLES20.glEnableVertexAttribArray(pos);
		GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glEnableVertexAttribArray(uvs);
		GLES20.glVertexAttribPointer(uvs, 2, GLES20.GL_FLOAT, false, 0, uv);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
