/*
 * Drives the camera screens from a running live view, with the camera and firmware servers the
 * test code starts. Before each test, openLiveView logs in, waits for the camera to reach the
 * device list, starts the live view and waits for the stream; closeLiveView destroys it
 * afterwards. Each later screen is reached through next, which follows the intent the current
 * screen just started, so the extras travel as the app sends them. The first test goes from
 * snapshot and recording through the album to share, delete and playback. The second covers the TF
 * card list, the settings round trip and a firmware upgrade.
 */
package com.prirolia.activities.camera;

import static com.prirolia.testsupport.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.differentprogect.conf.ProjectConf;
import com.prirolia.differentprogect.conf.ProjectConfEnum;
import com.prirolia.global.GlobalData;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.object.device.CameraDevice;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.firmware.FirmwareServer;
import vstc2.nativecaller.NativeCaller;

/** The camera screens, from the live view the device list opens, against the camera SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

	private ActivityController<Camera_VideoActivity> controller;
	private Camera_VideoActivity live;
	private CameraDevice camera;

	@Before
	public void openLiveView() throws Exception {
		ProjectConf.getInstance().setProgectConf(ProjectConfEnum.BRASAVIK);
		login(Robolectric.buildActivity(ParActivity.class).setup().get(), PASSWORD);
		// Polls the shared device list until a device of type 255 appears, because the cast on the
		// next line needs that device to be there.
		waitFor(() -> GlobalData.getInfos().stream().anyMatch(d -> d.type == 255));
		camera = (CameraDevice) device(255);
		controller = Robolectric.buildActivity(Camera_VideoActivity.class,
				new Intent().putExtra("device_id", camera.id).putExtra("name", camera.name)).setup();
		live = controller.get();
		// The live view counts as ready once its progress spinner is hidden.
		waitFor(() -> live.findViewById(R.id.progressBar1).getVisibility() == android.view.View.GONE);
		Thread.sleep(300); // a few frames
	}

	@After
	public void closeLiveView() {
		controller.destroy(); // stops the stream
	}

	/**
	 * Reads the intent the screen started last, checks that it targets the expected class, and
	 * builds that screen from the same intent. The cast holds because the class name was just
	 * compared.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return (T) Robolectric.buildActivity(screen, i).setup().get();
	}

	@Test
	public void snapshotAndRecordingReachTheAlbumWhereTheyOpenShareDeleteAndPlay() throws Exception {
		live.findViewById(R.id.img_take).performClick();
		assertEquals(live.getString(R.string.ptz_takepic_ok), ShadowToast.getTextOfLatestToast());
		live.findViewById(R.id.img_video).performClick();
		// Recording lasts 1.5 s, so the clip is long enough for the player at the end of this test
		// to reach 00:00:01.
		Thread.sleep(1500);
		live.findViewById(R.id.img_video).performClick();
		assertEquals(live.getString(R.string.ptz_takevideo_end), ShadowToast.getTextOfLatestToast());

		live.findViewById(R.id.img_pic).performClick();
		Camera_AlbumActivity album = next(live, Camera_AlbumActivity.class);
		GridView grid = album.findViewById(R.id.gridView);
		// One snapshot and one recording make two album items.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		// The test does not rely on the grid's order, so it finds the image first. If item 0 has
		// type "image", p is 0 and the video is 1; otherwise p is 1 and the video is 0.
		int p = "image".equals(((Camera_AlbumActivity.AlbumBean) grid.getAdapter().getItem(0)).getType()) ? 0 : 1;
		Camera_AlbumActivity.AlbumBean picture = (Camera_AlbumActivity.AlbumBean) grid.getAdapter().getItem(p);
		Camera_AlbumActivity.AlbumBean video = (Camera_AlbumActivity.AlbumBean) grid.getAdapter().getItem(1 - p);
		assertEquals(camera.sn, picture.getUid());
		assertEquals(camera.sn, video.getUid());
		grid.getAdapter().getView(p, null, grid).performClick();

		Camera_PreviewPicturesActivcity pic = next(album, Camera_PreviewPicturesActivcity.class);
		assertEquals(picture.getTime(), ((TextView) pic.findViewById(R.id.tv_name)).getText().toString());
		assertNotNull(((ImageView) pic.findViewById(R.id.img)).getDrawable());
		pic.findViewById(R.id.txt_shape).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog's buttons are found through its window's decor view.
		share.getWindow().getDecorView().findViewById(R.id.shareQQ).performClick();
		// Only the end of the toast is checked, since the text before the share-success string is
		// not fixed here.
		assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(pic.getString(R.string.share_success)));
		pic.findViewById(R.id.txt_del).performClick();
		// Confirms the delete in the dialog that txt_del opened, which removes the file and
		// finishes the preview.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_enter).performClick();
		assertFalse(new File(picture.getPath()).exists());
		assertTrue(pic.isFinishing());

		// The album grid still holds the video at 1 - p. A null convertView makes the adapter
		// build a new row to click.
		grid.getAdapter().getView(1 - p, null, grid).performClick();
		Camera_PreviewVideoActivcity player = next(album, Camera_PreviewVideoActivcity.class);
		assertEquals(video.getTime(), ((TextView) player.findViewById(R.id.txt_title)).getText().toString());
		player.findViewById(R.id.btn_start).performClick();
		TextView now = player.findViewById(R.id.txt_currenttime);
		// Each poll advances the main looper by 300 ms so the player's scheduled progress updates
		// run. Polling stops once the shown time reaches one second.
		waitFor(() -> { // the progress is redrawn every 300 ms of the looper's clock
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return "00:00:01".equals(now.getText().toString());
		});
	}

	@Test
	public void tfListSettingsAndFirmwareFromTheLiveView() throws Exception {
		live.findViewById(R.id.lin_SD).performClick();
		Camera_TFActivity tf = next(live, Camera_TFActivity.class);
		ListView files = tf.findViewById(R.id.listview);
		waitFor(() -> files.getAdapter().getCount() == 2);
		assertEquals("20261201130000_0.h264",
				((TextView) files.getAdapter().getView(1, null, files).findViewById(R.id.txt)).getText().toString());

		live.findViewById(R.id.btn_setting).performClick();
		// Settings is opened for a result, so its intent is read from the started-for-result
		// queue. It is handed back at receiveResult below, so the live view applies what settings
		// returns.
		Intent toSettings = shadowOf(live).getNextStartedActivityForResult().intent;
		Camera_SettingAcrivity settings = Robolectric.buildActivity(Camera_SettingAcrivity.class, toSettings).setup().get();
		SeekBar brightness = settings.findViewById(R.id.seek_brightness);
		assertEquals(128, brightness.getProgress());
		brightness.setProgress(200);
		// setProgress alone does not end a drag, so the test calls the bar's stop-tracking
		// callback as a lifted finger would.
		shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
		View ir = settings.findViewById(R.id.swbtn_ir);
		// Clears the flag first, so the check after the click sees only the redraw the click
		// caused.
		shadowOf(ir).clearWasInvalidated();
		ir.performClick();
		assertTrue(shadowOf(ir).wasInvalidated()); // redrawn in its new state
		settings.findViewById(R.id.img_return).performClick();
		shadowOf(live).receiveResult(toSettings, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
		// The camera SDK's per-serial record shows what actually reached the camera: brightness
		// 200 and IR switched on.
		NativeCaller.Camera held = NativeCaller.cameras().get(camera.sn);
		assertEquals(200, held.brightness);
		assertEquals(1, held.ir);

		try (FirmwareServer server = new FirmwareServer(808, "48.53.64.9")) {
			live.findViewById(R.id.layout_upgrade).performClick();
			Camera_FirmwareUpdateActivity fw = next(live, Camera_FirmwareUpdateActivity.class);
			TextView newest = fw.findViewById(R.id.tv_newest);
			waitFor(() -> "48.53.64.9".equals(newest.getText().toString()));
			assertEquals("48.53.64.1", ((TextView) fw.findViewById(R.id.tv_current)).getText().toString());
			fw.findViewById(R.id.btn_update).performClick();
			// Runs the posted main-thread work so the confirmation dialog exists.
			ShadowLooper.idleMainLooper();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Lets the confirm's work run, so the camera record holds the download URL on that
			// port for that version.
			ShadowLooper.idleMainLooper();
			assertEquals("127.0.0.1:808/firmware/48.53.64.9.bin", held.upgrading);
		}
	}
}
