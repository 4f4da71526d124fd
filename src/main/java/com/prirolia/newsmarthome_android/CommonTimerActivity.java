/*
 * Lets the user create or edit one scheduled on/off command for a device and sends it to the
 * server. onCreate reads either a device_id extra (a new timer, possibly prefilled from voice
 * input with a time and text) or a data array of device id and list position (an existing timer
 * from GlobalData.timerMap). findView then fills the hour and minute wheels and the on/off switch,
 * and builds an AirOperateView whose callback stores temperature, mode, speed, direction and
 * repeat-day choices in this activity's fields. Saving converts the shown time to the stored time
 * using the user's minute offset and an eight-hour shift, encodes the repeat days, and sends an
 * add or modify command; cancel on an existing timer sends a delete after confirmation. Server
 * replies arrive through the handler callback, which closes the screen on success.
 */
package com.prirolia.newsmarthome_android;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.umeng.analytics.MobclickAgent;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD18_AddTimerTask;
import com.prirolia.protocol.cmd.client.CMD20_ModifyTimer;
import com.prirolia.protocol.cmd.client.CMD22_DelTimer;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.server.CMD19_ServerAddTimerResult;
import com.prirolia.protocol.cmd.server.CMD23_ServerDelTimerResult;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.AirOperateView;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.TimerTaskHelper;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CommonTimerActivity extends ParActivity implements View.OnClickListener {

	/**
	 * Read in sendSave with getCurrentItem; the item index equals the hour or minute value because
	 * setWheelView labels item i as i.
	 */
	private WheelView hourView, minuteView;// 小时、分钟滚轮
	private String[] hourStr = new String[24];
	private String[] minuteStr = new String[60];
	/**
	 * Taken when the activity object is created; a new timer entered by keypad starts at this hour
	 * and minute.
	 */
	private Calendar c = Calendar.getInstance();
	
	private Device device;
	private String device_id;
	private LinearLayout layout_root, ll_timer_switch_bg;
	private ImageView titie_left;
	private Button btn_cancel, btn_save;
	private TextView timer_off, timer_on;
	
	/**
	 * True when the intent carried device_id; it decides between the add and modify commands and
	 * whether cancel deletes.
	 */
	private boolean isNew;
	private boolean isOn;
	private String time, content;
	private boolean isVoice = false;
	/**
	 * Index into the device's list in GlobalData.timerMap, parsed from the second element of the
	 * data extra.
	 */
	private int position;
	
	private List<TimerInfo> timerList;
	private TimerInfo timerInfo;
	
	private WheelView wheel_1, wheel_2,wheel_3,wheel_4;
	AirOperateView airOperateView;
	private int current_temperature;
	/**
	 * Set in findView when converting the stored hour to display time wraps past midnight, then
	 * passed to AirOperateView.
	 */
	private boolean isHourDe = false;

	/**
	 * Hold the display time after findView, but sendSave overwrites them with the converted stored
	 * time.
	 */
	private int hour, minute;
	TimerTask task;
	/**
	 * Seven day flags from the AirOperateView callback; sendSave reads them at indices 0 to 6.
	 */
	private  boolean[] repeat_arr = new boolean[7];
	
	/**
	 * Replaced by the arrays from the AirOperateView callback; sendSave takes the last true index
	 * of each as the chosen value.
	 */
	boolean[] mode_arr = new boolean[5];
	boolean[] speed_arr = new boolean[4];
	boolean[] induced_arr = new boolean[2];
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Analytics page timing; the matching page end is sent in onPause.
	    MobclickAgent.onPageStart("定时");
	    MobclickAgent.onResume(context);
	}


	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("定时"); 
	    MobclickAgent.onPause(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_time);
		
		context = this;
		
		// A present device_id means a new timer; otherwise the data extra must hold the device id
		// at index 0 and the timer's list position at index 1.
		device_id = this.getIntent().getStringExtra("device_id");
		
		if(device_id == null){
			String[] data = this.getIntent().getExtras().getStringArray("data");
			device_id = data[0];
			position = Integer.parseInt(data[1]);
			isNew = false;
		}
		else{
			isNew = true;
			isVoice = this.getIntent().getExtras().getBoolean("isVoice");
			time = this.getIntent().getExtras().getString("time");
			content = this.getIntent().getExtras().getString("content");
		}
		// Order matters: the device must be loaded before findView, which reads device.type, and
		// the views must exist before initListener attaches clicks.
		initData_Device();
		findView();
		initListener();
		setCallbackListerner(new OnHandlerCallbackListerner() {

			@Override
			public void viewOperator(Message message) {
				// Built for every message but sent only after a successful add, to refresh this
				// device's timer list.
				CMD24_QueryTimer cMD24_QueryTimer = new CMD24_QueryTimer(device_id);
				switch (message.arg1) {
				case 25:// 添加定时
					// Stops the three-second fallback started by the save click, since the reply
					// has arrived.
					TimerTaskHelper.getInstance().cancelControlTimer();
					btn_save.setEnabled(true);
					CMD19_ServerAddTimerResult bean = (CMD19_ServerAddTimerResult) message.obj;
					if(bean.result)
					{
						PublicCmdHelper.getInstance().sendCmd(cMD24_QueryTimer);
						onBackPressed();
					}
					else
					{
						Util.showToast(context, context.getResources().getString(R.string.add_fail));
						TimerTaskHelper.getInstance().cancelControlTimer();
					}
					break;
				case 35:// 删除定时
					CMD23_ServerDelTimerResult cMD23_ServerDelTimerResult=(CMD23_ServerDelTimerResult) message.obj;
					if (cMD23_ServerDelTimerResult.result) {
						// Removes the deleted entry from the cached list and stores the list back
						// under this device id; the loop breaks right after remove, because
						// continuing a for-each over a modified ArrayList would throw
						// ConcurrentModificationException.
						for(TimerInfo timerInfo:timerList){
							if(timerInfo.schedinfo.id.equals(cMD23_ServerDelTimerResult.schedinfo.id)){
								timerList.remove(timerInfo);
								GlobalData.timerMap.put(device_id, timerList);
								break;
							}
						}
						onBackPressed();
					}else {
						Util.showToast(context, context.getResources().getString(R.string.delete_failed_please_delete));
					}
					break;
				
				default:
					break;
				}
				
			}
		});
	}
	
	/**
	 * Needs position set first; takes the existing timer from the cached map. When the map is null
	 * the list is empty and timerInfo stays null.
	 */
	private void initData() {
		if(GlobalData.timerMap != null){
			timerList = GlobalData.timerMap.get(device_id);
			timerInfo = timerList.get(position);
		}else {
			timerList = new ArrayList<TimerInfo>();
		}
	}
	
	/**
	 * Searches the shared device list by id while holding its lock; device is left unchanged if no
	 * id matches, and any exception is printed and swallowed. sendSave calls this again, so the
	 * device it sends is a fresh copy of the shared entry, replacing whatever findView assigned.
	 */
	private void initData_Device() {
		try {
			if(device_id!=null) {
				synchronized (GlobalData.getInfos()) {
					for (int i = 0; i < GlobalData.getInfos().size(); i++) {
						if (GlobalData.getInfos().get(i).id.equals(device_id)) {
							// A copy: the timer's state is set on it, not on the shared device.
							device = ByteUtils.getGson().fromJson(ByteUtils.toJson(GlobalData.getInfos().get(i)), Device.class);
							break;
						}
					}
				}
			}else {
				Util.showToast(context, context.getResources().getString(R.string.er113));
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Besides binding views, sets the starting on/off state and wheel time for both modes and then
	 * builds the AirOperateView, so device must be non-null by the end.
	 */
	private void findView(){
		hourView = (WheelView) findViewById(R.id.id_minute);
		minuteView = (WheelView) findViewById(R.id.id_second);
		wheel_1 = (WheelView) findViewById(R.id.id_1);
		wheel_2 = (WheelView) findViewById(R.id.id_2);
		wheel_3 = (WheelView) findViewById(R.id.id_3);
		wheel_4 = (WheelView) findViewById(R.id.id_4);
		titie_left = (ImageView) findViewById(R.id.titie_left);
		timer_on = (TextView) findViewById(R.id.timer_on);
		timer_off = (TextView) findViewById(R.id.timer_off);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_save = (Button) findViewById(R.id.btn_save);
		ll_timer_switch_bg = (LinearLayout) findViewById(R.id.ll_timer_switch_bg);
		
		layout_root = (LinearLayout) findViewById(R.id.layout_root);
		/**
		 * 组合设备，定时关按钮显示组合文字
		 */
		if(device != null){
			if(device.type == 16){
				timer_off.setText(context.getResources().getString(R.string.timed_combination));
			}
		}
		
		if(isNew){//新增定时时，手动获取时间
			btn_cancel.setText(context.getResources().getString(R.string.str_cancel));
			task = new TimerTask();
			//按键操作则显示当前时间
			if(isVoice == false){
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute =c.get(Calendar.MINUTE);
				isOn = true;
				timer_on.setSelected(true);
				timer_off.setSelected(false);
				ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
			}
			else{//语音操作则显示时间框添加的时间
				if(time != null){
					// Reads the hour from characters 0 and 1 and the minute from 3 and 4, so time
					// needs at least five characters in a form like 08:30; the character at index
					// 2 is skipped.
					hour =Integer.parseInt(""+time.charAt(0)+time.charAt(1));
					minute =Integer.parseInt(""+time.charAt(3)+time.charAt(4));
				}
				
				// If content contains neither the on nor the off text, isOn stays false and
				// neither switch is selected.
				if(content != null && content.contains(context.getResources().getString(R.string.on))){
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				}
				else if(content != null && content.contains(context.getResources().getString(R.string.off))){
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}
			
			setWheelView(hour, minute);
		}else{

			initData();
			// In edit mode the stored time and the device state saved with the timer are the
			// starting point.
			task = timerInfo.schedinfo;
			hour = task.hour;
			minute = task.minute;
			
			isHourDe = false;
		
			device = timerInfo.ctrlinfo;
			// For type 16 the state lives in two Power entries: index 0 on means timer on, index 1
			// on means timer off; if neither is on, nothing is selected.
			if(device.type == 16){
				if(device.power.get(0).on){
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				}else if(device.power.get(1).on){
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}else {
				if (device.isPower()) {
					isOn = true;
					timer_on.setSelected(true);
					timer_off.setSelected(false);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
				} else {
					isOn = false;
					timer_on.setSelected(false);
					timer_off.setSelected(true);
					ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
				}
			}
			
			// Converts stored time to displayed time: subtract the user's minute offset, then add
			// eight hours; sendSave applies the reverse.
			minute = minute - GlobalData.userInfo.offset;
			if (minute <0){
				// When the offset pushes the minute below zero, 60 is added and one hour taken
				// off. For example, stored minute 10 with offset 15 becomes 55.
				minute = minute + 60;
				hour--;
			}
			// Example: stored 23:10 with offset 15 gives 22:55, then 30:55, shown as 06:55 with
			// isHourDe set because the day wrapped.
			hour = hour + 8;
			if (hour >=24){
				hour = hour -24;
				isHourDe = true;
			}
	 		setWheelView(hour, minute);
		
		}
		// The callback fires from AirOperateView with the user's choices and overwrites the arrays
		// sendSave reads. timerInfo is null for a new timer.
		airOperateView = new AirOperateView(context, layout_root, device.type,isNew,isHourDe, new AirOperateView.UpDataListener() {
			
			@Override
			public void CallBack(int temperature, boolean[] mode,
					boolean[] speed, boolean[] induced, boolean[] repeat) {
				current_temperature = temperature;
				mode_arr = mode;
				speed_arr = speed;
				induced_arr =induced;
				repeat_arr = repeat;
				
			}
		});
		airOperateView.setDevice(device);
		airOperateView.setDatas(timerInfo);
		airOperateView.isOn(isOn);
		airOperateView.show();
		
		
	}
	
	private void initListener() {
		timer_on.setOnClickListener(this);
		timer_off.setOnClickListener(this);
		titie_left.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titie_left:
			onBackPressed();
			break;
		case R.id.btn_save:
			if(isNew){
				// The button stays disabled until the add reply arrives or the three-second
				// fallback fires, so repeated taps do not send another add while waiting.
				btn_save.setEnabled(false);
				sendSave();
				TimerTaskHelper.getInstance().startControlTimer(new java.util.TimerTask() {
					
					@Override
					public void run() {
						// This runs on the helper's timer thread, so the button is enabled
						// on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								btn_save.setEnabled(true);
							}
						});
					}
				}, 3000);
			}else {
			// Edit mode sends the modify command and leaves at once without waiting for a reply.
			sendSave();
			onBackPressed();
			}
			break;
		case R.id.timer_on:
			isOn = true;
			timer_on.setSelected(true);
			timer_off.setSelected(false);
			airOperateView.isOn(isOn);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timeropen_bg);
			break;
		case R.id.timer_off:
			isOn = false;
			timer_off.setSelected(true);
			timer_on.setSelected(false);
			airOperateView.isOn(isOn);
			ll_timer_switch_bg.setBackgroundResource(R.drawable.img_timerclose_bg);
			
			break;
			
			case R.id.btn_cancel:
			// Only an existing timer is deleted; the confirmation callback sends the delete only
			// while connected, and the reply is handled in case 35 of the handler.
			if (!isNew) {
				new DialogWithOkAndCancel(context, context.getResources().getString(R.string.tip), 
						context.getResources().getString(R.string.is_del_timing), new DialogWithOkAndCancel.DelListener() {

							@Override
							public void callbacks() {
								 if(PublicCmdHelper.getInstance().isConnected()){
									CMD22_DelTimer cMD22_DelTimer = new CMD22_DelTimer(timerInfo.schedinfo.id);
									PublicCmdHelper.getInstance().sendCmd(cMD22_DelTimer);
								} else{
									Util.showToast(context, context.getResources().getString(R.string.er0));
								} 
							}
				}).show();
			}
			else{
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 转化时间数据进行保存
	 */
	private void sendSave() {
		// Without user info there is no offset to apply, so nothing is sent.
		if(GlobalData.userInfo != null){
			
			boolean isrepeated =false;
			//定时星期，每天分开
			List<Boolean> day = new ArrayList<Boolean>();
			//定时时间
			hour = hourView.getCurrentItem();
			minute = minuteView.getCurrentItem();
			boolean isHourAdd = false;

			// Converts displayed time to stored time: add the offset, carry into the hour, then
			// subtract eight hours. Example: shown 06:55 with offset 15 gives 07:10, then -1,
			// stored as 23:10 with isHourAdd set.
			minute = minute + GlobalData.userInfo.offset;
		if(minute >= 60)
		{
			minute = minute -60;
			hour ++;
		}
			
			hour = hour -8;
			if (hour<0){
				hour = hour +24;
				isHourAdd= true;
			}
			
			//是否是按周期定时
			for (int i = 0; i < 7; i++) {
				// isrepeated is true when any of the seven flags is set.
				if (repeat_arr[i] == true) {
					isrepeated = true;
					break;
				}
			}
				//实现重复功能
				byte d = 0x00;
				// Packs the flags into bits 6 (index 0) down to 0 (index 6); the += steps cannot
				// carry because each bit is distinct.
				if(repeat_arr[0]==true)
				{
					d= 0x40;
				}
				if(repeat_arr[1]==true)
				{
					d+= 0x20;
				}
				if(repeat_arr[2]==true)
				{
					d+= 0x10;
				}
				if(repeat_arr[3]==true)
				{
					d+= 0x08;
				}
				if(repeat_arr[4]==true)
				{
					d+= 0x04;
				}
				if(repeat_arr[5]==true)
				{
					d+= 0x02;
				}
				if(repeat_arr[6]==true)
				{
					d+= 0x01;
				}
				// When the hour wrapped back past midnight, the days move one slot earlier: index
				// 0 also sets bit 7, and the one-bit left rotation moves bit 7 to bit 0. Example:
				// only index 1 gives 0x20, rotated to 0x40, so day[0] is true; only index 0 gives
				// 0xC0, rotated to 0x81, so day[6] is true.
				if(isHourAdd == true)
				{

					if(repeat_arr[0]==true)
					{
						d+= 0x80;
					}
					// 按字节循环左移一位，最高位移到最低位
					d = (byte) (((d << 1) | ((d & 0xff) >> 7)) & 0xff) ;
					// Bits 6 down to 0 are read in order, so day gets seven entries; sign
					// extension from shifting the byte does not touch these low bits.
					if (((byte) (d >> 6) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 5) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 4) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 3) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 2) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 1) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
					if (((byte) (d >> 0) & 0x1) >= 1) {
						day.add(true);
					} else {
						day.add(false);
					}
				}
				else {
					// No wrap, so the flags go into day unchanged.
					for (int i = 0; i < 7; i++) {
						day.add(repeat_arr[i]);
					
					}
				}
			
			// Starts empty; only the generic device branch uses it, as the control device's power
			// list.
			List<Power> power =new ArrayList<Power>();
			//如果是新增定时器
			if(isNew){
				// A fresh random id names the new timer, and it is sent enabled.
				String id = UUID.randomUUID().toString();
				task = new TimerTask(id, hour, minute, day, isrepeated, true);
				//传值所需的设备数据
				initData_Device();
				//新增
				CMD18_AddTimerTask cMD18 = new CMD18_AddTimerTask();
				cMD18.schedinfo = task;
				// For the two air types the last true index in each array becomes mode, speed and
				// airflow direction, with mdirect reset to 0; if no flag is true the copied value
				// is kept.
				if(device.type == 5){
					AirType5Device airType5Device=(AirType5Device) device;
					device.setPower(isOn);

					airType5Device.temp=current_temperature;
					//模式
					for (int i = 0; i < mode_arr.length; i++) {
						if(mode_arr[i])
						{
							airType5Device.mode=i;
						}
					}
					//风速
					for (int i = 0; i < speed_arr.length; i++) {
						if(speed_arr[i])
						{
							airType5Device.speed=i;
						}

					}
					//风向
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airType5Device.adirect = i;
							airType5Device.mdirect =0;
						}
					}

						cMD18.ctrlinfo=airType5Device;
				}else if(device.type == 10){
					AirTypeADevice airTypeADevice=(AirTypeADevice) device;
					device.setPower(isOn);

					airTypeADevice.temp=current_temperature;
					//模式
					for (int i = 0; i < mode_arr.length; i++) {
						if(mode_arr[i])
						{
							airTypeADevice.mode=i;
						}
					}
					//风速
					for (int i = 0; i < speed_arr.length; i++) {
						if(speed_arr[i])
						{
							airTypeADevice.speed=i;
						}

					}
					//风向
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airTypeADevice.adirect = i;
							airTypeADevice.mdirect =0;
						}
					}

					cMD18.ctrlinfo=airTypeADevice;
				}else{
					// Other types send a new Device built from the copy's identity fields,
					// carrying only the power state.
					Device ctrl = new Device(device.id, device.pid, device.name, device.place, device.online, power);
			
					if(device.type==16)
					{
						if(!isOn)
						{
							Power p1=new Power(0, false);
							Power p2=new Power(1, true);
							ctrl.power.add(p1);
							ctrl.power.add(p2);
						}else
						{
							Power p1=new Power(0, true);
							Power p2=new Power(1, false);
							ctrl.power.add(p1);
							ctrl.power.add(p2);
						}
						
					}else{
						ctrl.setPower(isOn);
					}
					
					cMD18.ctrlinfo = ctrl;
				}
				
				PublicCmdHelper.getInstance().sendCmd(cMD18);
			}
			else{
				//重新赋值，为修改提交数据做准备
				initData_Device();
				// Edit mode updates the existing task in place, keeping its id, and re-enables it.
				task.hour = hour;
				task.minute = minute;
				task.day = day;
				task.repeated = isrepeated;
				task.enabled = true;
				
				//提交修改控制
				CMD20_ModifyTimer cMD20 = new CMD20_ModifyTimer();
				if(device.type == 16){
					if(!isOn){
						// A list of exactly two entries is flipped in place; any other size is
						// replaced by a new on/off pair.
						if(device.power.size() == 2){
							device.power.get(1).on = true;
							device.power.get(0).on = false;
						}else{
							Power onp = new Power(0, false);
							Power offp = new Power(1, true);
							List<Power> powers = new ArrayList<Power>();
							powers.add(onp);
							powers.add(offp);
							device.power = powers;
						}
					}else{
						if(device.power.size() == 2){
							device.power.get(0).on = true;
							device.power.get(1).on = false;
						}else{
							Power onp = new Power(0, true);
							Power offp = new Power(1, false);
							List<Power> powers = new ArrayList<Power>();
							powers.add(onp);
							powers.add(offp);
							device.power = powers;
						}
					}
					cMD20 = new CMD20_ModifyTimer(task,device);
					}
				else if(device.type == 5)
				{
					
					AirType5Device airType5Device=(AirType5Device) device;
					airType5Device.setPower(isOn);
					airType5Device.temp=current_temperature;
					//模式
					for (int i = 0; i < mode_arr.length; i++) {
						if(mode_arr[i])
						{
							airType5Device.mode=i;
						}
					}
					//风速
					for (int i = 0; i < speed_arr.length; i++) {
						if(speed_arr[i])
						{
							airType5Device.speed=i;
						}

					}
					//风向
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airType5Device.adirect = i;
							airType5Device.mdirect = 0;
						}
					}
					 cMD20 = new  CMD20_ModifyTimer(task, airType5Device);	
					
				} else if (device.type == 10) {
					AirTypeADevice airTypeADevice = (AirTypeADevice) device;
					airTypeADevice.setPower(isOn);
					airTypeADevice.temp = current_temperature;
					//模式
					for (int i = 0; i < mode_arr.length; i++) {
						if(mode_arr[i])
						{
							airTypeADevice.mode=i;
						}
					}
					//风速
					for (int i = 0; i < speed_arr.length; i++) {
						if(speed_arr[i])
						{
							airTypeADevice.speed=i;
						}

					}
					//风向
					for (int i = 0; i < induced_arr.length; i++) {
						if (induced_arr[i]) {
							airTypeADevice.adirect = i;
							airTypeADevice.mdirect = 0;
						}
					}
					cMD20 = new  CMD20_ModifyTimer(task, airTypeADevice);
				}
				else{
					// Other types only change the power state on the refreshed copy.
					device.setPower(isOn);
					cMD20 = new CMD20_ModifyTimer(task, device);
				}
				
				PublicCmdHelper.getInstance().sendCmd(cMD20);
			}
		}else {
			Util.showToast(context, context.getResources().getString(R.string.er0));
		}
	}
	
	/**
	 * 设置滚轮数据
	 * @param hour
	 * @param minute
	 */
	private void setWheelView(int hour,int minute){
		// Labels are zero-padded so item i reads as i, for example 7 becomes 07.
		for(int i = 0; i < hourStr.length; i++){
			hourStr[i] = (i<10)?("0"+i):(""+i);
		}
		for(int i = 0; i < minuteStr.length; i++){
			minuteStr[i] = (i<10)?("0"+i):(""+i);
		}
		
		hourView.setViewAdapter(new ArrayWheelAdapter<String>(this, hourStr));
		minuteView.setViewAdapter(new ArrayWheelAdapter<String>(this, minuteStr));
		
		
		// The four extra wheels get one empty item each.
		wheel_1.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
		wheel_2.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
		wheel_3.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
		wheel_4.setViewAdapter(new ArrayWheelAdapter<String>(this, new String[]{""}));
		
		hourView.setVisibleItems(6);
		minuteView.setVisibleItems(6);

		wheel_1.setVisibleItems(6);
		wheel_2.setVisibleItems(6);
		wheel_3.setVisibleItems(6);
		wheel_4.setVisibleItems(6);
		
		// Cyclic wheels wrap from 23 to 00 and from 59 to 00 when scrolled.
		hourView.setCyclic(true);

		minuteView.setCyclic(true);	
		
		// Works because the item index equals the value.
		hourView.setCurrentItem(hour);
		minuteView.setCurrentItem(minute);
		
	}
	
	@Override
	public void onBackPressed() {
		// Cancels any pending save fallback and re-enables the button before finishing, so the
		// fallback task never runs after the screen closes.
		TimerTaskHelper.getInstance().cancelControlTimer();

		btn_save.setEnabled(true);
		super.onBackPressed();
	}
	
}
