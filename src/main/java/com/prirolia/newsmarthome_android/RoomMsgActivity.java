/*
 * Shows one room's name and picture, and lets the user rename it, replace the picture from the
 * camera or gallery, or delete it. Changes go to the server and the local database. onCreate binds
 * views in findView, then initData loads the room named by the intent's "roomId" from GlobalData,
 * or sends the user to the login screen when no rooms are loaded. Picture changes pass through
 * startActivityForResult into onActivityResult, which decodes the file behind imageUri. A rename
 * or delete is sent as a CMD68_EditGroup and finished in receiveCMD69 once the server replies.
 * Background threads report back through newHandler, which shows a toast and returns to
 * MainActivity.
 */
package com.prirolia.newsmarthome_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.popwindow.SelectPicPopupWindow;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.util.Util;
import com.prirolia.util.Utils;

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

public class RoomMsgActivity extends ParActivity implements View.OnClickListener{

	/**
	 * Used for toasts, resources and the casts to Activity when measuring screen width.
	 */
	Context context = RoomMsgActivity.this;
	private ImageView img_return,iv_room,iv_room_arrow;
	private TextView tv_roomName,tv_save;
	private Button btn_delete_room;
	private LinearLayout modify_roomName,modify_roomPic;
	/**
	 * roomName holds the name being edited and differs from room.getRoomName() once
	 * Modify_NameActivity returns a new one; the save button uses that difference to tell a rename
	 * from a picture-only change.
	 */
	private String roomName,roomId;
	private Room room;
	private LinkedHashMap<String, Room> roomHashMap = null;
	private HashMap<String, GroupInfo> roomInfoMap;
	private Bitmap bitmap;
	private SelectPicPopupWindow menuWindow;
	
