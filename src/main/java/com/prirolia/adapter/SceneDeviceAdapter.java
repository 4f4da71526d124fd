/*
 * Fills a list view with the devices saved in one scene mode, plus one trailing row that opens the
 * screen for adding devices to that scene. Each device row gets its icon, name and online state by
 * looking up the device id in the shared GlobalData device list. An online device also gets a
 * status text built from its power entries and, for some types, brightness, colour temperature or
 * temperature and mode. Tapping a row opens an editing dialog chosen by device type, and
 * long-pressing asks for confirmation before sending a delete command over the shared connection.
 */
package com.prirolia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.SenceAddDeviceActivity;
import com.prirolia.protocol.cmd.client.CMD38_DelSceneDevice;
import com.prirolia.protocol.object.SceneDeviceInfo;
import com.prirolia.protocol.object.SceneMode;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SceneDevice;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.DialogWithOkAndCancel;
import com.prirolia.util.SenceDialogUtil;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose row count is always one more than the device list, so positions 0 to size-1 are
 * devices and position size is the add row.
 */
public class SceneDeviceAdapter extends BaseAdapter {
    private Context context;
    private List<SceneDeviceInfo> list;
    private SceneMode sceneMode;
    /**
     * Replaced on every device-row tap, so it only holds the helper for the most recently opened
     * dialog.
     */
    private SenceDialogUtil dialogUtil;

    /**
     * The list is stored as given and may be null, which getCount and getView treat as showing
     * only the add row.
     */
    public SceneDeviceAdapter(Context context, List<SceneDeviceInfo> list, SceneMode sceneMode) {
        this.context = context;
        this.list = list;
        this.sceneMode = sceneMode;
    }

