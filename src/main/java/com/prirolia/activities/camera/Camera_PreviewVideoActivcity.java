/*
 * Plays back a recorded video file on a GLSurfaceView, with a progress bar and auto-hiding control
 * bars. When the screen opens, a background thread reads the file's header type and the trailer at
 * its end to get the total frame count and duration, and mHandler then shows the total time. The
 * start buttons launch a PlayThread that reads frame records one after another, decodes type-1
 * H.264 frames through NativeCaller and hands them to MyRender. Meanwhile myProRunnable maps the
 * current frame index to elapsed time every 300 ms. The flags isPlaying, flag and isStart are
 * shared between the UI thread and the play thread: pausing makes the thread wait() on the
 * activity's monitor, and wakePlayThread() releases it.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.util.MyRender;
import com.prirolia.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import vstc2.nativecaller.NativeCaller;

/**
 * 回看视频
 */
public class Camera_PreviewVideoActivcity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, View.OnTouchListener {
	Context context = this;

	GLSurfaceView glSufaceView;
	LinearLayout layout_buttom;
	RelativeLayout layout_top;
	TextView txt_currenttime;
	ProgressBar progressBar;
	TextView txt_sumtime;
	ImageView img_retrun;
	TextView txt_title;
	RelativeLayout layout_black;

	/** 控制栏是否显示 */
	boolean isShowing = false;
	/** 是否需要重新开始播放 */
	boolean isStart = true;
	/** 是否已经预览界面 */
	boolean isView = false;
	/** 是否在正常播放状态 */
	boolean isPlaying = false;
	/** 控制播放线程和进度刷新是否继续 */
	boolean flag = true;
	/**
	 * Written only by the play thread: true while it is blocked in wait() during a pause.
	 */
	boolean isPause = false;

	MyRender myRender;
	private PlayThread playThread;

	int old_years, old_months, old_days, old_hours, old_mins, old_secs;
	/** 所有的帧数 */
	int sumFrame;
	/** 当前帧数 */
	int middleFrame;
	int sumTime;
	/** 记录帧的个数 */
	int frameCout = 0;
	/** 视频总时长 */
	int videoSumTime;
	/** 当前视频播放的时间 */
	int progress = 0;

	Button btn_start;
	ImageView img_start;

