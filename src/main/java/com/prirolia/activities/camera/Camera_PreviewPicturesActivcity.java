/*
 * Shows one saved picture with its time as the title and lets the user delete or share it.
 * onCreate reads the path and time from the intent and loads the bitmap from that path. The delete
 * button asks for confirmation, removes the file and closes the screen. The share button opens a
 * chooser whose QQ or WX choice goes to Share, which sends the same file through the UMeng share
 * API, and the result is reported with a toast.
 */
package com.prirolia.activities.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasavik.smart.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.DialogWithShape;
import com.prirolia.util.Tool_SpecifyFile;

@SuppressWarnings("unused")
public class Camera_PreviewPicturesActivcity extends Activity implements View.OnClickListener {

	Context context = this;
	TextView txt_name;
	ImageView img;
	String str_path;
	String str_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_preview_pictures);
		// The "path" and "time" extras must both be present; a null one makes toString throw.
		str_path = getIntent().getStringExtra("path").toString();
		str_name = getIntent().getStringExtra("time").toString();
		img	   		= (ImageView)findViewById(R.id.img);
		txt_name	= (TextView)findViewById(R.id.tv_name);
		ininData();
	}
	
	public void ininData() {
		txt_name.setText(str_name);
		Bitmap btm = Tool_SpecifyFile.getLoacalBitmap(str_path);
		img.setImageBitmap(btm);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Each toast starts with the platform's enum name. The WEIXIN_FAVORITE target gets the
	 * collection message instead of the share message.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(context, platform + context.getResources().getString(R.string.collection_success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, platform + context.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, platform + context.getResources().getString(R.string.share_failure), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, platform + context.getResources().getString(R.string.cancel_share), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.txt_del:
			new DialogWithOkAndCancel(context, 
					context.getResources().getString(R.string.tip),
					context.getResources().getString(R.string.del_pic),
					new DialogWithOkAndCancel.DelListener() {
						public void callbacks() {
							// The activity finishes right after deletion, so no screen keeps
							// showing the removed file.
							Tool_SpecifyFile.deleteFile(str_path);
							finish();
						}
			}).show();
			break;
		case R.id.txt_shape:
			new DialogWithShape(context, new DialogWithShape.ShapeListener() {
				public void callback(String type) {
					// Only "QQ" and "WX" are handled; any other type shares nothing.
					if (type.equals("QQ")) {
						Share(SHARE_MEDIA.QQ);
					}
					if (type.equals("WX")) {
						Share(SHARE_MEDIA.WEIXIN);
					}
				}
			}).show();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void Share(SHARE_MEDIA type) {
		// Loads the bitmap from disk again instead of reusing the one on screen, and attaches a
		// fixed target URL and the result listener.
		new ShareAction(this)
		.setPlatform(type)
		.withMedia(new UMImage(this,Tool_SpecifyFile.getLoacalBitmap(str_path)))
		.withTargetUrl("http://www.smarthome.example/").setListenerList(umShareListener)
		.share();
	}
}
