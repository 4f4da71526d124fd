/*
 * Shows modal dialogs where the user picks the state a device should take inside a scene, then
 * sends that state to the network layer. If isNew is true, confirming sends a
 * CMD36_AddSceneDevice; if it is false, confirming sends a CMD3A_ModifySceneDevice. The caller
 * first sets device, sceneDevice and isNew, then calls the dialog method that matches the device
 * kind: plain on/off, curtain, four outlets, CW light, RGB light, combined RGB/CW light, air unit,
 * or a list of outlets. Each method closes any earlier dialog and, when editing, preloads its
 * controls from device. It keeps the user's choices in instance fields such as ischoose, outletmap
 * and the air_* values, and on confirm builds a fresh device object from them. For one air device
 * kind, settings are also packed into the static set_air_array, which every instance shares.
 */
package com.prirolia.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.WifiDialogAdapter;
import com.prirolia.custom_view.GetRGBView;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD36_AddSceneDevice;
import com.prirolia.protocol.cmd.client.CMD3A_ModifySceneDevice;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.SceneDevice;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance can open any of the dialogs in turn. Fields like the air flags and air_* values
 * carry over from one call to the next unless the method being called resets them, so do not
 * assume a fresh state on every call.
 */
public class SenceDialogUtil {
    /**
     * Holds the on/off choice: -1 means nothing chosen, 0 means off and 1 means on. Every
     * single-choice dialog resets it to -1 when it opens. Each confirm handler in those dialogs
     * refuses -1 with a toast and leaves the dialog open.
     */
    private int ischoose=-1;
    /**
     * Holds the dialog on screen now. Each dialog method dismisses the old one through
     * cancelDialog before replacing it. The cancel and confirm listeners read this field when
     * clicked, so they close whatever dialog it holds at that moment.
     */
    private Dialog dialog;
    private Context context;
    /**
     * Used only by RGB_CWDialog. It is true while the RGB panel is the active tab, and it decides
     * which channel the confirm handler writes and which panel the open button shows.
     */
    private boolean isrgb=true;
    /**
     * Scratch values that the light confirm handlers compute from the sliders just before sending.
     * They are raised to at least 1, so neither is ever sent as 0.
     */
    private int light;
    private int speed;
    /**
     * The device being placed in the scene. It must be set and non-null before any dialog method
     * runs, because every method reads it both while building the dialog and again inside its
     * confirm handler.
     */
    public Device device;
    /**
     * The scene passed unchanged to the add or modify command.
     */
    public SceneDevice sceneDevice;
    /**
     * Chooses between add and modify. True labels the confirm button "add" and sends CMD36. False
     * labels it "save", preloads the controls from device, and sends CMD3A.
     */
    public boolean isNew;
    /**
     * Scratch colour temperature that the CW confirm handlers compute from the slider. A progress
     * of 100 gives 127.
     */
    private int colortemp;
    /**
     * Typed views of device that judgeType sets. The air confirm handler replaces them with
     * freshly built objects before sending.
     */
    private TranDevice tranDevice;
    private AirType5Device airType5Device;
    private AirTypeADevice airtypeADevice;
    /**
     * Air settings shown in airDialog. air_mode runs 0..4, air_tp is an offset 0..16 displayed as
     * air_tp+16 ℃, air_wspeed runs 0..3, and air_movew runs 1..2. The step buttons enforce these
     * bounds, but values preloaded from a device are not checked.
     */
    private int  air_mode,air_tp,air_wspeed,air_movew;
    /**
     * Seventeen bytes shared by every instance and kept between dialogs. Index 0 is set once in
     * the static block, and the copy loops in airDialog start at index 1, so it never changes.
     * Indices 1..16 hold the air settings and are hex-encoded into devdata when a tran_flag device
     * is confirmed.
     */
    public static byte[] set_air_array = new byte[17];
    /**
     * The temperature shown after a step button press, equal to air_tp+16; for example, air_tp 9
     * gives 25.
     */
    private int tp;//显示的温度;
    /**
     * The dialog title. Every dialog except curtainDialog shows it; curtainDialog shows a fixed
     * string instead.
     */
    String msg;
    /**
     * Maps an outlet position to its chosen on state. On confirm, only the positions present as
     * keys replace entries in the device's power list; positions the user never touched keep their
     * current entry.
     */
    private Map<Integer, Boolean> outletmap = new HashMap<Integer, Boolean>();
    /**
     * judgeType sets these so that exactly one is true when the type matches. airDialog reads them
     * to decide how to load and how to build the command.
     */
    private boolean tran_flag=false,air_A_flag=false,air_5_flag=false;

    static {
        set_air_array[0] = 6;
    }

