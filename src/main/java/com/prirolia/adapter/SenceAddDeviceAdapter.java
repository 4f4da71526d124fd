/*
 * Shows one page per room, and each page is a ListView of that room's devices, so the user can
 * pick devices to add to a scene mode. The constructor makes one inner DeviceAdapter per room
 * name, in the same order. getView then gives the adapter at the same position that room's device
 * list from the map and attaches it to the page's ListView. Each device row shows an icon, a name
 * and a status line built from the device's numeric type and its power channels. Tapping a row
 * opens a configuration dialog chosen by that type, with a new scene device tied to the scene's
 * id.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SceneDevice;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.RecyclingPagerAdapter;
import com.prirolia.util.SenceDialogUtil;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SenceAddDeviceAdapter extends RecyclingPagerAdapter {
	/**
	 * Room names in page order; position N here pairs with array_adapters position N and with the
	 * map key for that page.
	 */
	ArrayList<String> array_room_name;
	/**
	 * Device lists keyed by room name; a room name with no key yields an empty page rather than an
	 * error.
	 */
	Map<String, List<Device>> map;
	Context context;
	/**
	 * Filled only in the constructor, one per room given there, and then reused across every bind
	 * of that page.
	 */
	ArrayList<DeviceAdapter> array_adapters = new ArrayList<DeviceAdapter>();
	SceneMode senceMode;
	/**
	 * Replaced with a new instance on every row tap, so it holds the dialog helper of the most
	 * recent tap only.
	 */
	SenceDialogUtil dialogUtil;

	public Map<String, List<Device>> getMap() {
		return map;
	}

	public void setMap(Map<String, List<Device>> map) {
		this.map = map;
	}

	public ArrayList<String> getArray_room_name() {
		return array_room_name;
	}

	public void setArray_room_name(ArrayList<String> array_room_name) {
		this.array_room_name = array_room_name;
	}

	/**
	 * The loop variable is not read; the loop only makes one adapter per room. Each adapter starts
	 * with an empty list, and its real data arrives in getView.
	 */
	public SenceAddDeviceAdapter(Context context,
			ArrayList<String> array_room_name, Map<String, List<Device>> map,
			SceneMode senceMode) {
		this.array_room_name = array_room_name;
		this.map = map;
		this.context = context;
		this.senceMode = senceMode;
		for (String str_romname : array_room_name) {
			array_adapters
					.add(new DeviceAdapter(context, new ArrayList<Device>(),
							senceMode));
		}
	}

	@Override
	public int getCount() {
		// The page count comes from the room list, which getView indexes together with
		// array_adapters by position; a room with no map entry shows an empty page.
		return array_room_name.size();
	}

	/**
	 * Reuses the holder stored in the recycled page's tag, so a page is inflated only when the
	 * pager has no view to recycle.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		ViewHolder_listview holder = null;
		String str_room_name = array_room_name.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_listview, container, false);
			holder = new ViewHolder_listview(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder_listview) convertView.getTag();
		}
		// map.get returns null for a room with no entry; setDatas turns that into an empty list,
		// so the ListView shows no rows instead of failing.
		array_adapters.get(position).setDatas(map.get(str_room_name));
		// The adapter is attached again on each bind, because a recycled page may still hold the
		// ListView adapter of another room.
		holder.listView.setAdapter(array_adapters.get(position));
		return convertView;
	}

	/**
	 * Caches the page's ListView so rebinding a recycled page skips findViewById.
	 */
	public class ViewHolder_listview {

		ListView listView;

		ViewHolder_listview(View view) {
			listView = (ListView) view.findViewById(R.id.listView);
		}

	}

	/**
	 * Builds the rows for one room; its list is swapped through setDatas each time its page is
	 * bound.
	 */
	public class DeviceAdapter extends BaseAdapter {
		Context context;
		List<Device> datas;
		SceneMode senceMode;

		public DeviceAdapter(Context context, List<Device> datas,
				SceneMode senceMode) {
			this.context = context;
			this.datas = datas;
			this.senceMode = senceMode;
		}

		public List<Device> getDatas() {
			return datas;
		}

		public void setDatas(List<Device> datas) {
			// Keeps datas non-null, which getCount and getView rely on.
			this.datas = datas == null ? new ArrayList<Device>() : datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the Device; callers needing the device must index getDatas()
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder_device holder = null;
			// The device is read before the row is inflated, so a position past the list end
			// throws before any view work.
			final Device data = datas.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expandable_sence_child_item, null);
				holder = new ViewHolder_device(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder_device) convertView.getTag();
			}
			// A null entry returns the row as inflated or recycled, without setting its icon, text
			// or click handler.
			if (data == null) {
				return convertView;
			}
			holder.iv_aircondition.setImageResource(GlobalData
					.getResIdByType(data.online, data.type, data.subtype));
			holder.tv_device_name.setText(data.name);
			// The status line starts with the online text, and the type branches below append
			// power details to it; any type not listed shows only the online text.
			if (data.online) {
				int devicetype = data.type;
				Device device = data;
				String str = context.getResources().getString(R.string.on_line);
				// Type 3 adds on or off only when it has exactly one power channel; with any other
				// count only the online text shows.
				if (devicetype == 3) {
					if (device.power != null) {
						if (device.power.size() == 1) {
							if (device.getPowers().get(0).on) {
								str += context.getResources().getString(
										R.string.on);
							} else {
								str += context.getResources().getString(
										R.string.off);
							}
						}
					}
				} else if (devicetype == 1
						|| devicetype == 0) {
					if (device.power != null) {
						if (device.power.size() == 1) {
							if (device.getPowers().get(0).on) {
								str += context.getResources().getString(
										R.string.on);
							} else {
								str += context.getResources().getString(
										R.string.off);
							}
						} else {
							for (int i = 0; i < device.getPowers().size(); i++) {
								if (device.getPowers().get(i).on) {
									if (i == 0) {
										str += context
												.getResources()
												.getString(R.string.one_road_on);
									} else if (i == 1) {
										str += context
												.getResources()
												.getString(R.string.two_road_on);
									} else if (i == 2) {
										str += context
												.getResources()
												.getString(R.string.there_road_on);
									} else if (i == 3) {
										str += context
												.getResources()
												.getString(R.string.four_road_on);
									}
								} else {
									if (i == 0) {
										str += context
												.getResources().getString(
														R.string.one_road_off);

									} else if (i == 1) {
										str += context
												.getResources().getString(
														R.string.two_road_off);
									} else if (i == 2) {
										str += context
												.getResources()
												.getString(
														R.string.there_road_off);
									} else if (i == 3) {
										str += context
												.getResources().getString(
														R.string.four_road_off);
									}
								}
							}
						}
					}
				} else if (devicetype == 13) {
					// Only channel 0 decides on or off; when on, brightness and colour temperature
					// are appended as raw field values.
					LightCWDevice lightCwdevice = (LightCWDevice) device;
					if (lightCwdevice.power != null) {
						if (lightCwdevice.power.get(0).on) {
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.brightness)
									+ (lightCwdevice.brightness)
									+ context.getResources().getString(
											R.string.color_temperature)
									+ lightCwdevice.colortemp;
						} else {
							str += context.getResources().getString(
									R.string.off);
						}
					}

				} else if (devicetype == 4) {
					// Same as above, but the brightness shown comes from the light field.
					LightCDevice lightcdevice = (LightCDevice) device;
					if (lightcdevice.power != null) {
						if (lightcdevice.power.get(0).on) {
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.brightness)
									+ (lightcdevice.light);
						} else {
							str += context.getResources().getString(
									R.string.off);
						}
					}
				} else if (devicetype == 15) {
					// Type 15 reports its brightness2 field as the brightness.
					LightRGBDevice lightdevice = (LightRGBDevice) device;
					if (lightdevice.power != null) {
						if (lightdevice.power.get(0).on) {
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.brightness)
									+ (lightdevice.brightness2);
						} else {
							str += context.getResources().getString(
									R.string.off);
						}
					}
				} else if (devicetype == 12 || devicetype == 6
						|| devicetype == 11) {
					// Channel 0 (white) wins when both channels are on; channel 1 (colour) is read
					// only when channel 0 is off, so the list needs two entries in that case. Both
					// off gives the off text.
					LightRGBDevice lightdevice = (LightRGBDevice) device;
					if (lightdevice.power != null) {
						if (lightdevice.power.get(0).on) {
							str += context.getResources().getString(
									R.string.white_light_on);
							str += context.getResources().getString(
									R.string.brightness)
									+ (lightdevice.brightness1);
						} else if (lightdevice.power.get(1).on) {
							str += context.getResources().getString(
									R.string.colour_light_on);
							str += context.getResources().getString(
									R.string.brightness)
									+ lightdevice.brightness2;
						} else if (!lightdevice.power.get(0).on
								&& !lightdevice.power.get(1).on) {
							str += context.getResources().getString(
									R.string.off);
						}
					}

				} else if (devicetype == 5) {
					// The stored temperature is offset by 16, so temp 8 shows as 24. The mode name
					// comes from judgemode.
					AirType5Device airType5Device = (AirType5Device) device;
					if (airType5Device.power != null) {
						if (airType5Device.isPower()) {
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.temperature)
									+ (airType5Device.temp + 16)
									+ context.getResources().getString(
											R.string.air_model);
							str = str + judgemode(airType5Device.mode);
						} else {
							str += context.getResources().getString(
									R.string.off);
						}
					}
				} else if (devicetype == 10) {
					// Same layout as type 5, read from AirTypeADevice fields.
					AirTypeADevice airTypeADevice = (AirTypeADevice) device;
					if (airTypeADevice.power != null) {
						if (airTypeADevice.isPower()) {
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.temperature)
									+ (airTypeADevice.temp + 16)
									+ context.getResources().getString(
											R.string.air_model);
							str = str + judgemode(airTypeADevice.mode);
						} else {
							str += context.getResources().getString(
									R.string.off);
						}
					}
				} else if (devicetype == 254) {
					TranDevice tranDevice = (TranDevice) device;
					// devdata is a hex string decoded into bytes, and the branch taken depends on
					// the decoded length; any length other than 28 or 32 leaves only the online
					// text.
					byte[] stateByte=Util.hexStringToBytes(tranDevice.devdata);
					if (stateByte.length==28) {
						byte adress=stateByte[13];
						byte big_small = stateByte[3];
						byte type=stateByte[4];
						
						// A 28-byte frame changes no status text; its byte 16 is copied into the
						// shared GlobalData.set_air array.
						GlobalData.set_air[16]=stateByte[16];
					} else if (stateByte.length==32) {
						// Bytes widen to int with sign extension. The lowest bit of byte 17 is the
						// on flag, byte 7 the mode and byte 8 the set temperature offset by 16, so
						// byte 8 = 10 shows 26℃.
						int state=stateByte[17];
						int mode=stateByte[7];
						int setTempN=stateByte[8];
						if((state & 0x01)>=1){
							str += context.getResources().getString(R.string.on)
									+ context.getResources().getString(
											R.string.temperature)
									+ (setTempN + 16)
									+"℃"
									+ context.getResources().getString(
											R.string.air_model);
							str = str + judgemode(mode);
						}else{
							str += context.getResources().getString(
									R.string.off);
						}
							
					}
				}

				holder.tv_online.setText(str);
			} else {
				holder.tv_online.setText(context.getResources().getString(
						R.string.off_line));
			}
			// The listener is set on every bind so a recycled row opens the dialog for its current
			// device, which the handler captures through data.
			holder.lin_nonull.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int device_type = data.type;
					// A new scene device is made on each tap with the scene's id and true; each
					// branch hands it, the device and isNew = true to the helper before opening
					// its dialog.
					SceneDevice sceneDevice = new SceneDevice(
							senceMode.id, true);
					dialogUtil=new SenceDialogUtil(context, data.name);
					if (device_type == 2) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.WifiDialog();
					} else if (device_type == 3
							|| (device_type == 1 && data.power != null && data.power
									.size() == 1)) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.NormalDialog();
					} else if (device_type == 1 && data.power != null
							&& data.power.size() == 4) {// 多口插座
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.outLetSDialog();
					} else if (device_type == 13) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.CwDialog();
					} else if (device_type == 15) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.RGBDialog();
					} else if (device_type == 12
							|| device_type == 6
							|| device_type == 11) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.RGB_CWDialog();
					} else if (device_type == 254
							|| device_type == 10
							|| device_type == 5) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.airDialog();
					} else if (device_type == 16) {
						dialogUtil.device = data;
						dialogUtil.sceneDevice = sceneDevice;
						dialogUtil.isNew = true;
						dialogUtil.curtainDialog();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the four row views; the icon is looked up under the iv_device id.
	 */
	public class ViewHolder_device {

		TextView tv_device_name, tv_online;
		ImageView iv_aircondition;
		LinearLayout lin_nonull;

		ViewHolder_device(View view) {
			tv_device_name = (TextView) view.findViewById(R.id.tv_device_name);
			tv_online = (TextView) view.findViewById(R.id.tv_online);
			iv_aircondition = (ImageView) view.findViewById(R.id.iv_device);
			lin_nonull = (LinearLayout) view.findViewById(R.id.lin_nonull);
		}
	}

	/**
	 * Maps air mode codes 0 through 4 to their localized names and returns null for any other
	 * code. It is used by types 5, 10 and the 32-byte type 254 frame.
	 */
	private String judgemode(int mode) {
		String str = null;
		switch (mode) {
		case 0:
			str = context.getResources().getString(R.string.air_model_auto);
			break;
		case 1:
			str = context.getResources().getString(R.string.air_model_make_cold);
			break;
		case 2:
			str = context.getResources().getString(R.string.air_model_remove_wet);
			break;
		case 3:
			str = context.getResources().getString(R.string.air_model_song_wind);
			break;
		case 4:
			str = context.getResources().getString(R.string.air_model_make_hot);
			break;
		default:
			break;
		}
		return str;
	}
}
