/*
 * Builds an air-conditioner control panel by inflating a layout into the given root. It tracks a
 * temperature clamped to 16..32 and one-of-N choices in boolean arrays: five modes, four speeds
 * and two wind directions, plus seven repeat-day toggles. Clicks on the panel's views flow through
 * onClick to the switch and adjust methods, which update view selection and the arrays. Most of
 * those changes then report to the UpDataListener. When isNew is false, setDevice must be called
 * before show, and setDatas supplies the timer whose schedule and settings are restored. isOn may
 * be called before or after show.
 */
package com.prirolia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 空调遥控器界面
 */
public class AirOperateView implements View.OnClickListener{
	Context context;
	LinearLayout layout_root;
	int device_type;
	TimerInfo timerInfo;
	Device device;
	TranDevice tranDevice;
	AirTypeADevice airtypeADevice;
	AirType5Device airType5Device;
	
	int minimum = 16;// 最小值
	int maximal = 32;// 最大值
	
	int current_temperature = 25;//默认25度
	public UpDataListener updatalistenr;
	/**
	 * Seven day flags, indexed the same way as btn_array, so index 0 is repeat7.
	 */
	boolean[] repeat_arr = new boolean[7];
	/**
	 * At most one entry of mode_arr, speed_arr and induced_arr is true at a time, because each
	 * switch method clears its array before setting one index.
	 */
	boolean[] mode_arr = new boolean[5];
	boolean[] speed_arr = new boolean[4];
	boolean[] induced_arr = new boolean[2];

	View view;
	LinearLayout layout_temperature;
	TextView txt_temperature;
	ImageView img_drop,img_rise;

	LinearLayout layout_mode;
	ImageView iv_air_auto,iv_air_make_cold,iv_air_make_hot,iv_air_send_wind,iv_air_remove_wet;

	LinearLayout layout_speed;
	ImageView iv_air_wind_speed_auto,iv_air_wind_speed_high,iv_air_wind_speed_middle,iv_air_wind_speed_low;

	LinearLayout layout_induced;
	ImageView iv_air_move_wind_left_right,iv_air_move_wind_up_down;

	Button repeat1,repeat2,repeat3,repeat4,repeat5,repeat6,repeat7;
	
	boolean isNew = false;
	/**
	 * Chooses the rotated day decoding in initRepeatDate instead of the direct one.
	 */
	boolean isHourDe = false;
	/**
	 * Read by show to set the initial visibility of the four setting sections, so a value given
	 * through isOn before show takes effect there.
	 */
	boolean isOn = true;

	/**
	 * Filled by show with repeat7 first, so list index 0 is repeat7 and indices 1..6 are
	 * repeat1..repeat6, matching repeat_arr and the indices onClick passes to repeatDate.
	 */
	ArrayList<Button> btn_array = new ArrayList<Button>();
	/**
	 * When isNew is false, show restores saved
	 * state.
	 */
	public AirOperateView(Context context,LinearLayout layout_root,int device_type,boolean isNew,boolean isHourDe,UpDataListener updatalistenr){
		this.context = context;
		this.layout_root = layout_root;
		this.device_type = device_type;
		this.isNew = isNew;
		this.isHourDe = isHourDe;
		this.updatalistenr = updatalistenr;
	}
	