    /**
     * Stores only the context and the title. The device, scene and mode fields are public and must
     * be assigned separately before a dialog is shown.
     */
    public SenceDialogUtil(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    /**
     * Handles a single on/off channel. When editing, it reads power entry 0, so the device's power
     * list must hold at least one entry.
     */
    public void NormalDialog() {
        cancelDialog();
        ischoose = -1;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_normal_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        TextView textView = (TextView) dialog.findViewById(R.id.normal_dialog_title);
        textView.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        // When editing, the current state is preselected and ischoose matches it, so the user can
        // save without clicking anything.
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            if (device.getPowers().get(0).on) {
                btn_open.setSelected(true);
                ischoose=1;
            } else {
                btn_open.setSelected(false);
                btn_close.setSelected(true);
                ischoose=0;
            }
        }
        // Acting only when the state is not already on keeps exactly one of the two buttons
        // selected; a repeated click on the selected button does nothing.
        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                }
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                }
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The order of checks matters. With no connection, a toast is shown and the dialog still
        // closes. With a connection but no choice, a toast is shown and the method returns early,
        // so the dialog stays open for the user to pick.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    // The command receives a new Device built from the identity fields of device.
                    // Type is not a constructor argument, so it is copied separately on the next
                    // line.
                    Device device_nor = new Device(device.id, device.pid, device.name, device.place,device.online, device.power);
                    device_nor.type=device.type;
                    if(ischoose==0){
                        device_nor.setPower(false);
                    }else {
                        device_nor.setPower(true);
                    }
                    if(isNew){
                        CMD36_AddSceneDevice cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    }else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice=new CMD3A_ModifySceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                // Reached both after sending and after the connection toast, so a failed
                // connection also closes the dialog.
                dialog.dismiss();
            }
        });
        // Touching outside no longer closes the dialog, so the cancel and confirm buttons are the
        // normal ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Reuses the on/off layout with a fixed title and a relabelled close button. It stores the
     * curtain state as two power entries rather than one.
     */
    public void curtainDialog() {
        cancelDialog();
        ischoose = -1;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_normal_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        TextView textView = (TextView) dialog.findViewById(R.id.normal_dialog_title);
        textView.setText(context.getResources().getString(R.string.curtains));
        btn_close.setText(context.getResources().getString(R.string.close));
        btn_confirm.setText(context.getResources().getString(R.string.add));
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            // When editing, open means power entry 0 is on; the confirm handler below writes the
            // same encoding.
            if (device.getPowers().get(0).on) {
                btn_open.setSelected(true);
                ischoose=1;
            } else {
                btn_open.setSelected(false);
                btn_close.setSelected(true);
                ischoose=0;
            }
        }
        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                }
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                }
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    Device device_nor = new Device(device.id, device.pid, device.name, device.place,device.online, device.power);
                    device_nor.type=device.type;
                    // Closing is encoded as entry 0 off and entry 1 on. An existing two-entry list
                    // is changed in place; any other size is replaced by a new list.
                    if (ischoose==0) {
                        if (device_nor.power != null) {
                            if(device_nor.power.size()==2){
                                device_nor.power.get(1).on=true;
                                device_nor.power.get(0).on=false;
                            }else {
                                // Fallback for a list that is not exactly two long. The
                                // replacement holds Power(0,false) followed by Power(1,true).
                                Power power1 = new Power(0, false);
                                Power power2 = new Power(1, true);
                                List<Power> powers = new ArrayList<Power>();
                                powers.add(power1);
                                powers.add(power2);
                                device_nor.power = powers;
                            }

                        } else {
                            Power power1 = new Power(0, false);
                            Power power2 = new Power(1, true);
                            List<Power> powers = new ArrayList<Power>();
                            powers.add(power1);
                            powers.add(power2);
                            device_nor.power = powers;
                        }
                    } else {
                        // Opening is encoded as entry 0 on and entry 1 off, the reverse of
                        // closing.
                        if (device_nor.power != null) {
                            if(device_nor.power.size()==2){
                                device_nor.power.get(0).on=true;
                                device_nor.power.get(1).on=false;
                            }else {
                                // The fallback list for opening holds Power(1,false) first and
                                // Power(0,true) second.
                                Power power1 = new Power(1, false);
                                Power power2 = new Power(0, true);
                                List<Power> powers = new ArrayList<Power>();
                                powers.add(power1);
                                powers.add(power2);
                                device_nor.power = powers;
                            }
                        } else {
                            Power power1 = new Power(1, false);
                            Power power2 = new Power(0, true);
                            List<Power> powers = new ArrayList<Power>();
                            powers.add(power1);
                            powers.add(power2);
                            device_nor.power = powers;
                        }
                    }
                    if(isNew){
                        CMD36_AddSceneDevice cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    }else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice=new CMD3A_ModifySceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Handles exactly four outlets. When editing, it reads power entries 0..3 directly, so the
     * device must carry at least four entries.
     */
    public void outLetSDialog() {
        cancelDialog();
        // A new map is created on each open, so choices made in an earlier dialog on this instance
        // are not sent again.
        if(outletmap!=null){
            outletmap = new HashMap<Integer, Boolean>();
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_outlet_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final Button btn_open_1 = (Button) dialog.findViewById(R.id.btn_open_1);
        final  Button btn_close_1 = (Button) dialog.findViewById(R.id.btn_closed_1);
        final  Button btn_open_2 = (Button) dialog.findViewById(R.id.btn_open_2);
        final  Button btn_close_2 = (Button) dialog.findViewById(R.id.btn_closed_2);
        final  Button btn_open_3 = (Button) dialog.findViewById(R.id.btn_open_3);
        final  Button btn_close_3 = (Button) dialog.findViewById(R.id.btn_closed_3);
        final  Button btn_open_4 = (Button) dialog.findViewById(R.id.btn_open_4);
        final  Button btn_close_4 = (Button) dialog.findViewById(R.id.btn_closed_4);
        TextView normal_dialog_title = (TextView) dialog.findViewById(R.id.normal_dialog_title);
        normal_dialog_title.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            // Preloading every outlet means an unchanged edit still has a non-empty map, passes
            // the empty check and sends the current states.
            for(int i=0;i<device.power.size();i++){
                outletmap.put(i, device.power.get(i).on);
            }
            if (device.power.get(0).on) {
                btn_open_1.setSelected(true);
            } else {
                btn_open_1.setSelected(false);
                btn_close_1.setSelected(true);
            }
            if (device.power.get(1).on) {
                btn_open_2.setSelected(true);
            } else {
                btn_open_2.setSelected(false);
                btn_close_2.setSelected(true);
            }
            if (device.power.get(2).on) {
                btn_open_3.setSelected(true);
            } else {
                btn_open_3.setSelected(false);
                btn_close_3.setSelected(true);
            }
            if (device.power.get(3).on) {
                btn_open_4.setSelected(true);
            } else {
                btn_open_4.setSelected(false);
                btn_close_4.setSelected(true);
            }
        }
        // Each outlet pair is independent. Every click writes its entry even if that button was
        // already selected, so the map records any outlet the user pressed.
        btn_open_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(0, true);
                btn_close_1.setSelected(false);
                btn_open_1.setSelected(true);
            }
        });
        btn_close_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(0, false);
                btn_close_1.setSelected(true);
                btn_open_1.setSelected(false);
            }
        });

        btn_open_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(1, true);
                btn_close_2.setSelected(false);
                btn_open_2.setSelected(true);
            }
        });
        btn_close_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(1, false);
                btn_close_2.setSelected(true);
                btn_open_2.setSelected(false);
            }
        });
        btn_open_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(2, true);
                btn_close_3.setSelected(false);
                btn_open_3.setSelected(true);
            }
        });

        btn_close_3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(2, false);
                btn_close_3.setSelected(true);
                btn_open_3.setSelected(false);
            }
        });
        btn_open_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(3, true);
                btn_close_4.setSelected(false);
                btn_open_4.setSelected(true);
            }
        });
        btn_close_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                outletmap.put(3, false);
                btn_close_4.setSelected(true);
                btn_open_4.setSelected(false);
            }
        });

        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    // In add mode, an empty map means no outlet was pressed, so the user is asked
                    // to choose and the dialog stays open.
                    if(outletmap == null || outletmap.size() == 0){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    Device device_nor=new Device(device.id,device.pid,device.name,device.place,device.online,device.power);
                    device_nor.type=device.type;
                    // Only positions 0..3 that have keys are replaced. For example, if only outlet
                    // 2 was set off, the map {2=false} replaces just entry 2 with Power(2,false),
                    // and entries 0, 1 and 3 stay as they are in device_nor.power.
                    for(int i=0;i<=3;i++){
                        if(outletmap.containsKey(i)){
                            Power power=new Power(i, outletmap.get(i));
                            device_nor.power.set(i, power);
                        }
                    }
                    if(isNew){
                        CMD36_AddSceneDevice cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    }else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice=new CMD3A_ModifySceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Handles a cold/warm white light: on/off plus brightness and colour temperature sliders. The
     * sliders are shown only while on is chosen.
     */
    public void CwDialog() {
        cancelDialog();
        ischoose = -1;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_cw_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        final SeekBar seek_light=(SeekBar) dialog.findViewById(R.id.seek_light);
        final SeekBar seek_color_temp=(SeekBar) dialog.findViewById(R.id.seek_color_temp);
        final LinearLayout layout_brightness=(LinearLayout) dialog.findViewById(R.id.layout_brightness);
        final LinearLayout layout_temperature=(LinearLayout) dialog.findViewById(R.id.layout_temperature);
        final TextView normal_dialog_title = (TextView) dialog.findViewById(R.id.normal_dialog_title);
        final View view_01=dialog.findViewById(R.id.view_01);
        final View view_02=dialog.findViewById(R.id.view_02);
        normal_dialog_title.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        // When editing, panel visibility follows the stored on state, so an off light opens with
        // its sliders hidden.
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            if (device.getPowers().get(0).on) {
                btn_open.setSelected(true);
                ischoose=1;
                layout_brightness.setVisibility(View.VISIBLE);
                layout_temperature.setVisibility(View.VISIBLE);
                view_01.setVisibility(View.VISIBLE);
                view_02.setVisibility(View.VISIBLE);
            } else {
                btn_close.setSelected(true);
                ischoose=0;
                layout_brightness.setVisibility(View.GONE);
                layout_temperature.setVisibility(View.GONE);
                view_01.setVisibility(View.GONE);
                view_02.setVisibility(View.GONE);
            }
            // When editing, device must actually be a LightCWDevice, or this cast throws
            // ClassCastException.
            LightCWDevice cwdevice=(LightCWDevice) device;
            // Maps device brightness onto the slider. For example, brightness 15 gives 100 and
            // brightness 3 gives 20. The integer division rounds up, so saving gives the same
            // brightness back.
            seek_light.setProgress((cwdevice.brightness*20+2)/3);
            // Reverses the 1.27 scale used on confirm and truncates. For example, colortemp 127
            // gives 100, and colortemp 50 gives 39 (50/1.27 is about 39.4).
            if(cwdevice.colortemp==0){
                seek_color_temp.setProgress(0);
            }else {
                seek_color_temp.setProgress((int) (cwdevice.colortemp/1.27));
            }
        }
        // Open reveals the two slider panels and close hides them. The sliders keep their values
        // while hidden and are still read on confirm.
        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                    layout_brightness.setVisibility(View.VISIBLE);
                    layout_temperature.setVisibility(View.VISIBLE);
                    view_01.setVisibility(View.VISIBLE);
                    view_02.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                    layout_brightness.setVisibility(View.GONE);
                    layout_temperature.setVisibility(View.GONE);
                    view_01.setVisibility(View.GONE);
                    view_02.setVisibility(View.GONE);
                }
            }
        });

        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    // A new LightCWDevice is built because its constructor takes only the identity
                    // fields. Online state and type are copied afterwards.
                    LightCWDevice device_CW=new LightCWDevice(device.id,device.pid,device.name,device.place);
                    device_CW.online=device.online;
                    device_CW.type=device.type;
                    if(ischoose==0){
                        device_CW.setPower(false);
                    }else {
                        device_CW.setPower(true);
                    }
                    // Truncates progress*0.15. For example, progress 50 gives 7, and progress 0 to
                    // 6 gives 0, which is raised to 1, so the brightness sent is at least 1.
                    light=(int) (seek_light.getProgress()*0.15);
                    if(light==0){
                        light=1;
                    }
                    // Truncates progress*1.27. For example, progress 50 gives 63 and progress 100
                    // gives 127.
                    colortemp=(int) (seek_color_temp.getProgress()*1.27);
                    device_CW.colortemp = colortemp;
                    device_CW.brightness = light;
                    if (isNew) {
                        CMD36_AddSceneDevice cmd36_AddSceneDevice = new CMD36_AddSceneDevice(sceneDevice, device_CW);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    } else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice = new CMD3A_ModifySceneDevice(sceneDevice, device_CW);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles an RGB light: on/off, a colour picker, brightness, a mode number from 0 to 15 and a
     * speed slider. The four setting panels show only while on is chosen.
     */
    public void RGBDialog() {
        cancelDialog();
        ischoose = -1;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_rgb_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final ImageButton iv_add = (ImageButton) dialog.findViewById(R.id.iv_add);
        final ImageButton iv_reduce = (ImageButton) dialog.findViewById(R.id.iv_reduce);
        final Button tv_mode = (Button) dialog.findViewById(R.id.tv_mode);
        final SeekBar seek_light=(SeekBar) dialog.findViewById(R.id.seek_light);
        final SeekBar seek_speed=(SeekBar) dialog.findViewById(R.id.seek_speed);
        final TextView txt_title=(TextView) dialog.findViewById(R.id.txt_title);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        final GetRGBView color_view=(GetRGBView) dialog.findViewById(R.id.color_view);
        final RelativeLayout layout_color=(RelativeLayout) dialog.findViewById(R.id.layout_color);
        final LinearLayout layout_light=(LinearLayout) dialog.findViewById(R.id.layout_light);
        final RelativeLayout layout_mode=(RelativeLayout) dialog.findViewById(R.id.layout_mode);
        final LinearLayout layout_speed=(LinearLayout) dialog.findViewById(R.id.layout_speed);
        final View view_01=dialog.findViewById(R.id.view_01);
        final View view_02=dialog.findViewById(R.id.view_02);
        final View view_03=dialog.findViewById(R.id.view_03);
        txt_title.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            if (device.getPowers().get(0).on) {
                btn_open.setSelected(true);
                ischoose=1;
                layout_color.setVisibility(View.VISIBLE);
                layout_light.setVisibility(View.VISIBLE);
                layout_mode.setVisibility(View.VISIBLE);
                layout_speed.setVisibility(View.VISIBLE);
                view_01.setVisibility(View.VISIBLE);
                view_02.setVisibility(View.VISIBLE);
                view_03.setVisibility(View.VISIBLE);
            } else {
                btn_close.setSelected(true);
                ischoose=0;
                layout_color.setVisibility(View.GONE);
                layout_light.setVisibility(View.GONE);
                layout_mode.setVisibility(View.GONE);
                layout_speed.setVisibility(View.GONE);
                view_01.setVisibility(View.GONE);
                view_02.setVisibility(View.GONE);
                view_03.setVisibility(View.GONE);
            }
            // When editing, device must be a LightRGBDevice for this cast to succeed.
            LightRGBDevice rgbdevice=(LightRGBDevice) device;
            // The mode is kept only as the button's text. The step buttons and the confirm handler
            // parse it back, so it must always hold a plain integer, or parseInt throws
            // NumberFormatException.
            tv_mode.setText(new StringBuilder().append(rgbdevice.mode).toString());
            seek_light.setProgress((rgbdevice.brightness2*20+2)/3);
            if(rgbdevice.freq==0){
                seek_speed.setProgress(0);
            }else {
                // freq takes the brightness scale too, so saving unchanged keeps it: freq 4 gives
                // 27, which saves as 4 again.
                seek_speed.setProgress((rgbdevice.freq*20+2)/3);
            }
        }

        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                    layout_color.setVisibility(View.VISIBLE);
                    layout_light.setVisibility(View.VISIBLE);
                    layout_mode.setVisibility(View.VISIBLE);
                    layout_speed.setVisibility(View.VISIBLE);
                    view_01.setVisibility(View.VISIBLE);
                    view_02.setVisibility(View.VISIBLE);
                    view_03.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                    layout_color.setVisibility(View.GONE);
                    layout_light.setVisibility(View.GONE);
                    layout_mode.setVisibility(View.GONE);
                    layout_speed.setVisibility(View.GONE);
                    view_01.setVisibility(View.GONE);
                    view_02.setVisibility(View.GONE);
                    view_03.setVisibility(View.GONE);
                }
            }
        });
        // Steps up through 0..15 and wraps from 15 back to 0.
        iv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode=Integer.parseInt(tv_mode.getText().toString().trim());
                if(mode!=15){
                    mode++;
                }else {
                    mode=0;
                }
                tv_mode.setText(new StringBuilder().append(mode).toString());
            }
        });
        // Steps down but stops at 0 instead of wrapping. A press at 0 leaves the text unchanged.
        iv_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode=Integer.parseInt(tv_mode.getText().toString().trim());
                if(mode!=0){
                    mode--;
                    tv_mode.setText(new StringBuilder().append(mode).toString());
                }
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    // Unlike the CW constructor, this one takes type directly, so only online is
                    // copied afterwards.
                    LightRGBDevice device_rgb = new LightRGBDevice(device.id, device.pid, device.name, device.place,device.type);
                    device_rgb.online = device.online;
                    if (ischoose == 0) {
                        device_rgb.setPower(false);
                    } else {
                        device_rgb.setPower(true);
                    }
                    device_rgb.mode=Integer.parseInt(tv_mode.getText().toString().trim());
                    // Both values use the same truncating 0.15 scale with a floor of 1. For
                    // example, progress 40 gives 6, and progress 3 gives 0, which becomes 1.
                    light = (int) (seek_light.getProgress() * 0.15);
                    speed = (int) (seek_speed.getProgress() * 0.15);
                    if (light == 0) {
                        light = 1;
                    }
                    if (speed == 0) {
                        speed = 1;
                    }
                    // The colour comes from the first three entries of the picker's array, read at
                    // confirm time.
                    device_rgb.r = color_view.getRGB()[0];
                    device_rgb.g = color_view.getRGB()[1];
                    device_rgb.b = color_view.getRGB()[2];

                    device_rgb.freq = speed;
                    device_rgb.brightness2 = light;
                    if (isNew) {
                        CMD36_AddSceneDevice cmd36_AddSceneDevice = new CMD36_AddSceneDevice(sceneDevice, device_rgb);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    } else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice = new CMD3A_ModifySceneDevice(sceneDevice, device_rgb);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Handles a light with an RGB channel and a CW channel shown as two tabs. Power entry 1
     * carries the RGB on state and entry 0 the CW on state, so the device's power list needs at
     * least two entries.
     */
    public void RGB_CWDialog() {
        cancelDialog();
        ischoose = -1;
        isrgb = true;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_rgb_cw_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final ImageButton iv_add = (ImageButton) dialog.findViewById(R.id.iv_add);
        final ImageButton iv_reduce = (ImageButton) dialog.findViewById(R.id.iv_reduce);
        final TextView tv_mode = (TextView) dialog.findViewById(R.id.tv_mode);
        final SeekBar seek_light=(SeekBar) dialog.findViewById(R.id.seek_light);
        final SeekBar seek_speed=(SeekBar) dialog.findViewById(R.id.seek_speed);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        final GetRGBView color_view=(GetRGBView) dialog.findViewById(R.id.color_view);


        final SeekBar seek_light_cw=(SeekBar) dialog.findViewById(R.id.seek_light_cw);
        final SeekBar seek_color_temp=(SeekBar) dialog.findViewById(R.id.seek_color_temp);
        final Button btn_rgb_switch = (Button) dialog.findViewById(R.id.btn_rgb_switch);
        final Button btn_cw_switch = (Button) dialog.findViewById(R.id.btn_cw_switch);

        final LinearLayout ll_rgb=(LinearLayout) dialog.findViewById(R.id.ll_rgb);
        final LinearLayout ll_cw=(LinearLayout) dialog.findViewById(R.id.ll_cw);
        final TextView tv_device_name=(TextView) dialog.findViewById(R.id.tv_device_name);
        tv_device_name.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        // Every open starts on the RGB tab, whichever tab was used last time.
        isrgb=true;
        btn_rgb_switch.setSelected(true);
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            LightRGBDevice rgb_CW_colorDevice=(LightRGBDevice) device;
            // The RGB tab opens from power entry 1, matching the confirm encoding below.
            if (device.power.get(1).on) {
                btn_open.setSelected(true);
                ischoose=1;
            } else if(!device.power.get(1).on){
                btn_close.setSelected(true);
                ischoose=0;
            }
            tv_mode.setText(new StringBuilder().append(rgb_CW_colorDevice.mode).toString());
            seek_light.setProgress((rgb_CW_colorDevice.brightness2*20+2)/3);
            if(rgb_CW_colorDevice.freq==0){
                seek_speed.setProgress(0);
            }else {
                seek_speed.setProgress((rgb_CW_colorDevice.freq*20+2)/3);
            }
        }
        // Clicking while RGB is already active does nothing. Otherwise it clears the on/off choice
        // so the user must pick again, and it does not reload the RGB values from device.
        btn_rgb_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isrgb){ return;}
                ischoose=-1;
                btn_open.setSelected(false);
                btn_close.setSelected(false);
                btn_rgb_switch.setSelected(true);
                btn_cw_switch.setSelected(false);
                ll_rgb.setVisibility(View.VISIBLE);
                ll_cw.setVisibility(View.GONE);
                isrgb=true;
            }
        });
        // Switching from RGB clears the choice and shows the CW panel. When editing, it also
        // reloads the CW state from power entry 0, brightness1 and colortemp, so every switch to
        // CW resets the CW sliders to the stored values.
        btn_cw_switch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isrgb){
                    ischoose=-1;
                    btn_open.setSelected(false);
                    btn_close.setSelected(false);
                    btn_rgb_switch.setSelected(false);
                    btn_cw_switch.setSelected(true);
                    ll_cw.setVisibility(View.VISIBLE);
                    ll_rgb.setVisibility(View.GONE);
                    isrgb=false;
                    if(!isNew){
                        if (device.getPowers().get(0).on) {
                            btn_open.setSelected(true);
                            ischoose=1;
                        } else {
                            btn_close.setSelected(true);
                            ischoose=0;
                        }
                        LightRGBDevice cwdevice=(LightRGBDevice) device;
                        seek_light_cw.setProgress((cwdevice.brightness1*20+2)/3);
                        if(cwdevice.colortemp==0){
                            seek_color_temp.setProgress(0);
                        }else {
                            seek_color_temp.setProgress((int) (cwdevice.colortemp/1.27));
                        }
                    }
                }
            }
        });


        // Open shows only the panel of the active tab, chosen by isrgb.
        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                    if(isrgb){
                        ll_cw.setVisibility(View.GONE);
                        ll_rgb.setVisibility(View.VISIBLE);
                    }else {
                        ll_cw.setVisibility(View.VISIBLE);
                        ll_rgb.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Close hides both panels whichever tab is active, because off is encoded the same way for
        // both channels.
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                    ll_cw.setVisibility(View.GONE);
                    ll_rgb.setVisibility(View.GONE);
                }
            }
        });
        iv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode=Integer.parseInt(tv_mode.getText().toString().trim());
                if(mode!=15){
                    mode++;
                }else {
                    mode=0;
                }
                tv_mode.setText(new StringBuilder().append(mode).toString());
            }
        });
        iv_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int mode=Integer.parseInt(tv_mode.getText().toString().trim());
                if(mode!=0){
                    mode--;
                    tv_mode.setText(new StringBuilder().append(mode).toString());
                }
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Power is encoded across two entries. RGB on gives entry 0 off and entry 1 on, CW on
        // gives entry 0 on and entry 1 off, and off gives both entries off. Only the active tab's
        // colour, brightness and temperature fields are written.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    LightRGBDevice device_rgb = new LightRGBDevice(device.id, device.pid, device.name, device.place,device.type);
                    device_rgb.online = device.online;
                    device_rgb.power = device.power;
                    if(isrgb){
                        if (ischoose == 0) {
                            device_rgb.power.get(0).on=false;
                            device_rgb.power.get(1).on=false;
                        } else {
                            device_rgb.power.get(0).on=false;
                            device_rgb.power.get(1).on=true;
                        }
                        device_rgb.mode=Integer.parseInt(tv_mode.getText().toString().trim());
                        light = (int) (seek_light.getProgress() * 0.15);
                        speed = (int) (seek_speed.getProgress() * 0.15);
                        if (light == 0) {
                            light = 1;
                        }
                        if (speed == 0) {
                            speed = 1;
                        }
                        device_rgb.r = color_view.getRGB()[0];
                        device_rgb.g = color_view.getRGB()[1];
                        device_rgb.b = color_view.getRGB()[2];

                        device_rgb.freq = speed;
                        device_rgb.brightness2 = light;
                    }else {
                        if (ischoose == 0) {
                            device_rgb.power.get(0).on=false;
                            device_rgb.power.get(1).on=false;
                        } else {
                            device_rgb.power.get(0).on=true;
                            device_rgb.power.get(1).on=false;
                        }
                        light=(int) (seek_light_cw.getProgress()*0.15);
                        if(light==0){
                            light=1;
                        }
                        colortemp=(int) (seek_color_temp.getProgress()*1.27);
                        device_rgb.colortemp = colortemp;
                        device_rgb.brightness1=light;
                    }
                    if (isNew) {
                        CMD36_AddSceneDevice cmd36_AddSceneDevice = new CMD36_AddSceneDevice(sceneDevice, device_rgb);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    } else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice = new CMD3A_ModifySceneDevice(sceneDevice, device_rgb);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Handles three air device kinds that judgeType tells apart. The tran_flag kind is sent as a
     * hex string of set_air_array; the other two kinds are sent as typed objects with mode, temp,
     * speed and direction fields.
     */
    public void airDialog() {
        cancelDialog();
        ischoose = -1;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_air_dialog);
        final LinearLayout ll_air_control=(LinearLayout) dialog.findViewById(R.id.ll_air_control);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        final Button btn_open = (Button) dialog.findViewById(R.id.btn_open);
        final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        final ImageButton iv_tp_down=(ImageButton)dialog.findViewById(R.id.iv_tp_down);
        final ImageButton iv_tp_up=(ImageButton)dialog.findViewById(R.id.iv_tp_up);
        final ImageButton iv_mode_down=(ImageButton)dialog.findViewById(R.id.iv_mode_down);
        final ImageButton iv_mode_up=(ImageButton)dialog.findViewById(R.id.iv_mode_up);
        final ImageButton iv_wspeed_down=(ImageButton)dialog.findViewById(R.id.iv_wspeed_down);
        final ImageButton iv_wspeed_up=(ImageButton)dialog.findViewById(R.id.iv_wspeed_up);
        final ImageButton iv_movew_down=(ImageButton)dialog.findViewById(R.id.iv_movew_down);
        final ImageButton iv_movew_up=(ImageButton)dialog.findViewById(R.id.iv_movew_up);
        final TextView tv_device_name=(TextView) dialog.findViewById(R.id.tv_device_name);
        final TextView tv_tp=(TextView) dialog.findViewById(R.id.tv_tp);
        final TextView tv_mode=(TextView) dialog.findViewById(R.id.tv_mode);
        final TextView tv_wspeed=(TextView) dialog.findViewById(R.id.tv_wspeed);
        final TextView tv_movew=(TextView) dialog.findViewById(R.id.tv_movew);

        tv_device_name.setText(msg);
        btn_cancle.setText(context.getResources().getString(R.string.str_cancel));
        btn_confirm.setText(context.getResources().getString(R.string.add));
        // Must run before the flags are read below, because the flags decide both the loading path
        // and the confirm path.
        judgeType();
        // A new entry defaults to on, with mode 1, temperature offset 8 (shown as 24 ℃), wind
        // speed 0 and move wind 1.
        if(isNew){
            btn_open.setSelected(true);
            ischoose=1;
        }
        if (isNew) {
            if(tran_flag){
                // Copies bytes 5..20 of the decoded devdata into array slots 1..16, so devdata
                // must decode to at least 21 bytes. Slots 3..8 are then overwritten with defaults:
                // slots 3, 4 and 5 match the air_mode, air_tp and air_wspeed values set just
                // below.
                byte[] hexStringToBytes = Util.hexStringToBytes(((TranDevice) (device)).devdata);
                for (int i = 1; i <= 16; i++) {
                    set_air_array[i] = hexStringToBytes[i + 4];
                }
                set_air_array[4] = 8;
                set_air_array[3] = 1;
                set_air_array[5] = 0;
                set_air_array[6] = 0;
                set_air_array[7] = 3;
                set_air_array[8] = 0;
            }
            air_mode=1;air_tp=8;air_wspeed=0;air_movew=1;
        }
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            // Loads only when devdata decodes to exactly 17 bytes. Slot 3 is the mode, slot 4 the
            // temperature offset, slot 5 the wind speed, slot 12 the move wind and slot 13 the on
            // state. Any other length leaves ischoose at -1 and the air_* fields as they were.
            if(tran_flag){
                tranDevice=(TranDevice) device;
                byte[] air_msg=Util.hexStringToBytes(tranDevice.devdata);
                if(air_msg.length==17){
                    ischoose=air_msg[13];
                    if(ischoose==0){ll_air_control.setVisibility(View.GONE);}
                    air_mode=air_msg[3];
                    air_tp=air_msg[4];
                    air_wspeed=air_msg[5];
                    air_movew=air_msg[12];
                    // Copying starts at slot 1, so slot 0 keeps the value set in the static block.
                    for(int i=1;i<air_msg.length;i++){
                        set_air_array[i]=air_msg[i];
                    }
                }
            }else if(air_5_flag){
                airType5Device=(AirType5Device) device;
                if(airType5Device.power.get(0).on){ischoose=1;}else {ischoose=0;ll_air_control.setVisibility(View.GONE);}
                air_mode=airType5Device.mode;
                air_tp=airType5Device.temp;
                air_wspeed=airType5Device.speed;
                // Maps the two direction fields to air_movew. adirect set with mdirect zero gives
                // 1, and the reverse gives 2. If both are zero or both are non-zero, air_movew
                // keeps its earlier value.
                if(airType5Device.adirect!=0&&airType5Device.mdirect==0){
                    air_movew=1;
                }else if(airType5Device.adirect==0&&airType5Device.mdirect!=0){
                    air_movew=2;
                }
            }else if(air_A_flag){
                airtypeADevice=(AirTypeADevice) device;
                if(airtypeADevice.power.get(0).on){ischoose=1;}else {ischoose=0;ll_air_control.setVisibility(View.GONE);}
                air_mode=airtypeADevice.mode;
                air_tp=airtypeADevice.temp;
                air_wspeed=airtypeADevice.speed;
                if(airtypeADevice.adirect!=0&&airtypeADevice.mdirect==0){
                    air_movew=1;
                }else if(airtypeADevice.adirect==0&&airtypeADevice.mdirect!=0){
                    air_movew=2;
                }
            }
            // Any positive stored state, including a raw byte from devdata, selects the open
            // button.
            if(ischoose>=1){
                btn_open.setSelected(true);
            }else {
                btn_close.setSelected(true);
            }
            tv_mode.setText(setMode(air_mode));
            // The display adds 16 to the stored offset. For example, air_tp 8 shows as 24 ℃ and
            // the upper bound 16 shows as 32 ℃.
            tv_tp.setText(new StringBuilder().append(air_tp+16).append("℃").toString());
            tv_wspeed.setText(setWindSpeed(air_wspeed));
            tv_movew.setText(setMoveWind(air_movew));
        }
        btn_open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==0){
                    ischoose=1;
                    btn_close.setSelected(false);
                    btn_open.setSelected(true);
                    ll_air_control.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ischoose==-1||ischoose==1){
                    ischoose=0;
                    btn_open.setSelected(false);
                    btn_close.setSelected(true);
                    ll_air_control.setVisibility(View.GONE);
                }
            }
        });
        // Lowers the offset down to 0 (16 ℃). Slot 4 of the shared array is updated only for a
        // tran_flag device.
        iv_tp_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_tp>0){
                    air_tp--;
                    if(tran_flag){set_air_array[4]=(byte) air_tp;}
                    tp=air_tp+16;
                    tv_tp.setText(new StringBuilder().append(tp).append("℃").toString());
                }
            }
        });

        iv_tp_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raises the offset up to 16, which shows as 32 ℃.
                if(air_tp<16){
                    air_tp++;
                    if(tran_flag){set_air_array[4]=(byte) air_tp;}
                    tp=air_tp+16;
                    tv_tp.setText(new StringBuilder().append(tp).append("℃").toString());
                }
            }
        });

        // Mode runs from 0 to 4. Slot 3 is written for every device kind, but only the tran_flag
        // confirm path encodes the array.
        iv_mode_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_mode>0){
                    air_mode--;
                    set_air_array[3]=(byte) air_mode;
                    tv_mode.setText(setMode(air_mode));
                }
            }
        });

        iv_mode_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_mode<4){
                    air_mode++;
                    set_air_array[3]=(byte) air_mode;
                    tv_mode.setText(setMode(air_mode));
                }
            }
        });

        // Wind speed runs from 0 to 3 and is mirrored in slot 5.
        iv_wspeed_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_wspeed>0){
                    air_wspeed--;
                    set_air_array[5]=(byte) air_wspeed;
                    tv_wspeed.setText(setWindSpeed(air_wspeed));
                }
            }
        });

        iv_wspeed_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_wspeed<3){
                    air_wspeed++;
                    set_air_array[5]=(byte) air_wspeed;
                    tv_wspeed.setText(setWindSpeed(air_wspeed));
                }
            }
        });

        // Stepping down to 1 writes slots 6 and 8 as 1 and slot 7 as 3.
        iv_movew_down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_movew>1){
                    air_movew--;
                    set_air_array[6]=(byte) air_movew;
                    set_air_array[7]=3;
                    set_air_array[8]=(byte) air_movew;
                    tv_movew.setText(setMoveWind(air_movew));
                }
            }
        });

        // Stepping up to 2 writes slots 6 and 8 as 2 and slot 7 as 0.
        iv_movew_up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(air_movew<2){
                    air_movew++;
                    set_air_array[6]=(byte) air_movew;
                    set_air_array[7]=0;
                    set_air_array[8]=(byte) air_movew;
                    tv_movew.setText(setMoveWind(air_movew));
                }
            }
        });

        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Uses the same connection and no-choice checks as the other dialogs. It then builds one
        // of the two commands according to the device-kind flag and sends the one that matches
        // isNew.
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    if(ischoose==-1){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    CMD36_AddSceneDevice cmd36_AddSceneDevice=null;
                    CMD3A_ModifySceneDevice cmd3a=null;
                    if(tran_flag){
                        // The chosen state goes into slot 13 before the whole 17-byte array is
                        // hex-encoded. The devdata sent therefore reflects every step button
                        // pressed in this or any earlier dialog that shares the array.
                        set_air_array[13]=(byte) ischoose;
                        String devdata = Util.bytesToHexString(set_air_array);
                        tranDevice = new TranDevice(device.id, device.pid, device.name, device.place, device.online, devdata);
                        if(device!=null){
                            tranDevice.type=device.type;
                            if(isNew){
                                cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, tranDevice);
                            }else {
                                cmd3a=new CMD3A_ModifySceneDevice(sceneDevice, tranDevice);
                            }
                        }
                    }else if(air_5_flag){
                        // Builds a fresh AirType5Device from the identity fields and the chosen
                        // settings. A move wind of 1 sends adirect 3 with mdirect 0; any other
                        // value sends mdirect 3 with adirect 0.
                        airType5Device=new AirType5Device();
                        airType5Device.id=device.id;
                        airType5Device.pid=device.pid;
                        airType5Device.name=device.name;
                        airType5Device.place=device.place;
                        airType5Device.online=device.online;
                        airType5Device.type=device.type;
                        if (ischoose == 0) {
                            airType5Device.setPower(false);
                        } else {
                            airType5Device.setPower(true);
                        }
                        airType5Device.temp=air_tp;
                        airType5Device.mode=air_mode;
                        airType5Device.speed=air_wspeed;
                        if(air_movew==1){
                            airType5Device.adirect=3;
                            airType5Device.mdirect=0;
                        }else {
                            airType5Device.mdirect=3;
                            airType5Device.adirect=0;
                        }
                        if(isNew){
                            cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, airType5Device);
                        }else {
                            cmd3a=new CMD3A_ModifySceneDevice(sceneDevice, airType5Device);
                        }
                    }else if(air_A_flag){
                        // Follows the same construction and direction mapping as the
                        // AirType5Device branch, applied to AirTypeADevice.
                        airtypeADevice=new AirTypeADevice();
                        airtypeADevice.id=device.id;
                        airtypeADevice.pid=device.pid;
                        airtypeADevice.name=device.name;
                        airtypeADevice.place=device.place;
                        airtypeADevice.online=device.online;
                        airtypeADevice.type=device.type;
                        if (ischoose == 0) {
                            airtypeADevice.setPower(false);
                        } else {
                            airtypeADevice.setPower(true);
                        }
                        airtypeADevice.temp=air_tp;
                        airtypeADevice.mode=air_mode;
                        airtypeADevice.speed=air_wspeed;
                        if(air_movew==1){
                            airtypeADevice.adirect=3;
                            airtypeADevice.mdirect=0;
                        }else {
                            airtypeADevice.mdirect=3;
                            airtypeADevice.adirect=0;
                        }
                        if(isNew){
                            cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, airtypeADevice);
                        }else {
                            cmd3a=new CMD3A_ModifySceneDevice(sceneDevice, airtypeADevice);
                        }
                    }
                    if(isNew){
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    }else {
                        PublicCmdHelper.getInstance().sendCmd(cmd3a);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Keeps at most one dialog of this instance on screen; every dialog method calls it first.
     */
    private void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Maps 1 to the auto label and 2 to the manual label. Any other value also falls back to auto.
     */
    private String setMoveWind(int moveTurning) {
        if (moveTurning == 0x01) {
            return context.getResources().getString(R.string.air_model_auto);
        } else if (moveTurning == 0x02) {
            return context.getResources().getString(R.string.air_move_wind_manual);
        }
        return context.getResources().getString(R.string.air_model_auto);
    }

    /**
     * Maps 0 to auto, 1 to low, 2 to middle and 3 to high. Values outside 0..3 show auto.
     */
    private String setWindSpeed(int windSpeed) {
        if (windSpeed == 0x00) {
            return context.getResources().getString(R.string.air_model_auto);
        } else if (windSpeed == 0x01) {
            return context.getResources().getString(R.string.air_wind_speed_low);
        } else if (windSpeed == 0x02) {
            return context.getResources().getString(R.string.air_wind_speed_middle);
        } else if (windSpeed == 0x03) {
            return context.getResources().getString(R.string.air_wind_speed_high);
        }
        return context.getResources().getString(R.string.air_model_auto);
    }

    /**
     * Maps 0..4 to auto, cold, dry, fan and heat labels. Anything else shows auto.
     */
    private String setMode(int modek) {
        if (modek == 0x00) {
            return context.getResources().getString(R.string.air_model_auto);
        } else if (modek == 0x01) {
            return context.getResources().getString(R.string.air_model_make_cold);
        } else if (modek == 0x02) {
            return context.getResources().getString(R.string.air_model_remove_wet);
        } else if (modek == 0x03) {
            return context.getResources().getString(R.string.air_model_song_wind);
        } else if (modek == 0x04) {
            return context.getResources().getString(R.string.air_model_make_hot);
        }
        return context.getResources().getString(R.string.air_model_auto);
    }

    /**
     * Chooses the air kind by device.type and casts device to the matching class, so the object's
     * class must agree with its type. If no branch matches, the flags keep whatever an earlier
     * call set.
     */
    private void judgeType(){
        if(device.type==0xfe){
            tranDevice=(TranDevice) device;
            tran_flag=true;
            air_A_flag=false;
            air_5_flag=false;
        }else if(device.type==(byte)0x0A){
            airtypeADevice=(AirTypeADevice) device;
            air_A_flag=true;
            air_5_flag=false;
            tran_flag=false;
        }else if(device.type==(byte)0x05){
            airType5Device=(AirType5Device) device;
            air_5_flag=true;
            air_A_flag=false;
            tran_flag=false;
        }
    }

    /**
     * A variant of the outlet dialog for any number of outlets. It lists device.getPowers()
     * through WifiDialogAdapter, and the adapter reports each toggle back into outletmap.
     */
    public void WifiDialog() {
        cancelDialog();
        if(outletmap!=null){
            outletmap = new HashMap<Integer, Boolean>();
        }
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sence_wifi_dialog);
        final Button btn_cancle = (Button) dialog.findViewById(R.id.btn_cancle);
        final Button btn_confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        TextView textView = (TextView) dialog.findViewById(R.id.normal_dialog_title);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        textView.setText(msg);
        btn_confirm.setText(context.getResources().getString(R.string.add));
        // When editing, every outlet is preloaded, so saving without changes still sends the full
        // current state.
        if(!isNew){
            btn_confirm.setText(context.getResources().getString(R.string.save));
            for(int i=0;i<device.power.size();i++){
                outletmap.put(i, device.power.get(i).on);
            }
        }
        List<Power> datas = device.getPowers();
        final WifiDialogAdapter adapter = new WifiDialogAdapter(context, datas, isNew);
        listView.setAdapter(adapter);
        // Receives each toggle as a position and its checked state. A position reported more than
        // once keeps only the last value.
        adapter.setUpListener(new WifiDialogAdapter.UpListener() {
            @Override
            public void CallBack(int position, Boolean checkindex) {
                outletmap.put(position, checkindex);
            }
        });
        btn_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PublicCmdHelper.getInstance().isConnected()){
                    if(outletmap == null || outletmap.size() == 0){
                        Util.showToast(context, context.getResources().getString(R.string.no_selector_socket));
                        return;
                    }
                    Device device_nor=new Device(device.id,device.pid,device.name,device.place,device.online,device.power);
                    device_nor.type=device.type;
                    // The loop runs over the device's own power count instead of a fixed four.
                    // Only positions present in the map replace their entry, each with
                    // Power(position, state).
                    for(int i=0;i<device.power.size();i++){
                        if(outletmap.containsKey(i)){
                            Power power=new Power(i, outletmap.get(i));
                            device_nor.power.set(i, power);
                        }
                    }
                    if(isNew){
                        CMD36_AddSceneDevice cmd36_AddSceneDevice=new CMD36_AddSceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd36_AddSceneDevice);
                    }else {
                        CMD3A_ModifySceneDevice cmd3a_ModifySceneDevice=new CMD3A_ModifySceneDevice(sceneDevice, device_nor);
                        PublicCmdHelper.getInstance().sendCmd(cmd3a_ModifySceneDevice);
                    }
                }else {
                    Util.showToast(context, context.getResources().getString(R.string.er0));
                }
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

}
