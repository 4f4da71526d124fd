/*
 * Feeds a drag-sortable list of devices, drawing one row per entry of datas with its name, a
 * type-dependent icon and an online label, while normal_datas is read at the same index for
 * deletion. When flag is false, tapping a row opens a control screen picked by device type, and
 * long-pressing offers rename or delete, each sending a command through PublicCmdHelper. When flag
 * is true, rows show a drag icon instead and get no listeners. Drag state set through
 * setInvisiblePosition, setLastFlag and setHeight is read by getView to hide the row at
 * invisilePosition and slide its neighbours by one row height. exchange, copyList and pastList
 * reorder or snapshot datas, with mCopyList as the backup.
 */
package com.prirolia.custom_view.draglistview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.activities.air.Air_MainActivity;
import com.prirolia.activities.camera.Camera_VideoActivity;
import com.prirolia.activities.curtain.Curtain_Activity;
import com.prirolia.activities.light.Light_Activity;
import com.prirolia.activities.light.Light_CActivity;
import com.prirolia.activities.light.Light_CWActivity;
import com.prirolia.activities.light.Light_RGBActivity;
import com.prirolia.activities.light.Light_RGB_CWActivity;
import com.prirolia.activities.light.PlugcontrolActivity;
import com.prirolia.activities.lock.Lock_DeviceActivity;
import com.prirolia.activities.safe_setking.Safe_StausHistoryActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Device_MsgActivity;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.cmd.client.CMD28_DelNormalDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.util.DialogWithChangeName;
import com.prirolia.util.DialogWithCheckType_List;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommonListAdapter extends BaseAdapter implements DragListView.DragAdapter{
	private Context context;
	/**
	 * Kept as the same list object passed to the constructor or setDatas, not a copy, so exchange,
	 * delete and pastList also change the caller's list.
	 */
	private List<Device> datas;
	private List<NormalDevice> normal_datas;
	private boolean flag;//true为可编辑
	/**
	 * -1 matches no row, since positions start at 0, so nothing is hidden until
	 * setInvisiblePosition is called.
	 */
	private int invisilePosition = -1;
	private boolean isChanged = true;
	
	private boolean ShowItem = false;
    private ArrayList<Device> mCopyList = new ArrayList<Device>();//设备副本数据
	private boolean isSameDragDirection = true;
	/**
	 * -1 turns off the row slide in getView; 1 slides rows after invisilePosition up and 0 slides
	 * rows before it down.
	 */
	private int lastFlag = -1;
	private int dragPosition = -1;	
	/**
	 * Pixel distance each neighbouring row is shifted; 0 until setHeight is called, which gives no
	 * visible shift.
	 */
	private int height;
	public boolean isHidden;

    public CommonListAdapter(Context context, List<Device> datas, List<NormalDevice>normal_data,boolean flag){
    	this.context = context;
    	this.datas = datas;
    	this.normal_datas=normal_data;
    	this.flag = flag;    	
    }

	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}
	 
    /** 设置不可见item位置 */
    public void setInvisiblePosition(int position) {
    	
        invisilePosition = position;
    }
    public void setDatas(List<Device> datas) {
        // A null argument is replaced by an empty list, so the adapter shows zero rows rather than
        // holding null.
        this.datas = datas == null ? new ArrayList<Device>() : datas;
        this.notifyDataSetInvalidated();
        this.notifyDataSetChanged();
    }
    public List<NormalDevice> getNormal_datas() {
		return normal_datas;
	}

	public void setNormal_datas(List<NormalDevice> normal_datas) {
		this.normal_datas = normal_datas;
	}

	/** 是否可以点击设置*/
    public void setFlag(boolean flag){
    	this.flag = flag;
    	// Redraws every row so each gets the drag icon, or the arrow plus click listeners, to
    	// match the new mode.
    	this.notifyDataSetChanged();
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final Device data =  datas.get(position);
    	// Both lists are read at the same position, so normal_datas must hold at least as many
    	// entries as datas or this throws IndexOutOfBoundsException.
    	final NormalDevice normal_data =normal_datas.get(position);
    	// A fresh row is inflated on every call and convertView is ignored, so listeners and
    	// INVISIBLE states set below never carry over from another position.
    	View view = LayoutInflater.from(context).inflate(R.layout.common_item, null); 
		final  LinearLayout lin_back=(LinearLayout)view.findViewById(R.id.lin_back);
    	final TextView txt_name = (TextView)view.findViewById(R.id.tv_device_name);
    	final TextView txt_content = (TextView)view.findViewById(R.id.tv_online);
    	final ImageView img_icon=(ImageView)view.findViewById(R.id.iv_aircondition);
    	ImageView img_arrow=(ImageView)view.findViewById(R.id.iv_room_msg_right_arrow);
        txt_name.setText(data.name); 
        img_icon.setImageResource(GlobalData.getResIdByType(data.online,data.type,data.subtype));

        if (data!=null) {
			 if (data.online) {
		          txt_content.setText(context.getResources().getString(R.string.on_line));
		      }else if ((data.type!=255)&&(data.type!=22)&&(data.type!=21)) {
		          txt_content.setText(context.getResources().getString(R.string.off_line));
		      }else {
		    	  txt_content.setText("");
		      }
		}
        
        if (flag) {
			img_arrow.setImageResource(R.drawable.list_icon);
		}else {
			img_arrow.setImageResource(R.drawable.room_msg_right_arrow);

			// Listeners are attached to lin_back only in non-edit mode; in edit mode a row has no
			// click or long-press action.
			lin_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = null;
					if (data!=null) {
						// The device type selects the target screen; types 5, 10 and 254 share
						// Air_MainActivity, and an unlisted type only shows a toast, leaving
						// intent null so nothing is launched.
						switch (data.type) {
					    case 4:
					    	intent = new Intent(context, Light_CActivity.class);
					        break;
					    case 0://单灯
					    case 1:
					    case 2:
					    	intent = new Intent(context, Light_Activity.class);
					        break;
					    case 13:
					    	intent = new Intent(context, Light_CWActivity.class);
					        break;
					    case 15:
					    	intent = new Intent(context, Light_RGBActivity.class);
					        break;
					    case 6://R灯
					    case 12:
					    case 11:
					    	intent = new Intent(context, Light_RGB_CWActivity.class);
					        break;  
					    case 16://窗帘
					    	intent = new Intent(context, Curtain_Activity.class);
					        break;  
					    case 5://空调
					    	intent = new Intent(context, Air_MainActivity.class);
					        break;  
					    case 10://地暖
					    	intent = new Intent(context, Air_MainActivity.class);
					        break;    
					    case 254://新风
					    	intent = new Intent(context, Air_MainActivity.class);
                            break;
					    case 3://插座
					    	intent = new Intent(context, PlugcontrolActivity.class);
					        break;                        
					    case 21:
					    case 22://安防设备
					    case 25:
					    	String sn = null;
					    	// For type 25 the serial numbers come from the GlobalData.SN cache,
					    	// falling back to the database when the cache has none: exactly one
					    	// opens the history screen, several open Lock_DeviceActivity, and none
					    	// returns without launching anything.
					    	if (data != null && data.type == 25) {
					    		List<DeviceSN> list = GlobalData.SN.get(data.id);
								if (list == null || list.size() == 0) {
									list = DBHelper.getInstance(context).getLockSN(data.id);
								}
								if (list.size() != 0) {
									if (list.size() == 1) {
										sn = list.get(0).getSn();
										intent = new Intent(context,Safe_StausHistoryActivity.class);
										// Drops the first three characters of the stored serial,
										// so a serial shorter than three characters throws
										// StringIndexOutOfBoundsException.
										sn = sn.substring(3);
										intent.putExtra("sn", sn);
									}else{
										intent = new Intent(context,Lock_DeviceActivity.class);
									}
								}else{
									return;
								}
					    		
					    	}else {
					    		intent = new Intent(context,Safe_StausHistoryActivity.class);
					    	}
					        break; 
					    case 255://摄像设备
					    	intent = new Intent(context, Camera_VideoActivity.class);
					        break;
                        case 9://报警主机
                            intent = new Intent(context, Device_MsgActivity.class);
                            break;
					    default:
                            Util.showToast(context,context.getResources().getString(R.string.the_device_act_design));
					        break;
					        } 
					}
					
				// Every launch carries device_id, and context is cast to Activity here, so in
				// non-edit mode the adapter must be built with an Activity context.
				if(intent!=null&&data!=null&&data.id!=null){
				intent.putExtra("device_id", data.id);
				((Activity) context).startActivity(intent);
			  }
				}
		    });  
			
			
			
			//长按item
	    	lin_back.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ArrayList<String> array_list = new ArrayList<String>();
				 array_list.add(context.getResources().getString(R.string.modify_device_name));
				 array_list.add(context.getResources().getString(R.string.del_common_device));
				 new DialogWithCheckType_List(context, array_list,
							new DialogWithCheckType_List.CallBackListener() {
								@Override
								public void callback(int num) {
									// num is the index picked from the list built above: 0 is
									// rename and 1 is delete, matching the order of the two add
									// calls.
									switch (num) {
									case 0:
								     new DialogWithChangeName(context, context.getResources().getString(R.string.modity_name),
								     new DialogWithChangeName.CallBackListener_() {
												@Override
												public void callback(String content) {
													if (content==null||content.length()==0) {
														Util.showToast(context,context.getResources().getString(R.string.device_name_cannot_be_empty));			
													}else {
														// Isrename rejects a name already used by any entry
														// in datas, including this device's current name, so
														// re-entering the same name is refused.
														if (Isrename(content)) {
														data.name = content;	
														CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(data);
													    PublicCmdHelper.getInstance().sendCmd(cmd12);
														txt_name.setText(content);
														} else {
														Util.showToast(context,context.getResources().getString(R.string.cannot_rename_equipment_please_modify));			
														}
														}
													CMD12_ModifyDevice cmd12 = new CMD12_ModifyDevice(data);
												    PublicCmdHelper.getInstance().sendCmd(cmd12);
												}
										}).show(); 
										break;
									case 1:
										new DialogWithOkAndCancel(context,context.getResources().getString(R.string.tip),context.getResources().getString(R.string.is_del), new DialogWithOkAndCancel.DelListener() {

											@Override
											public void callbacks() {
												// The delete command carries a new NormalDevice
												// holding only devid and order copied from this
												// row's entry.
												CMD28_DelNormalDevice cmd28=new CMD28_DelNormalDevice();
												NormalDevice normalDevice=new NormalDevice();
												normalDevice.devid = normal_data.devid;
												normalDevice.order = normal_data.order;
												cmd28.info = normalDevice;
												PublicCmdHelper.getInstance().sendCmd(cmd28);
												// position is the one captured when this row was
												// bound, and removal goes by that index in datas
												// and normal_datas.
												datas.remove(position);
												normal_datas.remove(position);
													
												CommonListAdapter.this.notifyDataSetChanged();
											}
										}).show();
										break;
									default:
										break;
									}
								}
							}).show();
						return true;
					}
		    	});
		}
		    
          
		if (isChanged) {
			if (position == invisilePosition && !ShowItem) {
				// INVISIBLE rather than GONE keeps the row's height, so the gap at
				// invisilePosition stays open.
				view.findViewById(R.id.lin_back).setVisibility(View.INVISIBLE);
			    view.findViewById(R.id.tv_device_name).setVisibility(View.INVISIBLE);
			    view.findViewById(R.id.tv_online).setVisibility(View.INVISIBLE);
			    view.findViewById(R.id.iv_aircondition).setVisibility(View.INVISIBLE);
			    view.findViewById(R.id.iv_room_msg_right_arrow).setVisibility(View.INVISIBLE);
			}

			Animation animation = null;
			// Example: with height 120, lastFlag 1 and invisilePosition 2, rows 3 and up each
			// slide 120 pixels up; with lastFlag 0, rows 0 and 1 slide 120 pixels down instead.
			if (lastFlag != -1) {
				if (lastFlag == 1) { // 向下滑动
					if (position > invisilePosition) {
						animation = getFromSelfAnimation(0, -height);
						view.startAnimation(animation);
					}
				} else if (lastFlag == 0) {// 向上滑动
					if (position < invisilePosition) {
						animation = getFromSelfAnimation(0, height);
						view.startAnimation(animation);
					}
				}
			}
		}
        return view;
    }
    /** 拖动 交换index */
    public void exchange(int startPosition, int endPosition) {
        Object obj;
        // Example on [A,B,C,D,E] with start 1 and end 3: B is inserted at index 4, giving
        // [A,B,C,D,B,E], then index 1 is removed, leaving [A,C,D,B,E] with B at 3.
        if (startPosition < endPosition) {
            obj = datas.get(startPosition);
            datas.add(endPosition + 1, (Device) obj);
            datas.remove(startPosition);
        } else {
            // Example with start 3 and end 1: D is inserted at 1, giving [A,D,B,C,D,E]; the old D
            // has moved one place right, so index 4 is removed, leaving [A,D,B,C,E].
            obj = datas.get(startPosition);
            datas.add(endPosition, (Device) obj);
            datas.remove(startPosition + 1);
        }
        isChanged = true;
    }
    /** 备份拖动处理 */
    public void exchangeCopy(int startPosition, int endPosition) {
        // Same moves as exchange, applied to mCopyList; copyList must have filled it first, or
        // getCopyItem throws.
        Object temp = getCopyItem(startPosition);
        if (startPosition < endPosition) {
            mCopyList.add(endPosition + 1, (Device) temp);
            mCopyList.remove(startPosition);
        } else {
            mCopyList.add(endPosition, (Device) temp);
            mCopyList.remove(startPosition + 1);
        }
        isChanged = true;
    }
	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	/** 获取备份数据 */
	public Object getCopyItem(int position) {
		return mCopyList.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		// Returns Integer 0 when datas is null; otherwise the cast requires the Device at that
		// position to be Serializable, or ClassCastException is thrown.
		return datas == null ? Integer.valueOf(0) : (Serializable) datas
				.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Items count as enabled only in edit mode; in normal mode the row's own lin_back
		// listeners handle touches.
		return flag;
		
	}

	@Override
	public boolean isEnabled(int position) {
		return flag;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** 添加拖动数据 */
	public void addDragItem(int start, Object obj) {
		// Replaces the entry at start with obj, leaving the list size unchanged.
		datas.remove(start);
		datas.add(start,(Device) obj);
	}
	/** 备份数据 */
	public void copyList() {
		mCopyList.clear();
		// Copies references only, so Device objects are shared with datas and a rename made
		// through either list shows in both.
		for (Device data : datas) {

			mCopyList.add(data);
		}
	}

	/** 粘贴数据 */
	public void pastList() {
		// Clearing first makes datas an exact copy of the snapshot, undoing any exchange made
		// since copyList.
		datas.clear();
		for (Device data : mCopyList) {
			datas.add(data);
		}
	}
	
	public void setIsSameDragDirection(boolean value){
		this.isSameDragDirection = value;
	}
	
	
	
	
	public void setLastFlag(int flag) {
		this.lastFlag = flag;
	}

	public void setHeight(int value) {
		this.height = value;
	}

	public void setCurrentDragPosition(int position){
		this.dragPosition = position;
	}
	
	/**
	 * itemView自己的动画
	 * @param fromXDelta
	 * @param fromYDelta
	 */
	public Animation getFromSelfAnimation(int fromXDelta, int fromYDelta) {
		// Despite the parameter names, the view moves from its own place to the given pixel
		// offset, and setFillAfter keeps it there after the 100 ms run.
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				fromXDelta, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE,
				fromYDelta);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		// This second setInterpolator replaces the AccelerateDecelerateInterpolator set above, so
		// the motion only accelerates.
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	public Animation getToSelfAnimation(int toXDelta, int toYDelta) {
		// The reverse of getFromSelfAnimation: the view starts at the given pixel offset and moves
		// back to its own place over 100 ms.
		TranslateAnimation go = new TranslateAnimation(
				Animation.ABSOLUTE, toXDelta, Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, toYDelta, Animation.RELATIVE_TO_SELF, 0);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}
	
	
	/** 
	 * 名称未被其他设备使用时返回 true
	 */
	private boolean Isrename(String name){
		// Linear scan over every device name; the first exact, case-sensitive match returns false.
		for(int i=0;i<datas.size();i++){
			if (datas.get(i).name.equals(name)) {
				return false;
			}
		}
		return true;
	}
}