	public void show(){
		// Inflated without a parent and attached to layout_root only after the visibility setup
		// below.
		view = LayoutInflater.from(context).inflate(R.layout.view_air_operate, null);

		layout_temperature = (LinearLayout) view.findViewById(R.id.layout_temperature);
		txt_temperature = (TextView) view.findViewById(R.id.txt_temperature);
		img_drop = (ImageView) view.findViewById(R.id.img_drop);
		img_rise = (ImageView) view.findViewById(R.id.img_rise);

		layout_mode = (LinearLayout) view.findViewById(R.id.layout_mode);
		iv_air_auto = (ImageView) view.findViewById(R.id.iv_air_auto);
		iv_air_make_cold = (ImageView) view.findViewById(R.id.iv_air_make_cold);
		iv_air_make_hot = (ImageView) view.findViewById(R.id.iv_air_make_hot);
		iv_air_send_wind = (ImageView) view.findViewById(R.id.iv_air_send_wind);
		iv_air_remove_wet = (ImageView) view.findViewById(R.id.iv_air_remove_wet);

		layout_speed = (LinearLayout) view.findViewById(R.id.layout_speed);
		iv_air_wind_speed_auto = (ImageView) view.findViewById(R.id.iv_air_wind_speed_auto);
		iv_air_wind_speed_high = (ImageView) view.findViewById(R.id.iv_air_wind_speed_high);
		iv_air_wind_speed_middle = (ImageView) view.findViewById(R.id.iv_air_wind_speed_middle);
		iv_air_wind_speed_low = (ImageView) view.findViewById(R.id.iv_air_wind_speed_low);

		layout_induced = (LinearLayout) view.findViewById(R.id.layout_induced);
		iv_air_move_wind_left_right = (ImageView) view.findViewById(R.id.iv_air_move_wind_left_right);
		iv_air_move_wind_up_down = (ImageView) view.findViewById(R.id.iv_air_move_wind_up_down);

		img_drop.setOnClickListener(this);
		img_rise.setOnClickListener(this);

		iv_air_auto.setOnClickListener(this);
		iv_air_make_cold.setOnClickListener(this);
		iv_air_make_hot.setOnClickListener(this);
		iv_air_send_wind.setOnClickListener(this);
		iv_air_remove_wet.setOnClickListener(this);
		iv_air_wind_speed_auto.setOnClickListener(this);
		iv_air_wind_speed_high.setOnClickListener(this);
		iv_air_wind_speed_middle.setOnClickListener(this);
		iv_air_wind_speed_low.setOnClickListener(this);
		iv_air_move_wind_left_right.setOnClickListener(this);
		iv_air_move_wind_up_down.setOnClickListener(this);
		
		repeat1 = (Button) view.findViewById(R.id.repeat1);
		repeat2 = (Button) view.findViewById(R.id.repeat2);
		repeat3 = (Button) view.findViewById(R.id.repeat3);
		repeat4 = (Button) view.findViewById(R.id.repeat4);
		repeat5 = (Button) view.findViewById(R.id.repeat5);
		repeat6 = (Button) view.findViewById(R.id.repeat6);
		repeat7 = (Button) view.findViewById(R.id.repeat7);

		repeat1.setOnClickListener(this);
		repeat2.setOnClickListener(this);
		repeat3.setOnClickListener(this);
		repeat4.setOnClickListener(this);
		repeat5.setOnClickListener(this);
		repeat6.setOnClickListener(this);
		repeat7.setOnClickListener(this);	

		btn_array.add(repeat7);
		btn_array.add(repeat1);
		btn_array.add(repeat2);
		btn_array.add(repeat3);
		btn_array.add(repeat4);
		btn_array.add(repeat5);
		btn_array.add(repeat6);
		
		// Applies any isOn value set before show; the views do not exist until the lookups above.
		if(isOn){
			layout_temperature.setVisibility(View.VISIBLE);
			layout_mode.setVisibility(View.VISIBLE);
			layout_speed.setVisibility(View.VISIBLE);
			layout_induced.setVisibility(View.VISIBLE);
		}else{
			layout_temperature.setVisibility(View.GONE);
			layout_mode.setVisibility(View.GONE);
			layout_speed.setVisibility(View.GONE);
			layout_induced.setVisibility(View.GONE);
		}
		
		layout_root.addView(view);
		txt_temperature.setText((String.valueOf(current_temperature))+"℃");
		// Hands the screen these arrays and the shown temperature at once; later day toggles reach
		// it through the shared repeat array.
		updatalistenr.CallBack(current_temperature,mode_arr,speed_arr,induced_arr,repeat_arr);
		
		// Restore runs after the first callback, so the listener first sees the defaults and is
		// then called again by each switch method the restore reaches.
		if(!isNew){
			initRepeatDate();
			// Type 254 only keeps the cast device. Types 10 and 5 restore temperature, mode, speed
			// and direction from timerInfo.ctrlinfo, which replaces the cast device reference. Any
			// other type restores only the repeat days.
			if(device.type == 254){
				tranDevice = (TranDevice) device;
			}else if(device.type == 10){
				if(timerInfo == null){
					return;
				}
				airtypeADevice = (AirTypeADevice) device;
				airtypeADevice = (AirTypeADevice) timerInfo.ctrlinfo;
				
				// The temperature is assigned before the loops, so the callbacks fired by the
				// switch methods already carry the restored value.
				current_temperature = airtypeADevice.temp;
				// Example: a stored mode of 2 sets mode_arr[2] and calls switchModel(2). A stored
				// value outside 0..4 matches no index, so no callback fires, mode_arr ends up all
				// false and no mode view is selected.
				for(int i = 0;i < mode_arr.length;i++){
					if(i == airtypeADevice.mode){
						mode_arr[i] = true;
						switchModel(i);
					}else{
						mode_arr[i] = false;
					}
				}
				for(int i = 0;i < speed_arr.length;i++){
					if(i == airtypeADevice.speed){
						speed_arr[i] = true;
						switchwWindSpeed(i);
					}else{
						speed_arr[i] = false;
					}
				}
				for(int i = 0;i < induced_arr.length;i++){
					if(i == airtypeADevice.adirect){
						induced_arr[i] = true;
						switchwWindInduced(i);
					}else{
						induced_arr[i] = false;
					}
				}
				// Overwrites the default text shown earlier in show.
				txt_temperature.setText((String.valueOf(current_temperature))+"℃");
			}else if(device.type == 5){
				if(timerInfo == null){
					return;
				}
				airType5Device = (AirType5Device) device;
				airType5Device = (AirType5Device) timerInfo.ctrlinfo;

				current_temperature = airType5Device.temp;
				for(int i = 0;i < mode_arr.length;i++){
					if(i == airType5Device.mode){
						mode_arr[i] = true;
						switchModel(i);
					}else{
						mode_arr[i] = false;
					}
				}
				for(int i = 0;i < speed_arr.length;i++){
					if(i == airType5Device.speed){
						speed_arr[i] = true;
						switchwWindSpeed(i);
					}else{
						speed_arr[i] = false;
					}
				}
				for(int i = 0;i < induced_arr.length;i++){
					if(i == airType5Device.adirect){
						induced_arr[i] = true;
						switchwWindInduced(i);
					}else{
						induced_arr[i] = false;
					}
				}
				txt_temperature.setText((String.valueOf(current_temperature))+"℃");
			}
		}
	}