	//使用照相机拍照获取图片
    private static final int TAKE_PHOTO = 1;
    //使用相册中的图片
    private static final int SELECT_PHOTO = 2;
    //裁剪照片
    private static final int CROP_BIG_PICTURE = 3;
	/**
	 * The file the camera, picker or cropper writes into and dealWithResult reads from; it stays
	 * null until storage is found mounted in one of the picture paths.
	 */
	private Uri imageUri;
	/**
	 * tempFile is <external storage>/path_name/<roomId>.jpeg, where new pictures land; tempFile2
	 * has the same name under a "photo" subfolder and receives the copy made on save.
	 */
	private File tempFile2,tempFile;
	/**
	 * Crop size set in findView, kept at a 2:1 ratio.
	 */
	private int width;
	private int height;
	private Dialog timerDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_room_msg);
	

		// findView must run first because initData writes into tv_roomName and iv_room.
		findView();
		initData();
		
	}

	private void findView() {
		
		img_return= (ImageView) findViewById(R.id.img_return);
		iv_room = (ImageView) findViewById(R.id.iv_room);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tv_roomName = (TextView) findViewById(R.id.tv_roomName);
		btn_delete_room = (Button) findViewById(R.id.btn_delete_room);
		modify_roomName = (LinearLayout) findViewById(R.id.modify_room_name);
		modify_roomPic = (LinearLayout) findViewById(R.id.modify_room_pic);
		iv_room_arrow = (ImageView) findViewById(R.id.iv_room_arrow);
		
		 // The room image takes 45% by 22.5% of screen width; on a 1080 px wide screen that is 486
		 // x 243.
		 ViewGroup.LayoutParams params = iv_room.getLayoutParams();
			params.width=(int)(Utils.getScreenWidth((Activity) context)*0.45);
			params.height=(int)(Utils.getScreenWidth((Activity) context)*0.225);
		iv_room.setLayoutParams(params);
		
		// Crop output is twice the displayed size at the same 2:1 ratio; for 1080 px this gives
		// 972 x 486.
		width = (int)(Utils.getScreenWidth((Activity) context)*0.9);
		height = (int)(Utils.getScreenWidth((Activity) context)*0.45);
		
		img_return.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		iv_room.setOnClickListener(this);
		modify_roomName.setOnClickListener(this);
		modify_roomPic.setOnClickListener(this);
		iv_room_arrow.setOnClickListener(this);
		btn_delete_room.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart("房间信息"); // 统计页面
	    MobclickAgent.onResume(context);          // 统计时长
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("房间信息"); 
	    MobclickAgent.onPause(context);
		
	}
	private void initData(){
		Intent intent = getIntent();
		// With no rooms in GlobalData there is nothing to show, so it closes MainActivity,
		// restarts at the login screen and finishes this one; otherwise the room is looked up by
		// the intent's roomId.
		roomHashMap = GlobalData.roomHashMap;
		roomInfoMap = GlobalData.roomInfoMap;
		if (roomHashMap.size()==0) {
			Util.showToast(context, context.getResources().getString(R.string.insufficient_memory));
			if (MainActivity.mainActivity!=null) {
				MainActivity.mainActivity.finish();
			}
			startActivity(new Intent(this, YunHai_LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}else {
			roomId = intent.getStringExtra("roomId");
			room = roomHashMap.get(roomId);
			roomName = room.getRoomName();
			tv_roomName.setText(roomName);
			bitmap = GlobalData.roomHashMap.get(roomId).getRoomBitmap();
			
			// Uses the room's stored bitmap, or else decodes its drawable resource from getResId,
			// so the save path has a bitmap to store.
			if (bitmap!=null) {
				if (shrinkage(bitmap) != null) {
					iv_room.setImageBitmap(shrinkage(bitmap));
				}
			}else {
				BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(GlobalData.roomHashMap.get(roomId).getResId());
				bitmap = bd.getBitmap();
				iv_room.setImageBitmap(shrinkage(bitmap));
			}
			
			 
			 // Both paths are keyed by roomId, so each room has one picture file that every new
			 // photo overwrites.
			 tempFile = new File(Environment.getExternalStorageDirectory()+ "/" + GlobalData.path_name,roomId+".jpeg");
			 tempFile2 = new File(Environment.getExternalStorageDirectory()+ "/" + GlobalData.path_name+"/"+"photo",roomId+".jpeg");
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;

		case R.id.tv_save:
			// Unchanged name means only the picture may have changed, so it is stored at once. A
			// changed name goes to the server first, and name and picture are saved in
			// receiveCMD69 after the reply.
			if (room.getRoomName().equals(roomName)) {
				
				room.setRoomBitmap(bitmap);
				GlobalData.roomBitMap.put(roomId, bitmap);
				// The copy runs off the UI thread. If tempFile is absent the copy throws, the
				// exception is printed and message 2 is never sent, so the screen stays open with
				// no success toast.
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
				List<GroupInfo> groupList = new ArrayList<GroupInfo>();
				// Keeps the room's current sort index from roomInfoMap so that only the name
				// changes.
				groupList.add(new GroupInfo(roomId, roomName, roomInfoMap.get(roomId).sortidx));
				PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("modify", groupList));
			}
			
			
			break;

		// Modify_NameActivity answers with result code 11 and a "roomName" extra, handled in
		// onActivityResult.
		case R.id.modify_room_name:
			startActivityForResult(new Intent(this,Modify_NameActivity.class).putExtra("roomName", roomName),0);
			break;
		// The picture row, the image and its arrow all open the same camera/gallery popup.
		case R.id.modify_room_pic:
			menuWindow = new SelectPicPopupWindow(RoomMsgActivity.this, choosePicOrCon, itemsOnClick);  
			menuWindow.showAtLocation((View) findViewById(R.id.room_msg), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.iv_room:
			menuWindow = new SelectPicPopupWindow(RoomMsgActivity.this, choosePicOrCon, itemsOnClick);  
			menuWindow.showAtLocation((View) findViewById(R.id.room_msg), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.iv_room_arrow:
			menuWindow = new SelectPicPopupWindow(RoomMsgActivity.this, choosePicOrCon, itemsOnClick);  
			menuWindow.showAtLocation((View) findViewById(R.id.room_msg), Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); 
			break;
		case R.id.btn_delete_room:
			// Deletion needs at least three entries in GlobalData.rooms; with two or fewer only a
			// toast appears.
			if (GlobalData.rooms.size()<3) {
				Util.showToast(context, context.getResources().getString(R.string.room_cannot_be_deleted));
			}else {
				
				System.out.println(GlobalData.rooms.size());
				timerDialog = new Dialog(context,R.style.dialog);
				timerDialog.setContentView(R.layout.timer_delete_dialog);
				TextView timer_delete_cancle = (TextView) timerDialog.findViewById(R.id.timer_delete_cancle);
				TextView timer_delete_confirm = (TextView) timerDialog.findViewById(R.id.timer_delete_confirm);
				TextView tv_prompt = (TextView) timerDialog.findViewById(R.id.tv_prompt);
				timer_delete_cancle.setText(context.getResources().getString(R.string.str_cancel));
				timer_delete_confirm.setText(context.getResources().getString(R.string.str_ok));
				tv_prompt.setText(context.getResources().getString(R.string.is_del_room));
				timer_delete_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						timerDialog.dismiss();
					}
				});
				timer_delete_confirm.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Only a room with no devices is sent for deletion, with sort index 0.
						// Otherwise a toast asks the user to remove the devices first, and the
						// dialog closes either way.
						if (room.getDeviceList().isEmpty()) {
							List<GroupInfo> groupList = new ArrayList<GroupInfo>();
							groupList.add(new GroupInfo(room.getId(),room.getRoomName(), 0));
							PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("delete", groupList));
						}else {
							Util.showToast(context, context.getResources().getString(R.string.if_del_room_please_del_dev));
						}
						timerDialog.dismiss();
						
					}
				});
				// Touching outside does not close the dialog, so only Cancel or OK dismisses it.
				timerDialog.setCanceledOnTouchOutside(false);
				timerDialog.show();
				
				
				
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may show toasts
	 * and start activities for worker threads. 0 reports a deletion and 2 a save; both clear the
	 * stack back to MainActivity.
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
		};
	};
	GlobalData.ChoosePicOrCon choosePicOrCon = GlobalData.ChoosePicOrCon.PIC;
	//为弹出窗口实现监听类    
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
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
	    	if (((CMD69_ServerEditGroyp)msg.obj).act.equals("delete")) {
	    		// The database removal runs on a worker thread; message 0 then reports success on
	    		// the UI thread.
	    		new Thread(new Runnable() {					
					@Override
					public void run() {
						dbHelper.deleteRoom(room);
						newHandler.sendEmptyMessage(0);
					}
				}).start();
			}else if (((CMD69_ServerEditGroyp)msg.obj).act.equals("modify")) {
				// Rename confirmed: the name is applied locally, and the "photo" folder is created
				// so the copy can open its output.
				room.setRoomName(roomName);
				if ("mounted".equals(Environment.getExternalStorageState())) {
					
						if (!tempFile2.exists()) {
							File vDirPath = tempFile2.getParentFile();
						vDirPath.mkdirs();
						}
					// imageUri always points at tempFile when storage is mounted, even if no
					// picture was taken. With no file there, the room keeps its picture.
					imageUri = Uri.fromFile(tempFile);
				
				}
					if (imageUri != null) {
						Bitmap picked = decodeUriAsBitmap(imageUri);
						if (picked != null)
							bitmap = picked;
					} else {// 用手机中自带的图片
						BitmapDrawable bd = (BitmapDrawable) context
								.getResources().getDrawable(
										R.drawable.img_room_living);
						bitmap = bd.getBitmap();
					}
					// The chosen bitmap is cached in GlobalData.roomBitMap and on the room. The
					// copy runs on the calling thread, and if it fails the exception is printed
					// and the database save still goes ahead.
					GlobalData.roomBitMap.put(roomId, bitmap);
					room.setRoomBitmap(bitmap);
					try {
						saveImageAsOtherDir(tempFile,tempFile2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The room is stored under the phone number from sPreferenceUtil with
							// "%20000" appended. dbHelper is closed after the save, then message 2
							// reports success.
							dbHelper.saveRoom(room, sPreferenceUtil.getPhone()+"%20000");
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
			// Code 11 is checked before RESULT_OK and for any requestCode, so a name returned from
			// the editor always takes this branch.
			if(resultCode == 11) {

				// 取回修改后的房间名
				
				Bundle bundle = data.getExtras();

				roomName = bundle.getString("roomName");

				tv_roomName.setText(roomName);
				
				 
				
			}else if (resultCode == RESULT_OK) {
				// A camera photo goes through cropImageUri into the same uri and comes back as
				// CROP_BIG_PICTURE. The picker already cropped its result, so both it and the crop
				// finish in dealWithResult.
				switch (requestCode) {
				case TAKE_PHOTO:
					
					cropImageUri(imageUri, width, height,CROP_BIG_PICTURE);
					break;
				case SELECT_PHOTO:
					dealWithResult();
					break;
				case CROP_BIG_PICTURE:
					dealWithResult();
					break;
				}
			}
		}
		/**
		 * Decodes imageUri and shows it; that bitmap is the one a later save stores. With no
		 * imageUri and no rooms loaded, the user is sent to the login screen.
		 */
		private void dealWithResult() {
			if (imageUri != null) {
				bitmap = decodeUriAsBitmap(imageUri);
				iv_room.setImageBitmap(bitmap);
			} else if (GlobalData.roomHashMap.isEmpty()) {
				Util.showToast(context, context.getResources().getString(R.string.insufficient_memory));
				if (MainActivity.mainActivity!=null) {
					MainActivity.mainActivity.finish();
				}
				startActivity(new Intent(this, YunHai_LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
		/**
		 * Returns null when the content resolver cannot open uri; BitmapFactory also returns null
		 * for data it cannot decode.
		 */
		private Bitmap decodeUriAsBitmap(Uri uri) {
			Bitmap bitmap = null;
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(uri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}
			return bitmap;
		}
		public Bitmap shrinkage(Bitmap bitmap) {
			return bitmap;
		}
		public void takePhoto() {
			  // 创建File对象，用于存储拍照后的图片
			 

			            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			            // Only with mounted storage does the capture intent get EXTRA_OUTPUT
			            // pointing at tempFile; otherwise imageUri keeps its previous value.
			            if ("mounted".equals(Environment.getExternalStorageState())) {
		                    DateFormat df = new DateFormat();
			                String month = DateFormat.format("yyyy-MM-dd hh:mm:ss", Calendar.getInstance(Locale.CHINA)).toString();
			                month += ".jpeg";

			                
			                tempFile = new File(Environment.getExternalStorageDirectory()+ "/" + GlobalData.path_name,roomId+".jpeg");
			                if (!tempFile.exists()) {
			                	File vDirPath = tempFile.getParentFile();
				                vDirPath.mkdirs();
							}
			                imageUri = Uri.fromFile(tempFile);
			                // 该句无论是拍照后存入图片文件夹还是程序自定义文件夹下都是原图阿！
			                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			            }
			            startActivityForResult(intent, TAKE_PHOTO);
			        }
		public void photoSelect() {
			if ("mounted".equals(Environment.getExternalStorageState())) {
					DateFormat df = new DateFormat();
	                String month = DateFormat.format("yyyy-mm-dd hh:mm:ss", Calendar.getInstance(Locale.CHINA)).toString();
	                month += ".jpeg";

	                
	                
	             
	                // Same path as set in initData; parent folders are created so the picker can
	                // write the result there.
	                tempFile = new File(Environment.getExternalStorageDirectory()+ "/" + GlobalData.path_name,roomId+".jpeg");
	                if (!tempFile.exists()) {
	                	File vDirPath = tempFile.getParentFile();
		                vDirPath.mkdirs();
					}
	                System.out.println(tempFile.getAbsolutePath());
	                imageUri = Uri.fromFile(tempFile);
	            }
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*"); // 开启Pictures画面Type设定为image
			intent.putExtra("crop", "true"); // 设置可裁剪
			// Aspect and output size both come from width and height, giving a 2:1 crop sized for
			// the screen; return-data false asks for the result in the EXTRA_OUTPUT file instead
			// of the intent.
			intent.putExtra("aspectX", width); // 裁剪框比例
			intent.putExtra("aspectY", height);
			intent.putExtra("outputX", width); // 输出图片大小
			intent.putExtra("outputY",height);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", false); // 人脸识别
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, SELECT_PHOTO);

		}
		 /**
	     * 裁剪原始的图片
	     */
	    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
	        // Reads and writes the same uri, so the crop replaces the camera photo in tempFile;
	        // the result returns with the given requestCode.
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        intent.putExtra("crop", "true");
	        intent.putExtra("aspectX", outputX);
	        intent.putExtra("aspectY", outputY);
	        intent.putExtra("outputX", outputX);
	        intent.putExtra("outputY", outputY);
	        intent.putExtra("scale", true);
	        intent.putExtra("return-data", false);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	        intent.putExtra("noFaceDetection", true);
	        startActivityForResult(intent, requestCode);
	    }
	    //从源图片上中转
	    private void saveImageAsOtherDir(File imageDir, File saveDir)
	            throws Exception {
	        if (!imageDir.exists()) {
	        	File vDirPath = imageDir.getParentFile();
	        	vDirPath.mkdirs();
	        }
	        if (!saveDir.exists()) {
	        	File vDirPath = saveDir.getParentFile();
	        	vDirPath.mkdirs();
	        }
	        FileInputStream fis = new FileInputStream(imageDir);
	        FileOutputStream fos = new FileOutputStream(saveDir);
	        byte[] b = new byte[1];
	        while ((fis.read(b)) != -1) {
	            fos.write(b);
	            fos.flush();
	        }
	        fis.close();
	        fos.close();
	    }
}