	/** 视频路径，名称 */
	String str_path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview_video);
		// The "path" extra must be present, because calling toString() on a missing extra throws
		// NullPointerException here.
		str_path = getIntent().getStringExtra("path").toString();
		Utils.setHideStatusBar(this);
		findView();
		initData();
		firstPicture();
		// Hides both control bars 3 s after the screen opens.
		mHandler.sendEmptyMessageDelayed(1, 3000);

	}

	public void findView() {
		glSufaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview);
		layout_buttom = (LinearLayout) findViewById(R.id.layout_buttom);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txt_currenttime = (TextView) findViewById(R.id.txt_currenttime);
		txt_sumtime = (TextView) findViewById(R.id.txt_sumtime);
		txt_title = (TextView) findViewById(R.id.txt_title);
		img_retrun = (ImageView) findViewById(R.id.img_retrun);
		layout_black = (RelativeLayout) findViewById(R.id.layout_black);

		btn_start = (Button) findViewById(R.id.btn_start);
		img_start = (ImageView) findViewById(R.id.img_start);

		// Only the GL surface gets a touch listener, so onTouch toggles the bars only for taps on
		// the video area.
		glSufaceView.setOnTouchListener(this);
		btn_start.setOnClickListener(this);
		img_start.setOnClickListener(this);
		img_retrun.setOnClickListener(this);
	}

	public void initData() {

		txt_title.setText(getContent(str_path));

		// PlayThread later pushes decoded YUV frames into this renderer through writeSample().
		myRender = new MyRender(glSufaceView);
		glSufaceView.setRenderer(myRender);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				isShowing = false;
				if (layout_buttom.getVisibility() == View.VISIBLE) {
					layout_buttom.setVisibility(View.GONE);
				}
				if (layout_top.getVisibility() == View.VISIBLE) {
					layout_top.setVisibility(View.GONE);
				}
				break;
			case 2:
				// The maximum is in milliseconds, matching the time * 1000 that myProRunnable
				// writes, while the label shows whole seconds.
				progressBar.setMax(videoSumTime);
				txt_sumtime.setText(getTime(videoSumTime / 1000));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Wakes a play thread that is parked in wait(). To take the monitor, the caller must wait
	 * until the thread leaves its synchronized block for the current record.
	 */
	private void wakePlayThread() {
		synchronized (this) {
			notifyAll();
		}
	}

	/**
	 * 读取视频文件尾部的总帧数和总时长
	 */
	private void firstPicture() {
		if (null == str_path)
			return;
		new Thread() {

			@Override
			public void run() {
				File rdfile = new File(str_path);

				FileInputStream fis = null;
				try {
					fis = new FileInputStream(rdfile);
					// Nothing has been read yet, so the available byte count is taken as the file
					// length.
					int size = fis.available();
					byte[] type = new byte[4];
					fis.read(type);
					int fType = byteToInt(type);
					Log.d("tag", "fType:" + String.valueOf(fType));
					switch (fType) {
					case 1:
						// The four type bytes are already consumed. For example, with size 1000
						// the two skips move from 4 to 988 and then to 992, so the two reads cover
						// bytes 992 to 999, the last 8 bytes of the file.
						int skipSize=size-16;
						
						fis.skip(skipSize);
						fis.skip(4);
						
						byte[] allframesbyte=new byte[4];
						fis.read(allframesbyte);
						int frames=byteToInt(allframesbyte);
						sumFrame=frames;
						
						byte[] durationBytes=new byte[4];
						fis.read(durationBytes);
						videoSumTime=byteToInt(durationBytes);
						mHandler.sendEmptyMessage(2);
						isView = true;
						break;
					case 2:

						// Type 2 starts with an embedded JPEG record, which is read and then
						// skipped past.
						isView = false;
						byte[] sizebyte = new byte[4];
						byte[] timebyte = new byte[4];
						fis.read(sizebyte);
						fis.read(timebyte);
						int sumLength = byteToInt(sizebyte);
						// The timestamp is read only to advance the stream position.
						byteToInt(timebyte);
						byte[] bytjpg = new byte[sumLength];
						fis.read(bytjpg);
						// The position is 12 + sumLength at this point, so skipping size -
						// sumLength - 20 lands 8 bytes before the end, on the same trailer layout
						// as type 1.
						int skip=size-(sumLength+16+4);
						fis.skip(skip);
						
						byte[] sumframebyte=new byte[4];
						fis.read(sumframebyte);
						int sumframes=byteToInt(sumframebyte);
						sumFrame=sumframes;
						
						byte[] alltimebyte=new byte[4];
						fis.read(alltimebyte);
						int alltime=byteToInt(alltimebyte);
						videoSumTime=alltime;
						mHandler.sendEmptyMessage(2);
			
						break;

					default:
						break;
					}
				} catch (Exception e) {
					// On any failure, sumFrame stays 0, and myProRunnable keeps polling without
					// moving the bar.
					Log.d("tag"," " + e.getMessage());
					
				}finally{
					if(fis!=null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
				}

				

			};

		}.start();

	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.glsurfaceview:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (isShowing) {
					isShowing = false;
					layout_top.setVisibility(View.GONE);
					layout_buttom.setVisibility(View.GONE);
				} else {
					isShowing = true;
					layout_top.setVisibility(View.VISIBLE);
					layout_buttom.setVisibility(View.VISIBLE);
					// Schedules the auto-hide. Earlier pending hide messages are not removed, so
					// one of them may hide the bars sooner than 3 s.
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}

				break;

			default:
				break;
			}
			return true;

		default:
			break;
		}

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		if (isShowing) {
			isShowing = false;
			layout_buttom.setVisibility(View.GONE);
			layout_top.setVisibility(View.GONE);
		} else {
			isShowing = true;
			layout_buttom.setVisibility(View.VISIBLE);
			layout_top.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_retrun:
			// Clears flag and wakes the thread so a paused play thread can leave its loop before
			// the activity closes.
			isPlaying = false;
			flag = false;
			wakePlayThread();
			onBackPressed();
			break;
		case R.id.img_start:
			if (isPlaying) {
				img_start.setImageResource(R.drawable.ic_player_player_btn);
				isPlaying = false;
			} else {
				img_start.setImageResource(R.drawable.ic_stop_btn);
				// isStart is true before the first playback and after playback reaches its end, so
				// a new thread reads the file from the start. Otherwise the paused thread is
				// resumed.
				if (isStart) {
					startVideo();
				} else {
					isPlaying = true;
					wakePlayThread();
				}
			}
			break;
		case R.id.btn_start:
			// Removes the black overlay that covers the video before the first playback.
			layout_black.setVisibility(View.GONE);
			startVideo();
			img_start.setImageResource(R.drawable.ic_stop_btn);
			break;
		default:
			break;
		}

	}

	/**
	 * Reads the file sequentially on its own thread. Each record is either decoded and rendered,
	 * or the thread parks in wait() while isPlaying is false.
	 */
	private class PlayThread extends Thread {
		@Override
		public void run() {
			if (str_path == null)
				return;
			File rdfile = new File(str_path);

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(rdfile);
				byte[] type = new byte[4];

				fis.read(type);
				int fType = byteToInt(type);
				// The counters restart for every new thread, so middleFrame counts from 1 on each
				// playback.
				frameCout = 0;
				sumTime = 0;
				int i = 0;
				flag = true;
				
				// Starts the progress loop at once; it reschedules itself every 300 ms while flag
				// stays true.
				mProgressHandler.postDelayed(myProRunnable,
						0);
				while (fis.available() != 0 && flag) {
					// The monitor is held for a whole record, including the 120 ms sleep, so pause
					// and resume take effect only between records.
					synchronized (Camera_PreviewVideoActivcity.this) {
						if (isPlaying) {
							frameCout++;
							switch (fType) {
							case 1:
								byte[] sizebyte = new byte[4];
								byte[] typebyte = new byte[4];
								byte[] timebyte = new byte[4];
								fis.read(sizebyte);
								fis.read(typebyte);
								fis.read(timebyte);
								int sumLength = byteToInt(sizebyte);
								i++;
								middleFrame = i;
								if(sumLength==i-1){
									flag = false;
									// Setting isStart makes the next press of the play button
									// create a fresh thread from the start of the file.
									isStart = true;
									isPlaying = false;
									mProgressHandler.sendEmptyMessage(2);
									return;
								}
								byte[] h264byte = new byte[sumLength];
								fis.read(h264byte);
								// Sized for a 1280x720 YUV 4:2:0 frame at 1.5 bytes per pixel,
								// which is 1,382,400 bytes.
								byte[] yuvbuff = new byte[1280 * 720
										* 3 / 2];
								int[] wAndh = new int[2];
								int result = NativeCaller.DecodeH264Frame(
										h264byte, 1, yuvbuff, sumLength,
										wAndh);
								if (result > 0) {
									int width = wAndh[0];
									int height = wAndh[1];
									myRender.writeSample(yuvbuff, width,
											height);
									// Sleeping 120 ms per rendered frame gives about 8 frames per
									// second. A frame whose decode returns 0 or less is neither
									// rendered nor delayed.
									Thread.sleep(120);
								}
								break;
							case 2:

								byte[] dSizeByte = new byte[4];
								fis.read(dSizeByte);
								int dSize = byteToInt(dSizeByte);
								if (dSize == 0) {
									flag = false;
									isStart = true;
									isPlaying = false;
									mProgressHandler.sendEmptyMessage(2);
									return;
								} else {
									i++;
								
									middleFrame = i;
									// With sumFrame = 100, the stop happens when i reaches 101,
									// after the 100th record has been counted.
									if(sumFrame==i-1){
										flag = false;
										isStart = true;
										isPlaying = false;
										mProgressHandler.sendEmptyMessage(2);
										return;
									}

									byte[] dTimeByte = new byte[4];
									fis.read(dTimeByte);
									byte[] data = new byte[dSize];
									fis.read(data);
									Thread.sleep(120);
								}
								break;

							default:
								break;
							}
						} else {
							isPause = true;
							// Blocks until wakePlayThread() calls notifyAll(). The progress runnable is
							// re-posted afterwards because it stops rescheduling itself once flag
							// is cleared.
							wait();
							isPause = false;
							mProgressHandler.postDelayed(myProRunnable,
									0);
						}

					}

				}

			} catch (Exception ex) {
				// An interrupt from startVideo() during sleep() or wait() ends up here as
				// InterruptedException and ends this thread.
				Log.d("tag",  ex.getMessage() + "");
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onBackPressed() {

		// Stops the play thread the same way the return icon does, so it does not keep reading
		// after the activity finishes.
		isPlaying = false;
		flag = false;
		wakePlayThread();
		super.onBackPressed();
		finish();
	}

	/**
	 * 字节数转化成int（小端序）
	 */
	public static int byteToInt(byte[] res) {
		// Little-endian: for example, the bytes {0x10, 0x27, 0x00, 0x00} give 0x2710, which is
		// 10000.
		int targets = (res[0] & 0xff)
				| ((res[1] << 8) & 0xff00) // | 表示按位或
				| ((res[2] << 16) & 0xff0000) | ((res[3] << 24) & 0xff000000);
		return targets;
	}

	private String getTime(int time) {
		String str_hour, str_min, str_secs;
		int secs, min, hour;
		// The input is in seconds. For example, 125 gives secs 5, min 2 and hour 0, so the result
		// is "00:02:05".
		secs = time % 60;
		min = time / 60;
		hour = min / 60;
		if (secs < 10) {
			str_secs = "0" + secs;
		} else {
			str_secs = String.valueOf(secs);
		}
		if (min < 10) {
			str_min = "0" + min;
		} else {
			str_min = String.valueOf(min);
		}
		if (hour < 10) {
			str_hour = "0" + hour;
		} else {
			str_hour = String.valueOf(hour);
		}
		return str_hour + ":" + str_min + ":" + str_secs;
	}

	private String getContent(String str_path) {
		// Removes the app's video folder prefix, leaving the file name.
		String str_name = str_path.replace(Environment
				.getExternalStorageDirectory().toString()
				+ "/"
				+ GlobalData.path_name + "/video/", "");

		// Throws StringIndexOutOfBoundsException if fewer than 19 characters remain after the
		// prefix is removed.
		String str_date = str_name.substring(0, 19);

		return str_date;
	}

	private Handler mProgressHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				progressBar.setProgress(progress);
				txt_currenttime.setText(getTime(progress));
				break;
			case 2:
				// Runs 1 s after playback ends: it writes the value held in progress and switches
				// the icon back to "play".
				new Handler(getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						progressBar.setProgress(progress);
						txt_currenttime.setText(getTime(progress));
						img_start.setImageResource(R.drawable.ic_player_player_btn);
					}
				}, 1000);

				break;
			default:
				break;
			}
		}
	};
	
	
	private Runnable myProRunnable = new Runnable() {
		public void run() {
			// Stops rescheduling once playback ends or is stopped. The play thread re-posts this
			// runnable after each resume.
			if (!flag)
				return;

			// Waits until firstPicture() has filled in the totals, which also avoids dividing by
			// zero.
			if (sumFrame == 0) {
				mProgressHandler.postDelayed(myProRunnable, 300);
				
			} else {
				// For example, middleFrame 50, videoSumTime 20000 ms and sumFrame 100 give 50 *
				// 20000 / 1000 / 100 = 10 s, so the bar is set to 10000 and the label to
				// "00:00:10".
				int time = middleFrame * videoSumTime / 1000 / sumFrame;
				progressBar.setProgress(time * 1000);
				txt_currenttime.setText(getTime(time));
				mProgressHandler.postDelayed(myProRunnable, 300);
			}

		}
	};


	private void startVideo() {
		// Interrupting the old thread makes its sleep() or wait() throw, which ends its loop
		// before the replacement starts.
		if (playThread != null) {
			playThread.interrupt();
			playThread = null;
		}
		isStart = false;
		// isPlaying is set before the thread starts, so its first pass decodes instead of waiting.
		isPlaying = true;
		progress = 0;
		progressBar.setProgress(progress);
		txt_currenttime.setText(getTime(progress));
		playThread = new PlayThread();
		playThread.start();
	}
}