    /**
     * A null argument becomes an empty list so later size() calls work, and notifyDataSetChanged
     * makes the list view call getView again with the new data.
     */
    public void setList(List<SceneDeviceInfo> list) {
        this.list = list == null ? new ArrayList<SceneDeviceInfo>() : list;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list object the adapter reads, so changes made to it show up on the next
     * redraw.
     */
    public List<SceneDeviceInfo> getList() {
        return list;
    }

    // One extra row at the end for the "add device" entry
    @Override
    public int getCount() {
        // Example: three devices give 4 rows, with positions 0 to 2 for devices and position 3 for
        // the add row.
        return list == null ? 1 : list.size() + 1;
    }

    @Override
    public Object getItem(int arg0) {

        // Only device positions have a matching entry, since the add row has none.
        return list.get(arg0);
    }

    @Override
    public long getItemId(int position) {

        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated once and its child views are cached in a ViewHolder on the tag, so
        // a recycled row reuses them without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.scene_device_item, null);
            holder = new ViewHolder();
            holder.lin_back = (LinearLayout) convertView.findViewById(R.id.lin_back);
            holder.ll_scene_add = (LinearLayout) convertView.findViewById(R.id.sence_add);
            holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
            holder.iv_aircondition = (ImageView) convertView.findViewById(R.id.iv_aircondition);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The add row is the last position, or the only one when the list is null.
        if (list == null || position == list.size()) {
            // Both layouts get their visibility set in each branch because a recycled view may
            // last have shown the other kind of row.
            holder.lin_back.setVisibility(View.GONE);
            holder.ll_scene_add.setVisibility(View.VISIBLE);
            holder.ll_scene_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SenceAddDeviceActivity.class);
                    intent.putExtra("scene", sceneMode);
                    // The ids of the devices already in the scene go along to the add screen in a
                    // bundle, and the bundle is left out when the scene has no devices.
                    if (list != null && list.size() != 0) {
                        ArrayList<String> scene_device_id = new ArrayList<String>();
                        for (int i = 0; i < list.size(); i++) {
                            scene_device_id.add(list.get(i).ctrlinfo.id);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("scene_device_id", scene_device_id);
                        intent.putExtras(bundle);
                    }
                    context.startActivity(intent);
                }
            });
        } else {
            // The device row shows its icon area and hides the add entry.
            holder.lin_back.setVisibility(View.VISIBLE);
            holder.ll_scene_add.setVisibility(View.GONE);
            // The icon resource depends on the online flag as well as the device type and subtype.
            holder.iv_aircondition.setImageResource(GlobalData.getResIdByType(isOnline(list.get(position).ctrlinfo.id), list.get(position).ctrlinfo.type, list.get(position).ctrlinfo.subtype));
            // The displayed name comes from the global list by id, so an id not found there shows
            // an empty name.
            holder.tv_device_name.setText(initData(list.get(position).ctrlinfo.id));

            // An offline or unknown device only shows the off_line text, and the per-type status
            // is built only while online.
            if (isOnline(list.get(position).ctrlinfo.id)) {
                int devicetype = list.get(position).ctrlinfo.type;
                Device device = list.get(position).ctrlinfo;

                // The status starts with the on_line label, and each type branch appends its own
                // details.
                String string = context.getResources().getString(R.string.on_line);
                // Type 3 adds on or off only when it has exactly one power entry, and any other
                // count leaves just the on_line label.
                if (devicetype == 3) {

                    if (device.power != null && device.power.size() == 1) {
                        if (device.getPowers().get(0).on) {
                            string += context.getResources().getString(R.string.on);
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }

                } else if (devicetype == 1 || devicetype == 0) {
                    if (device.power != null) {
                        if (device.power.size() == 1) {
                            if (device.getPowers().get(0).on) {
                                string += context.getResources().getString(R.string.on);
                            } else {
                                string += context.getResources().getString(R.string.off);
                            }
                        } else {
                            for (int i = 0; i < device.getPowers().size(); i++) {
                                if (device.getPowers().get(i).on) {
                                    if (i == 0) {
                                        string += context.getResources().getString(R.string.one_road_on);
                                    } else if (i == 1) {
                                        string += context.getResources().getString(R.string.two_road_on);
                                    } else if (i == 2) {
                                        string += context.getResources().getString(R.string.there_road_on);
                                    } else if (i == 3) {
                                        string += context.getResources().getString(R.string.four_road_on);
                                    }
                                } else {
                                    if (i == 0) {
                                        string += context.getResources().getString(R.string.one_road_off);
                                    } else if (i == 1) {
                                        string += context.getResources().getString(R.string.two_road_off);
                                    } else if (i == 2) {
                                        string += context.getResources().getString(R.string.there_road_off);
                                    } else if (i == 3) {
                                        string += context.getResources().getString(R.string.four_road_off);
                                    }
                                }
                            }
                        }
                    }

                } else if (devicetype == 13) {
                    // Type 13 is cast to LightCWDevice, and only its first power entry decides the
                    // text, with brightness and colortemp appended as raw numbers.
                    LightCWDevice device1 = (LightCWDevice) device;
                    if (device1.power != null) {
                        if (device1.power.get(0).on) {
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + device1.brightness + context.getResources().getString(R.string.color_temperature) + device1.colortemp;
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 4) {
                    // Type 4 appends the light value after the brightness label when the first
                    // power entry is on.
                    LightCDevice device1 = (LightCDevice) device;
                    if (device1.power != null) {
                        if (device1.power.get(0).on) {
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + device1.light;
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 5) {
                    AirType5Device device1 = (AirType5Device) device;
                    if (device1.power != null) {
                        if (device1.isPower()) {
                            // The stored temperature is offset by 16, so temp 9 is shown as 25℃,
                            // and the mode label comes from judgemode.
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (device1.temp + 16) + "℃" + context.getResources().getString(R.string.air_model);
                            string += judgemode(device1.mode);
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 10) {
                    AirTypeADevice device1 = (AirTypeADevice) device;
                    if (device1.power != null) {
                        if (device1.isPower()) {
                            // Type 10 builds the same temperature and mode text as type 5, from an
                            // AirTypeADevice.
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (device1.temp + 16) + "℃" + context.getResources().getString(R.string.air_model);
                            string += judgemode(device1.mode);
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 0xFE) {
                    TranDevice device1 = (TranDevice) device;
                    // Raw state bytes: power flag, mode and set temperature sit at different offsets per frame length
                    byte[] state = Util.hexStringToBytes(device1.devdata);
                    System.out.println("length" + state.length);
                    // In a 17-byte frame, power is bit 0 of byte 13, mode is byte 3 and
                    // temperature is byte 4. Example: byte 13 equal to 0x03 gives 0x03 & 0x01 = 1,
                    // so it reads as on.
                    if (state.length == 17) {
                        int power = state[13], mode = state[3], temp = state[4];
                        if (((power & 0x01)) >= 1) {
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (temp + 16) + "℃" + context.getResources().getString(R.string.air_model);
                            string += judgemode(mode);
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    } else if (state.length == 32) {
                        // In a 32-byte frame the same fields sit at bytes 17, 7 and 8, and frames
                        // of any other length add nothing after the on_line label.
                        int power = state[17], mode = state[7], temp = state[8];
                        if (((power & 0x01)) >= 1) {
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.temperature) + (temp + 16) + "℃" + context.getResources().getString(R.string.air_model);
                            string += judgemode(mode);
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 15) {
                    // Type 15 uses brightness2 and decides on or off from the first power entry
                    // only.
                    LightRGBDevice device1 = (LightRGBDevice) device;
                    if (device1.power != null) {
                        if (device1.power.get(0).on) {
                            string += context.getResources().getString(R.string.on) + context.getResources().getString(R.string.brightness) + device1.brightness2;
                        } else {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                } else if (devicetype == 12 || devicetype == 6 || devicetype == 11) {
                    // For types 12, 6 and 11 the white light (entry 0) takes precedence: if it is
                    // on, brightness1 is shown even when entry 1 is also on, and entry 1 with
                    // brightness2 is checked only when entry 0 is off.
                    LightRGBDevice device1 = (LightRGBDevice) device;
                    if (device1.power != null) {
                        if (device1.power.get(0).on) {
                            string += context.getResources().getString(R.string.white_light_on);
                            string += context.getResources().getString(R.string.brightness) + device1.brightness1;
                        } else if (device1.power.get(1).on) {
                            string += context.getResources().getString(R.string.colour_light_on);
                            string += context.getResources().getString(R.string.brightness) + device1.brightness2;
                        } else if (!device1.power.get(0).on && !device1.power.get(1).on) {
                            string += context.getResources().getString(R.string.off);
                        }
                    }
                }
                holder.tv_online.setText(string);
            } else {
                holder.tv_online.setText(context.getResources().getString(R.string.off_line));
            }

        }

        // This listener is set on every row, including the add row where lin_back is hidden, and
        // the position check skips that row.
        holder.lin_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (position != list.size()) {
                    Device device = list.get(position).ctrlinfo;
                    int device_type = device.type;
                    // The SceneDevice is built from this entry's scene id, and the dialog helper
                    // is titled with the device name. Each branch sets device and sceneDevice and
                    // sets isNew to false before calling the dialog method for the type.
                    SceneDevice sceneDevice = new SceneDevice(list.get(position).scenedev.sceneid, true);
                    dialogUtil = new SenceDialogUtil(context, initData(list.get(position).ctrlinfo.id));
                    if (device_type == 2) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.WifiDialog();

                    } else if (device_type == 3 || (device_type == 1 && device.power.size() == 1)) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.NormalDialog();

                    } else if (device_type == 1 && device.power.size() == 4) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.outLetSDialog();

                    } else if (device_type == 13) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.CwDialog();

                    } else if (device_type == 15) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.RGBDialog();

                    } else if (device_type == 12 || device_type == 6 || device_type == 11) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.RGB_CWDialog();

                    } else if (device_type == 0xFE || device_type == 10 || device_type == 5) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.airDialog();

                    } else if (device_type == 16) {
                        dialogUtil.device = device;
                        dialogUtil.sceneDevice = sceneDevice;
                        dialogUtil.isNew = false;
                        dialogUtil.curtainDialog();

                    }
                }

            }
        });

        // Returning true marks the long press as handled, so the click listener above does not
        // also open an edit dialog.
        holder.lin_back.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogWithOkAndCancel.DelListener delListener = new DialogWithOkAndCancel.DelListener() {

                    @Override
                    public void callbacks() {
                        // The delete command is only sent while the shared connection reports
                        // itself connected, and otherwise a toast shows the er0 message. Nothing
                        // here removes the entry from list, so the row stays until setList brings
                        // new data.
                        if (PublicCmdHelper.getInstance().isConnected()) {
                            // The command carries the scene id and the device id of the row that
                            // was long-pressed.
                            CMD38_DelSceneDevice cmd38_DelSceneDevice = new CMD38_DelSceneDevice(list.get(position).scenedev.sceneid, list.get(position).ctrlinfo.id);
                            PublicCmdHelper.getInstance().sendCmd(cmd38_DelSceneDevice);
                        } else {
                            Util.showToast(context, context.getResources().getString(R.string.er0));
                        }
                    }
                };
                DialogWithOkAndCancel dialog = new DialogWithOkAndCancel(context, context.getResources().getString(R.string.tip), context
                        .getResources().getString(R.string.is_del_device), delListener);
                dialog.show();
                return true;
            }
        });
        return convertView;
    }

    /**
     * This is a linear scan of the global device list that returns true only for a matching id
     * whose online flag is set, so an unknown id counts as offline. getView calls it twice for
     * each device row.
     */
    private boolean isOnline(String str) {
        for (int i = 0; i < GlobalData.getInfos().size(); i++) {
            if (GlobalData.getInfos().get(i).id.equals(str) && GlobalData.getInfos().get(i).online) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the first device with a matching id, or an empty string when none
     * matches. The scan holds the lock of the list object returned by getInfos, so other code
     * locking that same object cannot run during it.
     */
    private String initData(String str) {
        String deviceId = "";
        synchronized (GlobalData.getInfos()) {
            for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                if (GlobalData.getInfos().get(i).id.equals(str)) {
                    deviceId = GlobalData.getInfos().get(i).name;
                    break;
                }
            }
        }
        return deviceId;
    }

    /**
     * Holds the child views found once when a row is inflated, and is stored as the row's tag for
     * reuse.
     */
    private static class ViewHolder {
        LinearLayout ll_scene_add;
        LinearLayout lin_back;
        TextView tv_device_name;
        TextView tv_online;
        ImageView iv_aircondition;
    }

    /**
     * Maps mode values 0 to 4 to their mode label strings, for example 1 gives
     * air_model_make_cold. Any other value leaves s null.
     */
    private String judgemode(int mode) {
        String s = null;
        switch (mode) {
            case 0x00:
                s = context.getResources().getString(R.string.air_model_auto);
                break;
            case 0x01:
                s = context.getResources().getString(R.string.air_model_make_cold);
                break;
            case 0x02:
                s = context.getResources().getString(R.string.air_model_remove_wet);
                break;
            case 0x03:
                s = context.getResources().getString(R.string.air_model_song_wind);
                break;
            case 0x4:
                s = context.getResources().getString(R.string.air_model_make_hot);
                break;
        }
        return s;
    }
}
