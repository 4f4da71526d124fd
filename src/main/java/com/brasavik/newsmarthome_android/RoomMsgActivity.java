/*
 * Shows one room's name and picture from the global room maps and lets the user rename it, replace
 * its picture, save, or delete it. onCreate runs findView and then initData, which needs the
 * "roomId" extra to name a key in GlobalData.roomHashMap. A picture taken with the camera or
 * picked and cropped from the gallery is written to tempFile through imageUri, then decoded in
 * onActivityResult. Saving with an unchanged name only copies tempFile into tempFile2; a new name
 * or a delete is sent as CMD68_EditGroup, and receiveCMD69 finishes the job on the server's reply.
 * Worker threads report to newHandler, which shows a toast and returns to MainActivity.
 */
package com.brasavik.newsmarthome_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.entity.Room;
import com.brasavik.global.GlobalData;
import com.brasavik.network.PublicCmdHelper;
import com.brasavik.popwindow.SelectPicPopupWindow;
import com.brasavik.smart.R;
import com.brasavik.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.object.GroupInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 房间信息
 */
public class RoomMsgActivity extends ParActivity implements OnClickListener{
	Context context = this;
	private ImageView img_return,iv_room,iv_room_arrow;
	private Bitmap bitmap;
	private TextView tv_save,tv_roomName;
	private Button btn_delete_room;
	private LinearLayout modify_roomName,modify_roomPic;
	private SelectPicPopupWindow menuWindow;
	private LinkedHashMap<String, Room> roomHashMap = null;
	private HashMap<String, GroupInfo> roomInfoMap;	//key是groupId value是GroupInfo对象
	private static final int TAKE_PHOTO = 1;
	private static final int SELECT_PHOTO = 2;
	private static final int CROP_BIG_PICTURE = 3;
	/**
	 * Natural size of iv_room, measured in findView; it is the target size for shrinkage and the
	 * crop output size.
	 */
	private int width, height;
	/**
	 * tempFile holds the camera or crop output, and tempFile2 under the photo subfolder receives a
	 * copy of it; both are named after roomId, so each room has one fixed file that every new
	 * picture overwrites.
	 */
	private File tempFile,tempFile2;
	/**
	 * Stays null until takePhoto or photoSelect runs with storage mounted, or a "modify" reply
	 * sets it; dealWithResult and receiveCMD69 branch on that null.
	 */
	private Uri imageUri;
	private Dialog timerDialog;
	private String roomId,roomName;
	private Room room;
	
	private void findView(){
		img_return = (ImageView)findViewById(R.id.img_return);
		iv_room = (ImageView)findViewById(R.id.iv_room);
		tv_save = (TextView)findViewById(R.id.tv_save);
		tv_roomName = (TextView)findViewById(R.id.tv_roomName);
		btn_delete_room = (Button)findViewById(R.id.btn_delete_room);
		modify_roomName = (LinearLayout)findViewById(R.id.modify_room_name);
		modify_roomPic = (LinearLayout)findViewById(R.id.modify_room_pic);
		iv_room_arrow = (ImageView)findViewById(R.id.iv_room_arrow);
		// UNSPECIFIED specs let the image view report its own size here in onCreate, before any
		// layout pass has set its bounds.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		iv_room.measure(w, h);
		width = iv_room.getMeasuredWidth();
		height = iv_room.getMeasuredHeight();
		img_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_room.setOnClickListener(this);
		modify_roomName.setOnClickListener(this);
		modify_roomPic.setOnClickListener(this);
		iv_room_arrow.setOnClickListener(this);
		btn_delete_room.setOnClickListener(this);
	}
	
	/****************************友盟统计***************************************/
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking for this screen is opened here and closed in onPause, so the two calls
		// must stay paired.
		MobclickAgent.onPageStart("房间信息");
		MobclickAgent.onResume(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("房间信息");
		MobclickAgent.onPause(context);
	}
	