	public void setDevice(Device device){
		this.device = device;
	}
	
	public void setDatas(TimerInfo timerInfo){
		this.timerInfo = timerInfo;
	}

	@Override
	public void onClick(View v) {
		// Button ids map to indices that do not follow screen order. The hot, fan and dry views
		// pass 4, 3 and 2. The high, middle and low speed views pass 3, 2 and 1. repeat7 passes 0.
		switch (v.getId()) {
		case R.id.repeat1:
			repeatDate(1);
			break;
		case R.id.repeat2:
			repeatDate(2);
			break;
		case R.id.repeat3:
			repeatDate(3);
			break;
		case R.id.repeat4:
			repeatDate(4);
			break;
		case R.id.repeat5:
			repeatDate(5);
			break;
		case R.id.repeat6:
			repeatDate(6);
			break;
		case R.id.repeat7:
			repeatDate(0);
			break;
		case R.id.iv_air_auto:
			switchModel(0);
			break;
		case R.id.iv_air_make_cold:
			switchModel(1);
			break;
		case R.id.iv_air_make_hot:
			switchModel(4);
			break;
		case R.id.iv_air_send_wind:
			switchModel(3);
			break;
		case R.id.iv_air_remove_wet:
			switchModel(2);
			break;
		case R.id.iv_air_move_wind_left_right:
			switchwWindInduced(0);
			break;
		case R.id.iv_air_move_wind_up_down:
			switchwWindInduced(1);
			break;
		case R.id.iv_air_wind_speed_auto:
			switchwWindSpeed(0);
			break;
		case R.id.iv_air_wind_speed_high:
			switchwWindSpeed(3);
			break;
		case R.id.iv_air_wind_speed_middle:
			switchwWindSpeed(2);
			break;
		case R.id.iv_air_wind_speed_low:
			switchwWindSpeed(1);
			break;
		case R.id.img_drop:
			AdjustmentTemperature("down");
			break;
		case R.id.img_rise:
			AdjustmentTemperature("up");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The null check lets this run before show; in that case only the field changes, and show
	 * applies it later.
	 */
	public void isOn(boolean isOn){
		this.isOn = isOn;
		if(layout_temperature != null){
			if(isOn){
				layout_temperature.setVisibility(View.VISIBLE);
				layout_mode.setVisibility(View.VISIBLE);
				layout_speed.setVisibility(View.VISIBLE);
				layout_induced.setVisibility(View.VISIBLE);
			}else{
				layout_temperature.setVisibility(View.GONE);
				layout_mode.setVisibility(View.GONE);
				layout_speed.setVisibility(View.GONE);
				layout_induced.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Only marks days as selected, never clears them. It does nothing without a timer or a
	 * repeated schedule, and it reads day indices 0..6, so the list needs at least seven entries.
	 */
	public void initRepeatDate(){
		if(timerInfo == null){
			return;
		}
		if(timerInfo.schedinfo.repeated){
			List<Boolean> date = timerInfo.schedinfo.day;
			// Packs day[0] into bit 6 down to day[6] in bit 0; the compound additions cast back to
			// byte, so the sum stays in 8 bits.
			byte timeSum = 0;
			if(date.get(0)){
				timeSum = (byte) 0x40;
			}
			if(date.get(1)){
				timeSum +=0x20;
			}
			if(date.get(2)){
				timeSum +=0x10;
			}
			if(date.get(3)){
				timeSum +=0x08;
			}
			if(date.get(4)){
				timeSum +=0x04;
			}
			if(date.get(5)){
				timeSum +=0x02;
			}
			if(date.get(6)){
				timeSum +=0x01;
			}
			// With isHourDe, day[6] is also copied into bit 7 before rotating. After the rotate,
			// each day[i] lands in bit 5-i, which the checks below map to repeat_arr[i+1], and
			// day[6] wraps to bit 6, that is repeat_arr[0].
			if(isHourDe){
				if(date.get(6)){
					timeSum +=0x80;
				}
				// rotate the day bits right by one
				timeSum = (byte) ((timeSum >> 1) | (timeSum << (8 - 1)));
				if((timeSum>>6 & 0x1) >= 1){
					repeat_arr[0] = true;
					repeat7.setSelected(true);
				}
				if((timeSum>>5 & 0x1) >= 1){
					repeat_arr[1] = true;
					repeat1.setSelected(true);
				}
				if((timeSum>>4 & 0x1) >= 1){
					repeat_arr[2] = true;
					repeat2.setSelected(true);
				}
				if((timeSum>>3 & 0x1) >= 1){
					repeat_arr[3] = true;
					repeat3.setSelected(true);
				}
				if((timeSum>>2 & 0x1) >= 1){
					repeat_arr[4] = true;
					repeat4.setSelected(true);
				}
				if((timeSum>>1 & 0x1) >= 1){
					repeat_arr[5] = true;
					repeat5.setSelected(true);
				}
				if((timeSum>>0 & 0x1) >= 1){
					repeat_arr[6] = true;
					repeat6.setSelected(true);
				}
			}else{
				// Without isHourDe the mapping is direct: day[i] selects repeat_arr[i] and
				// btn_array entry i.
				if(date.get(0)){
					repeat_arr[0] = true;
					repeat7.setSelected(true);
				}
				if(date.get(1)){
					repeat_arr[1] = true;
					repeat1.setSelected(true);
				}
				if(date.get(2)){
					repeat_arr[2] = true;
					repeat2.setSelected(true);
				}
				if(date.get(3)){
					repeat_arr[3] = true;
					repeat3.setSelected(true);
				}
				if(date.get(4)){
					repeat_arr[4] = true;
					repeat4.setSelected(true);
				}
				if(date.get(5)){
					repeat_arr[5] = true;
					repeat5.setSelected(true);
				}
				if(date.get(6)){
					repeat_arr[6] = true;
					repeat6.setSelected(true);
				}
			}
		}
	}

	/**
	 * model must be 0..4. An index outside that range still updates the five views but throws at
	 * the array write, before the listener is called.
	 */
	public void switchModel(int model){
		iv_air_auto.setSelected(model == 0);
		iv_air_make_cold.setSelected(model == 1);
		iv_air_make_hot.setSelected(model == 4);
		iv_air_send_wind.setSelected(model == 3);
		iv_air_remove_wet.setSelected(model == 2);

		for(int i = 0;i < mode_arr.length;i++){
			mode_arr[i] = false;
		}
		mode_arr[model] = true;
		// Passes the field arrays themselves, so the listener sees later changes to them too.
		updatalistenr.CallBack(current_temperature,mode_arr,speed_arr,induced_arr,repeat_arr);
	}

	/**
	 * speed must be 0..3, where 0 is auto and 3 is high. An out-of-range value throws at the array
	 * write after the views change.
	 */
	public void switchwWindSpeed(int speed){
		iv_air_wind_speed_high.setSelected(speed == 3);
		iv_air_wind_speed_middle.setSelected(speed == 2);
		iv_air_wind_speed_low.setSelected(speed == 1);
		iv_air_wind_speed_auto.setSelected(speed == 0);

		for(int i = 0;i < speed_arr.length;i++){
			speed_arr[i] = false;
		}
		speed_arr[speed] = true;
		updatalistenr.CallBack(current_temperature,mode_arr,speed_arr,induced_arr,repeat_arr);
	}

	/**
	 * model must be 0 or 1; 0 is the left-right view and 1 the up-down view.
	 */
	public void switchwWindInduced(int model){
		iv_air_move_wind_left_right.setSelected(model == 0);
		iv_air_move_wind_up_down.setSelected(model == 1);

		for(int i = 0;i < induced_arr.length;i++){
			induced_arr[i] = false;
		}
		induced_arr[model] = true;
		updatalistenr.CallBack(current_temperature,mode_arr,speed_arr,induced_arr,repeat_arr);
	}

	/**
	 * index follows btn_array order and must be 0..6; toggling a day does not notify the listener,
	 * whose repeat array is this one since show.
	 */
	public void repeatDate(int index){
		if(repeat_arr[index]){
			btn_array.get(index).setSelected(false);
			repeat_arr[index] = false;
		}else{
			btn_array.get(index).setSelected(true);
			repeat_arr[index] = true;
		}
	}

	/**
	 * Any string other than "up" lowers the value. The listener is called even when the clamp
	 * leaves the value unchanged, for example "down" at 16 stays 16. The text is updated after the
	 * callback.
	 */
	public void AdjustmentTemperature(String type){
		if(type.equals("up")){
			if(current_temperature < maximal){
				current_temperature++;
			}
		}else{
			if(current_temperature > minimum){
				current_temperature--;
			}
		}
		updatalistenr.CallBack(current_temperature,mode_arr,speed_arr,induced_arr,repeat_arr);
		txt_temperature.setText((String.valueOf(current_temperature))+"℃");
	}
	
	/**
	 * after is the current temperature. The arrays are this object's fields, with lengths 5, 4, 2
	 * and 7.
	 */
	public interface UpDataListener{
		void CallBack(int after,boolean[] mode,boolean[] speed,boolean[] induced,boolean[] repeat);
	}

	public UpDataListener getUpdatalistenr() {
		return updatalistenr;
	}

	/**
	 * show and every switch or adjust call dereference this listener, so it must be non-null
	 * before any of them runs.
	 */
	public void setUpdatalistenr(UpDataListener updatalistenr) {
		this.updatalistenr = updatalistenr;
	}
}