	/****************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_msg);
		findView();
		initData();
	}

	private void initData(){
		Intent intent = getIntent();
		roomHashMap = GlobalData.roomHashMap;
		roomInfoMap = GlobalData.roomInfoMap;
		// An empty room map is treated as lost global state, and the user is sent back to login.
		// This screen is then finished as well.
		if (roomHashMap.size() == 0) {
			// The toast is shown first, then MainActivity is finished if it is still referenced,
			// so login starts on a cleared stack.
			Util.showToast(context, context.getResources().getString(R.string.insufficient_memory));
			if (MainActivity.mainActivity != null)
				MainActivity.mainActivity.finish();
			startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}else {
			roomId = intent.getStringExtra("roomId");
			// room is read here without a null check, so the extra must match a key of the room
			// map.
			room = roomHashMap.get(roomId);	
			roomName = room.getRoomName();
			tv_roomName.setText(roomName);
			bitmap = GlobalData.roomHashMap.get(roomId).getRoomBitmap();
			// Rooms without a stored bitmap fall back to the bitmap of their drawable resource;
			// both cases are scaled to the measured view size.
			if (bitmap != null) {
				iv_room.setImageBitmap(shrinkage(bitmap));
			}else {
				BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(GlobalData.roomHashMap.get(roomId).getResId());
				bitmap = bd.getBitmap();
				iv_room.setImageBitmap(shrinkage(bitmap));
			}
			tempFile = new File(Environment.getExternalStorageDirectory()+ "/BrasaVik", roomId+".jpeg");
			tempFile2 = new File(Environment.getExternalStorageDirectory()+ "/BrasaVik/photo", roomId+".jpeg");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			this.onBackPressed();
			break;
		case R.id.tv_save:
			// roomName is the edited name, set in onActivityResult, while room still holds the
			// stored one; if they are equal only the picture is saved.
			if (room.getRoomName().equals(roomName)) {//如果没有修改房间名称
				room.setRoomBitmap(bitmap);
				GlobalData.roomBitMap.put(roomId, bitmap);
				// The file copy runs off the main thread and message 2 is sent only if it
				// succeeds; if tempFile was never written the copy throws, the error is printed,
				// and the screen stays open.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							saveImageAsOtherDir(tempFile,tempFile2);
							newHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else {
				//房间名不相同，需要向服务器端发数据包
				List<GroupInfo> groupList = new ArrayList<>();
				// The room's existing sortidx is sent back unchanged so only the name differs; the
				// server's reply is handled in receiveCMD69.
				groupList.add(new GroupInfo(roomId, roomName, roomInfoMap.get(roomId).sortidx));
				PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("modify", groupList));
			}
			break;
		case R.id.modify_room_name:
			// The request code is 0, but the answer is recognised by result code 11 in
			// onActivityResult, not by this code.
			startActivityForResult(new Intent(this, Modify_NameActivity.class).putExtra("roomName", roomName), 0);
			break;
		case R.id.modify_room_pic:
			// The picture row, the image and its arrow all open the same camera-or-gallery popup,
			// whose choices go to itemsOnClick.
			menuWindow = new SelectPicPopupWindow(this, choosePicOrCon,itemsOnClick);
			
			menuWindow.showAtLocation(this.findViewById(R.id.room_msg),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_room:
			menuWindow = new SelectPicPopupWindow(this, choosePicOrCon, itemsOnClick);
			menuWindow.showAtLocation(this.findViewById(R.id.room_msg),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_room_arrow:
			menuWindow = new SelectPicPopupWindow(this, choosePicOrCon,itemsOnClick);
			
			menuWindow.showAtLocation(this.findViewById(R.id.room_msg),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.btn_delete_room:
			// Deleting is refused while GlobalData.rooms has fewer than three entries; with two
			// rooms, for example, only the toast appears.
			if (GlobalData.rooms.size() < 3) {
				Util.showToast(context, context.getResources().getString(R.string.room_cannot_be_deleted));
			}else {
				System.out.println(GlobalData.rooms.size());
				timerDialog = new Dialog(context, R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
				TextView tv_prompt = (TextView) timerDialog.findViewById(R.id.tv_prompt);
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				tv_prompt.setText(context.getResources().getString(R.string.is_del_room));
				timer_delete_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						timerDialog.dismiss();
					}
				});
				timer_delete_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// A delete request goes to the server only for a room without devices; the
						// local database row is removed later, when the "delete" reply arrives.
						if (room.getDeviceList().isEmpty()) {
							List<GroupInfo> groupList = new ArrayList<>();
							groupList.add(new GroupInfo(room.getId(), room.getRoomName(), 0));
							PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("delete", groupList));
						}else {
							Util.showToast(context, context.getResources().getString(R.string.if_del_room_please_del_dev));
						}
						timerDialog.dismiss();
					}
				});
				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity is built, so it runs on the main thread and worker threads can
	 * show toasts and start activities through it; what 0 follows a delete and what 2 follows a
	 * save.
	 */
	Handler newHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Util.showToast(context, context.getResources().getString(R.string.del_success));
				startActivity(new Intent(RoomMsgActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case 2:
				Util.showToast(context, context.getResources().getString(R.string.save_success));
				startActivity(new Intent(RoomMsgActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void receiveCMD69(Message msg) {
		// Handles the server's edit-group reply, branching on its act field; the "delete" branch
		// removes the room from the database on a worker thread before reporting.
		if (((CMD69_ServerEditGroyp)msg.obj).act.equals("delete")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					dbHelper.deleteRoom(room);
					newHandler.sendEmptyMessage(0);
				}
			}).start();
		}else if (((CMD69_ServerEditGroyp)msg.obj).act.equals("modify")) {
			// On a "modify" reply the picture is reloaded from tempFile whenever storage is
			// mounted. If that file is missing or cannot be decoded, the current bitmap is kept.
			room.setRoomName(roomName);
			if ("mounted".equals(Environment.getExternalStorageState())) {
				if (!tempFile2.exists()) {
					File vDirPath = tempFile2.getParentFile();
					vDirPath.mkdirs();
				}
				imageUri = Uri.fromFile(tempFile);
			}
			if (imageUri != null) {
				Bitmap decoded = decodeUriAsBitmap(imageUri);
				if (decoded != null) {
					bitmap = decoded;
				}
			}else {
				// The default living-room drawable is used only when imageUri is still null, which
				// here means storage is not mounted and no picture was chosen before.
				BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(R.drawable.img_room_living);
				bitmap = bd.getBitmap();
			}
			GlobalData.roomBitMap.put(roomId, bitmap);  //修改图片
			room.setRoomBitmap(bitmap);
			// The copy runs on the calling thread before the worker starts, so the database save
			// below always comes after it; a failed copy is printed and the save still goes ahead.
			try {
				saveImageAsOtherDir(tempFile,tempFile2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The helper is closed right after the save, and message 2 then shows success
					// and returns to MainActivity.
					dbHelper.saveRoom(room,sPreferenceUtil.getPhone() + "%20000");
					dbHelper.close();
					newHandler.sendEmptyMessage(2);
				}
			}).start();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Result code 11 comes back with a "roomName" extra; only the field and the label change,
        // and nothing is sent until the user saves.
        if (resultCode == 11) {
        	roomName =data.getExtras().getString("roomName");
			tv_roomName.setText(roomName);
		}else {
			if(resultCode == Activity.RESULT_OK){
				switch (requestCode) {  
				// The camera wrote the full photo into imageUri, which is then cropped in place to
				// width by height; the crop comes back as CROP_BIG_PICTURE.
				case TAKE_PHOTO:   
					cropImageUri(imageUri, width, height, CROP_BIG_PICTURE);
					break;  
				// The gallery picker was asked to crop already, so its result is decoded directly.
				case SELECT_PHOTO:   
					dealWithResult();
					break;  
				case CROP_BIG_PICTURE:  
					dealWithResult();
				default: 
					break;  
				}  
			}
		}
    }  
    
    /**
     * Shows the picture written to imageUri; decodeUriAsBitmap may return null, so a null bitmap
     * can be set on the view.
     */
    private void dealWithResult(){
    	if (imageUri != null) {
			//处理图片  
			bitmap = decodeUriAsBitmap(imageUri);
			iv_room.setImageBitmap(bitmap);
		}else if (GlobalData.roomHashMap.isEmpty()) {
			Util.showToast(context, context.getResources().getString(R.string.insufficient_memory));
			if (MainActivity.mainActivity != null)
				MainActivity.mainActivity.finish();
			startActivity(new Intent(this, LoginBrasaVikActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
    }
    
    //将URI转换为bitmap  
    private Bitmap decodeUriAsBitmap(Uri uri){  
        Bitmap bitmap = null;  
        try {  
            // A missing file gives null through the catch, and decodeStream also returns null for
            // data it cannot decode.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();   
            bitmap = null;  
        }  
        return bitmap;  
    }
    
    /**
     * 缩小图片
     */
    public Bitmap shrinkage(Bitmap sourceBitmap) {
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		// Scales each axis on its own, so the result is about width by height and the aspect ratio
		// is not kept; for a 240x60 source and a 120x120 view the factors are 0.5 and 2.0.
		matrix.postScale((float) ((1.0) * width / sourceBitmap.getWidth()),
				(float) ((1.0) * height / sourceBitmap.getHeight()));
		bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
				sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
		return bitmap;

	}
    
    /**
	 * 拍照
	 * 
	 */
    public void takePhoto(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		// The output file is set only when storage is mounted; otherwise the camera gets no
		// EXTRA_OUTPUT and imageUri keeps whatever value it had.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			DateFormat df = new DateFormat();
			String TimeStampe = df.format("yyyy-MM-dd hh:mm:ss",Calendar.getInstance(Locale.CHINA)) + ".jpeg";  
			tempFile = new File(Environment.getExternalStorageDirectory()+ "/BrasaVik", roomId+".jpeg");
			if (!tempFile.exists()) {
				File vDirPath = tempFile.getParentFile();
				vDirPath.mkdirs();
			}
			// The same uri is later the input and output of cropImageUri, so that crop replaces
			// the camera photo.
			imageUri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
        startActivityForResult(intent, TAKE_PHOTO);
    }
    
    /**
	 * 选择照片
	 * 
	 */
	public void photoSelect(){
		
		if ("mounted".equals(Environment.getExternalStorageState())) {
			DateFormat df = new DateFormat();
			String TimeStampe = df.format("yyyy-mm-dd hh:mm:ss",Calendar.getInstance(Locale.CHINA)) + ".jpeg";  
			tempFile = new File(Environment.getExternalStorageDirectory()+ "/BrasaVik", roomId+".jpeg");
			if (!tempFile.exists()) {
				File vDirPath = tempFile.getParentFile();
				vDirPath.mkdirs();
			}
			System.out.println(tempFile.getAbsolutePath());
			imageUri = Uri.fromFile(tempFile);
		}
		// The crop extras ask the picker to crop to the view's width and height and write the JPEG
		// to imageUri rather than return the data in the result.
		Intent intent = new Intent(Intent.ACTION_PICK,null);  
        intent.setType("image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", width);  
        intent.putExtra("aspectY", height);  
        intent.putExtra("outputX", width);  
        intent.putExtra("outputY", height);  
        intent.putExtra("scale", true);  
        intent.putExtra("return-data", false);  
        intent.putExtra("outputFormat", "JPEG");// 返回格式  
        intent.putExtra("noFaceDetection", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);  
		startActivityForResult(intent,SELECT_PHOTO);  
		
	}
	
	/**
	 * Passed to every SelectPicPopupWindow created in onClick.
	 */
	GlobalData.ChoosePicOrCon choosePicOrCon = GlobalData.ChoosePicOrCon.PIC;
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup is closed before the camera or gallery starts, so it is not left open
			// behind the launched activity.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_camera:
				takePhoto();
				break;
			case R.id.tv_photo:
				photoSelect();
				break;
			default:
				break;
				}
			}
		};
		
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
		// Input and output are the same uri, so the cropped image overwrites the source file; the
		// result comes back under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//输出格式  
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, requestCode);
	}
    
	private void saveImageAsOtherDir(File imageDir,File saveDir) throws Exception {  
		// Parent folders of both files are created if missing; a missing source file still makes
		// FileInputStream throw FileNotFoundException to the caller.
		if (!imageDir.exists()){
			File vDirPath = imageDir.getParentFile();
			vDirPath.mkdirs();
		}
        if (!saveDir.exists()){
			File vDirPath = saveDir.getParentFile();
			vDirPath.mkdirs();
		}
          
        FileInputStream fis;  
        fis = new FileInputStream(imageDir);  
        FileOutputStream fos = new FileOutputStream(saveDir);  

        byte[] b = new byte[1];  
          
        // Copies one byte per read and flushes after each write until read returns -1 at end of
        // file.
        while (fis.read(b) != -1) {  
            fos.write(b);  
            fos.flush();  
        }  
          
        fis.close();  
        fos.close();  
          
    }
}
