/*
 * Turns decoded server commands into updates of the device, scene, timer and room caches in
 * GlobalData, then posts an Android Message to the Handlers in Notification.callbackHandlers.
 * receiveCMD switches on the command byte, and the arg1 it broadcasts is that byte's unsigned
 * value (0x13 gives 19, -4 gives 252), with -3 for a failed login and -1 from errorMessage. Some
 * replies start follow-up requests through PublicCmdHelper: a device list asks for scenes, normal
 * devices and type 25 extra info, and a renumbered normal-device list is sent back for sorting.
 * Device entries change inside blocks synchronized on the device list and are replaced at their
 * own index, so list order stays put.
 */
package com.prirolia.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirolia.activities.air.Air_ConfigActivity;
import com.prirolia.bean.DeviceSN;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.CMD2A_SortNormalDevice;
import com.prirolia.protocol.cmd.client.CMD2C_QueryNormalDevice;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;
import com.prirolia.protocol.cmd.server.CMD03_ServerLoginRespond;
import com.prirolia.protocol.cmd.server.CMD05_ServerRespondAllDeviceList;
import com.prirolia.protocol.cmd.server.CMD07_ServerRespondDeviceStatus;
import com.prirolia.protocol.cmd.server.CMD09_ServerControlResult;
import com.prirolia.protocol.cmd.server.CMD0B_ServerRegisterResult;
import com.prirolia.protocol.cmd.server.CMD0D_ServerAddMasterDeviceResult;
import com.prirolia.protocol.cmd.server.CMD0F_ServerAddSlaveDeviceResult;
import com.prirolia.protocol.cmd.server.CMD11_ServerDelDeviceResult;
import com.prirolia.protocol.cmd.server.CMD13_ServerModifyDeviceResult;
import com.prirolia.protocol.cmd.server.CMD25_ServerQueryTimerResult;
import com.prirolia.protocol.cmd.server.CMD2D_ServerQueryNormalDevices;
import com.prirolia.protocol.cmd.server.CMD2F_ServerAddSceneResult;
import com.prirolia.protocol.cmd.server.CMD35_ServerQuerySceneListResult;
import com.prirolia.protocol.cmd.server.CMD67_ServerEditAdditionalInfo;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.TimerInfo;
import com.prirolia.protocol.object.device.AirType5Device;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LockDoorDevice;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 对于收到Data做出的反应 */
public class CMDReceiveListenerImpl implements PublicCmdHelper.CMDReceiveListener {

    /**
     * Id of the logged-in user. It is written only on a successful 0x03 login, from
     * cmd03.info.userid. Being static, it is shared by all instances, and a later failed login
     * leaves it as it was.
     */
    public static String user_id;


    /**
     * A new case should keep the same mapping from command byte to message code, the byte's
     * unsigned value in decimal (0x4F gives 79). Bytes with no case fall to default, and nothing
     * is broadcast for them.
     */
    @Override
    public void receiveCMD(ServerCommand serverCommand) {
        switch (serverCommand.CMDByte) {
            // 0x01 carries nothing to store, so handlers get only arg1 = 1.
            case 0x01:
                sendResult2Handler(1);
                break;
            case 0x03:
                // 登录
                CMD03_ServerLoginRespond cmd03 = (CMD03_ServerLoginRespond) serverCommand;
                // On success the flag, user id and full user info are all set before handlers are
                // told, so a handler reacting to code 3 can already read GlobalData.userInfo.
                // Failure only clears isAllRight and sends -3 instead of 3.
                if (cmd03.result) {
                    GlobalData.isAllRight = true;
                    user_id = cmd03.info.userid;
                    GlobalData.userInfo = cmd03.info;
                    sendResult2Handler(3);
                } else {
                    GlobalData.isAllRight = false;
                    sendResult2Handler(-3);
                }
                break;
            // A full device list rebuilds the device cache from scratch and starts three kinds of
            // follow-up requests.
            case 0x05:
                CMD05_ServerRespondAllDeviceList cmd05 = (CMD05_ServerRespondAllDeviceList) serverCommand;
                List<Device> deviceList = cmd05.deviceList;
                // The cache is emptied first, so the new list fully replaces what was held. The
                // scene request goes out before the loop, and its 0x35 reply later replaces
                // GlobalData.sceneModes.
                GlobalData.clearDeviceInfos();
                // 请求场景列表
                PublicCmdHelper.getInstance().sendCmd(new CMD34_QuerySceneList());
                for (Device df : deviceList) {
                    // Each device of type 25 gets a CMD66 load request, whose 0x67 reply fills
                    // GlobalData.SN and GlobalData.SNID for that device id. Devices are added in
                    // the order the server lists them.
                    if (df.type == 25) {
                        CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
                        cmd66.act = "load";
                        cmd66.id = df.id;
                        PublicCmdHelper.getInstance().sendCmd(cmd66);
                    }
                    GlobalData.addInfo(df);
                }

                // 请求普通器件信息
                PublicCmdHelper.getInstance().sendCmd(new CMD2C_QueryNormalDevice());

                // With an int second argument the (int, int) overload is chosen, so handlers get
                // arg1 = 5, arg2 = -1 and no obj.
                sendResult2Handler(5, -1);
                break;
            case 0x07:
                // Only finds where the device sits, and the status itself is not stored. Handlers
                // get the list index as a String in obj, e.g. "3" when the fourth entry matches,
                // and no message goes out if no entry has that id.
                synchronized (GlobalData.getInfos()) {
                    // 器件状态更新, 通知其所在位置
                    CMD07_ServerRespondDeviceStatus cmd07 = (CMD07_ServerRespondDeviceStatus) serverCommand;
                    for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                        Device df = GlobalData.getInfos().get(i);

                        if (df.id.equals(cmd07.status.id)) {
                            sendResult2Handler(7, i + "");
                            break;
                        }
                    }
                }
                break;
            case 0x09:
                // While Air_ConfigActivity.is_pairing is true, control results are dropped
                // entirely, so neither the cache nor the handlers see them.
                if (!Air_ConfigActivity.is_pairing) {
                    // 器件控制
                    CMD09_ServerControlResult cmd09 = (CMD09_ServerControlResult) serverCommand;
                    synchronized (GlobalData.getInfos()) {
                        for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                            Device g = GlobalData.get(i);

                            // A type 254 status is checked first and replaces the cached entry,
                            // taking the cached pid, name, place, firmver and groupid. Its type
                            // and subtype stay as reported, unlike the branches below.
                            if (g.id.equals(cmd09.status.id) && cmd09.status.type == 254) {
                                TranDevice influenceInfo = (TranDevice) cmd09.status;
                                influenceInfo.pid = g.pid;
                                influenceInfo.name = g.name;
                                influenceInfo.place = g.place;
                                influenceInfo.firmver = g.firmver;
                                influenceInfo.groupid = g.groupid;
                                GlobalData.removeInfos(i);
                                GlobalData.addInfoAtIndex(i, influenceInfo);
                                break;
                            }
                            // For any other type the reported status object becomes the new entry
                            // but inherits identity fields, type and subtype included, from the
                            // cached one, so the server only supplies state. Removing and then
                            // inserting at the same index leaves every other entry in place.
                            if (g.id.equals(cmd09.status.id)) {
                                if (cmd09.status.type == 5) {
                                    AirType5Device influenceInfo = (AirType5Device) cmd09.status;
                                    influenceInfo.pid = g.pid;
                                    influenceInfo.name = g.name;
                                    influenceInfo.place = g.place;
                                    influenceInfo.firmver = g.firmver;
                                    influenceInfo.groupid = g.groupid;
                                    influenceInfo.type = g.type;
                                    influenceInfo.subtype = g.subtype;
                                    GlobalData.removeInfos(i);
                                    GlobalData.addInfoAtIndex(i, influenceInfo);
                                } else if (cmd09.status.type == 10) {
                                    AirTypeADevice influenceInfo = (AirTypeADevice) cmd09.status;
                                    influenceInfo.pid = g.pid;
                                    influenceInfo.name = g.name;
                                    influenceInfo.place = g.place;
                                    influenceInfo.firmver = g.firmver;
                                    influenceInfo.groupid = g.groupid;
                                    influenceInfo.type = g.type;
                                    influenceInfo.subtype = g.subtype;
                                    GlobalData.removeInfos(i);
                                    GlobalData.addInfoAtIndex(i, influenceInfo);
                                } else {
                                    Device influenceInfo = cmd09.status;
                                    influenceInfo.pid = g.pid;
                                    influenceInfo.name = g.name;
                                    influenceInfo.place = g.place;
                                    influenceInfo.firmver = g.firmver;
                                    influenceInfo.groupid = g.groupid;
                                    influenceInfo.type = g.type;
                                    influenceInfo.subtype = g.subtype;
                                    // The lock check reads the type just copied from the cache.
                                    // For types 21 and 25 the cached alarmconfig is carried over,
                                    // which needs both the cached and the reported object to be
                                    // LockDoorDevice, or the cast throws ClassCastException.
                                    if (influenceInfo.type == 25 || influenceInfo.type == 21) {
                                        LockDoorDevice deviceLock = (LockDoorDevice) influenceInfo;
                                        LockDoorDevice deviceLock1 = (LockDoorDevice) g;
                                        deviceLock.alarmconfig = deviceLock1.alarmconfig;
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, deviceLock);
                                    } else {
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, influenceInfo);
                                    }

                                }
                                break;
                            }
                        }
                        // Sent once per command after the loop, whether or not an entry matched;
                        // obj is the command, whose status may now sit in the cache.
                        sendResult2Handler(9, cmd09);
                    }
                }
                break;
            case 0x0B:
                // 收到注册的返回
                sendResult2Handler(11, ((CMD0B_ServerRegisterResult) serverCommand).result);
                break;
            case 0x0D:
                // Adding a master device only notifies handlers with the command; the device cache
                // is not touched here.
                CMD0D_ServerAddMasterDeviceResult cmd0d = (CMD0D_ServerAddMasterDeviceResult) serverCommand;
                sendResult2Handler(13, cmd0d);
                break;
            case 0x0F:
                synchronized (GlobalData.getInfos()) {
                    CMD0F_ServerAddSlaveDeviceResult cmd0F = (CMD0F_ServerAddSlaveDeviceResult) serverCommand;
                    // A slave device is appended at the end only when the server reports success.
                    // Handlers get code 15 either way and must check cmd0F.result themselves.
                    if (cmd0F.result) {
                        GlobalData.getInfos().add(cmd0F.status);
                    }
                    sendResult2Handler(15, cmd0F);
                }
                break;
            case 0x11:
                synchronized (GlobalData.infos) {
                    CMD11_ServerDelDeviceResult cmd11 = (CMD11_ServerDelDeviceResult) serverCommand;
                    Device device = null;
                    boolean isCenter = false;
                    // The first entry with the deleted id is removed. An empty or null pid marks
                    // it as a top-level device, whose children are then removed too; for a child
                    // device only its own entry goes.
                    if (cmd11.result) {
                        for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                            device = GlobalData.get(i);
                            if (device.id.equals(cmd11.status.id)) {
                                GlobalData.removeInfos(i);
                                if (device.pid == null || "".equals(device.pid)) {
                                    isCenter = true;
                                }
                                break;
                            }

                        }
                        // device still refers to the removed top-level entry here, because
                        // isCenter is set only together with the break that ends the search.
                        if (isCenter) {
                            // 从后往前删除, 避免删除后跳过相邻的子设备
                            for (int i = GlobalData.getInfos().size() - 1; i >= 0; i--) {
                                Device tdevice = GlobalData.get(i);
                                // Example: after the top-level entry G is removed the list is
                                // [A(pid G), B(pid G), C]. Walking down from index 2 keeps C,
                                // removes B, then removes A, leaving [C].
                                if (tdevice.pid != null && !"".equals(tdevice.pid) && tdevice.pid.equals(device.id)) {
                                    GlobalData.removeInfos(i);
                                }
                            }
                        }
                    }
                    // Code 17 is sent even when result is false, and in that case the cache is
                    // unchanged.
                    sendResult2Handler(17, cmd11);
                }
                break;
            case 0x13:
                synchronized (GlobalData.infos) {
                    CMD13_ServerModifyDeviceResult cmd13 = (CMD13_ServerModifyDeviceResult) serverCommand;
                    if (cmd13.result) {
                        for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                            Device df = GlobalData.getInfos().get(i);
                            // The cached entry is swapped whole for the server's status at the
                            // same index. Unlike 0x09 and 0xFC, no fields are carried over, so the
                            // reply must hold the full device.
                            if (df.id.equals(cmd13.status.id)) {
                                GlobalData.removeInfos(i);
                                GlobalData.addInfoAtIndex(i, cmd13.status);
                                break;
                            }
                        }
                    }
                    sendResult2Handler(19, cmd13);
                }
                break;
            // This reply and the similar ones below are only forwarded, with the raw command in
            // obj and nothing cached.
            case 0x15:
                sendResult2Handler(21, serverCommand);
                break;
            case 0x17:
                sendResult2Handler(23, serverCommand);
                break;
            case 0x19:
                sendResult2Handler(25, serverCommand);
                break;
            case 0x21:
                sendResult2Handler(33, serverCommand);
                break;
            case 0x23:
                sendResult2Handler(35, serverCommand);
                break;
            case 0x27:
                sendResult2Handler(39, serverCommand);
                break;
            case 0x25:
                CMD25_ServerQueryTimerResult cmd25 = (CMD25_ServerQueryTimerResult) serverCommand;
                // The whole timer list is filed under the ctrlinfo id of its first timer, so every
                // timer in one reply lands under one device id. A null or empty list leaves
                // timerMap as it was, and timers cached earlier for that device remain.
                if (cmd25.timerList != null && cmd25.timerList.size() >= 1) {
                    TimerInfo timerInfo = cmd25.timerList.get(0);
                    GlobalData.timerMap.put(timerInfo.ctrlinfo.id, cmd25.timerList);
                }
                sendResult2Handler(37, cmd25);
                break;
            case 0x29:
                sendResult2Handler(41, serverCommand);
                break;
            case 0x2D:
                CMD2D_ServerQueryNormalDevices cmd2d = (CMD2D_ServerQueryNormalDevices) serverCommand;
                @SuppressWarnings("unchecked")
                ArrayList<NormalDevice> array_device = (ArrayList<NormalDevice>) cmd2d.devices;
                GlobalData.normalList.clear();
                List<NormalDevice> deviceList1 = new ArrayList<NormalDevice>();
                boolean change = false;
                for (int i = 0; i < array_device.size(); i++) {
                    NormalDevice normalDevice = array_device.get(i);
                    // Each device's order is forced to its position in the list. Example: orders
                    // 0, 2, 3 become 0, 1, 2 and change turns true, while orders already 0, 1, 2
                    // leave change false and nothing is sent back.
                    if (normalDevice.order != i) {
                        normalDevice.order = i;
                        change = true;
                    }
                    deviceList1.add(normalDevice);

                }
                // normalList is refilled from the renumbered copy, so it holds exactly the
                // server's devices in server order.
                GlobalData.normalList.clear();
                GlobalData.normalList.addAll(deviceList1);
                if (change) {
                    // The corrected order goes back to the server only when at least one device
                    // was renumbered.
                    PublicCmdHelper.getInstance().sendCmd(new CMD2A_SortNormalDevice(GlobalData.normalList));
                }
                sendResult2Handler(45, cmd2d);
                break;
            case 0x2F:
                CMD2F_ServerAddSceneResult cmd2f = (CMD2F_ServerAddSceneResult) serverCommand;
                // The new scene is appended to whatever list sceneModes holds at that moment, and
                // a later 0x35 reply replaces that list wholesale.
                GlobalData.sceneModes.add(cmd2f.scene);
                sendResult2Handler(47, serverCommand);
                break;
            case 0x31:
                sendResult2Handler(49, serverCommand);
                break;
            case 0x33:
                sendResult2Handler(51, serverCommand);
                break;
            case 0x35:
                // 请求场景列表回令
                CMD35_ServerQuerySceneListResult cmd35 = (CMD35_ServerQuerySceneListResult) serverCommand;
                // The reference is replaced, not copied into, so code still holding the old list
                // object keeps seeing the old scenes.
                GlobalData.sceneModes = cmd35.sceneList;
                sendResult2Handler(53, cmd35);
                break;
            case 0x37:
                sendResult2Handler(55, serverCommand);
                break;
            case 0x39:
                sendResult2Handler(57, serverCommand);
                break;
            case 0x3B:
                sendResult2Handler(59, serverCommand);
                break;
            case 0x3D:
                sendResult2Handler(61, serverCommand);
                break;
            case 0x45:
                sendResult2Handler(69, serverCommand);
                break;
            case 0x47:
                sendResult2Handler(71, serverCommand);
                break;
            case 0x49:
                sendResult2Handler(73, serverCommand);
                break;
            case 0x4B:
                sendResult2Handler(75, serverCommand);
                break;
            case 0x4D:
                sendResult2Handler(77, serverCommand);
                break;
            case 0x4F:
                sendResult2Handler(79, serverCommand);
                break;
            case 0x5F:
                sendResult2Handler(95, serverCommand);
                break;
            case 0x61:
                sendResult2Handler(97, serverCommand);
                break;
            case 0x65:
                sendResult2Handler(101, serverCommand);
                break;
            case 0x67:
                // The reply to a CMD66 request. Keys in info starting with SN or sn become
                // DeviceSN records, and keys starting with ID or id become DeviceSNID records.
                // Other keys, including mixed case such as Sn, are ignored.
                CMD67_ServerEditAdditionalInfo cmd67 = (CMD67_ServerEditAdditionalInfo) serverCommand;
                // A null command leaves the SN caches alone, and code 103 is still sent with obj
                // null.
                if (cmd67 != null) {
                    Set<Map.Entry<String, String>> entrySet = cmd67.info.entrySet();
                    Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
                    List<DeviceSN> snLists = new ArrayList<>();
                    List<DeviceSNID> snidLists = new ArrayList<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        String key = next.getKey();
                        if ((key.startsWith("SN") || key.startsWith("sn"))) {
                            DeviceSN sn = new DeviceSN();
                            // The record id joins the device id and the key; device "D7" with key
                            // "SN2" gives "D7SN2". The map value becomes the name.
                            sn.setDevice_id(cmd67.id);
                            sn.setId(cmd67.id + key);
                            sn.setSn(key);
                            sn.setName(next.getValue());
                            snLists.add(sn);
                        }
                        if (key.startsWith("ID") || key.startsWith("id")) {
                            DeviceSNID sn = new DeviceSNID();
                            sn.setId(cmd67.id + key);
                            sn.setSnId(key);
                            sn.setDevice_id(cmd67.id);
                            sn.setName(next.getValue());
                            snidLists.add(sn);
                        }
                    }
                    // Both lists replace the earlier ones for this device even when empty, so a
                    // reply without any SN or ID keys clears them.
                    GlobalData.SN.put(cmd67.id, snLists);
                    GlobalData.SNID.put(cmd67.id, snidLists);

                }
                sendResult2Handler(103, serverCommand);
                break;
            case 0x69:// 房间
                CMD69_ServerEditGroyp cmd69 = (CMD69_ServerEditGroyp) serverCommand;
                List<GroupInfo> groups = cmd69.groups;
                // act decides how groups apply. list rebuilds both room maps from scratch, and add
                // puts each group with a fresh empty Room, replacing any Room already under that
                // id. delete removes both entries, and modify updates the info and renames the
                // existing Room. act must not be null.
                if (cmd69.act.equals("list")) {
                    GlobalData.roomHashMap.clear();
                    GlobalData.roomInfoMap.clear();
                    for (GroupInfo group : groups) {
                        GlobalData.roomInfoMap.put(group.groupid, group);
                        GlobalData.roomHashMap.put(group.groupid, new Room());
                    }
                } else if (cmd69.act.equals("add")) {
                    for (GroupInfo group : groups) {
                        GlobalData.roomInfoMap.put(group.groupid, group);
                        GlobalData.roomHashMap.put(group.groupid, new Room());
                    }
                } else if (cmd69.act.equals("delete")) {

                    for (GroupInfo group : groups) {
                        GlobalData.roomInfoMap.remove(group.groupid);
                        GlobalData.roomHashMap.remove(group.groupid);
                    }
                } else if (cmd69.act.equals("modify")) {

                    for (GroupInfo group : groups) {
                        GlobalData.roomInfoMap.put(group.groupid, group);
                        // modify needs a Room for each groupid from an earlier list or add. A
                        // missing one makes get return null, and the rename then throws
                        // NullPointerException.
                        GlobalData.roomHashMap.get(group.groupid).setRoomName(group.name);
                    }
                }
                sendResult2Handler(105, serverCommand);
                break;
            case 0x51:
                sendResult2Handler(81, serverCommand);
                break;
            // -4 is 0xFC as a signed byte (252 - 256), and 252 is the code sent. The same holds
            // below for -1 (0xFF, 255) and -3 (0xFD, 253).
            case -4:
                // Online notices are ignored while pairing, just like control results.
                if (!Air_ConfigActivity.is_pairing) {
                    CMDFC_ServerNotifiOnline cmdfc = (CMDFC_ServerNotifiOnline) serverCommand;
                    boolean changed = false;
                    synchronized (GlobalData.getInfos()) {
                        for (Device dc : cmdfc.deviceList) {

                            // A gateway (type 9) reported offline marks offline each cached entry
                            // whose pid is its id. Only offline spreads this way, and a gateway
                            // coming back online leaves its children as they are. The unbraced if
                            // covers only this block, so the lookup below runs for every reported
                            // device.
                            if (dc.type == 9) // 判断是否是网关判断子设备是否在线选择
                                if (!dc.online) {
                                    for (int j = 0; j < GlobalData.getInfos().size(); j++) {
                                        Device device = GlobalData.get(j);
                                        if (device.pid != null && device.pid.equals(dc.id)) {
                                            device.online = false;
                                            changed = true;
                                        }
                                    }
                                }
                            for (int i = 0; i < GlobalData.getInfos().size(); i++) {
                                Device dF = GlobalData.get(i);

                                if (dc.id.equals(dF.id)) {


                                    // changed records online transitions of matched entries and
                                    // the child marking above. The final message's arg2 is 1 if
                                    // any happened, else 0.
                                    if (dF.online != dc.online) {
                                        changed = true;
                                    }
                                    // A gateway keeps its cached object: only online is updated,
                                    // and the same object is put back at the same index.
                                    if (dc.type == 9) {
                                        dF.online = dc.online;
                                        GlobalData.getInfos().remove(i);
                                        GlobalData.getInfos().add(i, dF);
                                        break;
                                    } else if (dc.type == 254) {
                                        TranDevice influenceInfo = (TranDevice) dc;
                                        influenceInfo.pid = dF.pid;
                                        influenceInfo.name = dF.name;
                                        influenceInfo.place = dF.place;
                                        influenceInfo.firmver = dF.firmver;
                                        influenceInfo.groupid = dF.groupid;
                                        influenceInfo.type = dF.type;
                                        influenceInfo.subtype = dF.subtype;
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, influenceInfo);
                                        break;
                                    } else if (dc.type == 5) {
                                        AirType5Device influenceInfo = (AirType5Device) dc;
                                        influenceInfo.pid = dF.pid;
                                        influenceInfo.name = dF.name;
                                        influenceInfo.place = dF.place;
                                        influenceInfo.firmver = dF.firmver;
                                        influenceInfo.groupid = dF.groupid;
                                        // Types 5 and 10 also keep the cached netinfo, on top of
                                        // the identity fields.
                                        influenceInfo.netinfo = dF.netinfo;
                                        influenceInfo.type = dF.type;
                                        influenceInfo.subtype = dF.subtype;
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, influenceInfo);
                                        break;
                                    } else if (dc.type == 10) {
                                        AirTypeADevice influenceInfo = (AirTypeADevice) dc;
                                        influenceInfo.pid = dF.pid;
                                        influenceInfo.name = dF.name;
                                        influenceInfo.place = dF.place;
                                        influenceInfo.firmver = dF.firmver;
                                        influenceInfo.groupid = dF.groupid;
                                        influenceInfo.netinfo = dF.netinfo;
                                        influenceInfo.type = dF.type;
                                        influenceInfo.subtype = dF.subtype;
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, influenceInfo);
                                        break;
                                    }


                                    // Any other type ends up here. The reported object gets the
                                    // cached identity fields and netinfo, and types 21 and 25 also
                                    // keep the cached alarmconfig, which again needs both objects
                                    // to be LockDoorDevice.
                                    Device influenceInfo = dc;
                                    influenceInfo.pid = dF.pid;
                                    influenceInfo.name = dF.name;
                                    influenceInfo.place = dF.place;
                                    influenceInfo.firmver = dF.firmver;
                                    influenceInfo.groupid = dF.groupid;
                                    influenceInfo.netinfo = dF.netinfo;
                                    influenceInfo.type = dF.type;
                                    influenceInfo.subtype = dF.subtype;

                                    if (influenceInfo.type == 25 || influenceInfo.type == 21) {
                                        LockDoorDevice deviceLock = (LockDoorDevice) influenceInfo;
                                        LockDoorDevice deviceLock1 = (LockDoorDevice) dF;
                                        deviceLock.alarmconfig = deviceLock1.alarmconfig;
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, deviceLock);
                                    } else {
                                        GlobalData.removeInfos(i);
                                        GlobalData.addInfoAtIndex(i, influenceInfo);
                                    }
                                    break;
                                }
                            }
                        }
                        // One message per notice, sent after all reported devices are handled,
                        // with the command in obj and the changed flag in arg2.
                        sendResult2Handler(252, cmdfc, changed ? 1 : 0);
                    }

                }
                break;
            case -1:
                // Server exception replies go out as code 255 with the command in obj.
                CMDFF_ServerException cmdff = (CMDFF_ServerException) serverCommand;
                sendResult2Handler(255, cmdff);
                break;
            case -3:
                sendResult2Handler(253, serverCommand);
                break;
            default:
                break;
        }
    }

    /**
     * Transport errors become a plain code -1 broadcast. errorCode is not forwarded, so handlers
     * cannot tell errors apart.
     */
    @Override
    public void errorMessage(int errorCode) {
        sendResult2Handler(-1);

    }

    /**
     * Each handler gets its own new Message, since one Message instance can sit in only one queue
     * at a time. Only arg1 is set, so arg2 stays 0 and obj null.
     */
    private void sendResult2Handler(int msgCode) {

        // Handlers are walked from last to first. A handler that was registered later receives the
        // message first.
        // A copy: screens register and unregister their handlers on the main thread meanwhile.
        Handler[] handlers = Notification.callbackHandlers.toArray(new Handler[0]);
        for (int i = handlers.length - 1; i >= 0; i--) {
            Message msg = new Message();
            msg.arg1 = msgCode;
            Handler handler = handlers[i];
            handler.sendMessage(msg);
        }
    }

    /**
     * All handlers receive the same obj instance, so a change one handler makes to it is seen by
     * the others. Each Message's hashCode is logged at error level under tag XX1 before it is
     * sent.
     */
    private void sendResult2Handler(int msgCode, Object obj) {
        // A copy: screens register and unregister their handlers on the main thread meanwhile.
        Handler[] handlers = Notification.callbackHandlers.toArray(new Handler[0]);
        for (int i = handlers.length - 1; i >= 0; i--) {

            Message msg = new Message();
            Log.e("XX1", "Handler发送msg:" + msg.hashCode());
            msg.arg1 = msgCode;
            msg.obj = obj;
            Handler handler = handlers[i];
            handler.sendMessage(msg);
        }
    }

    /**
     * Used for 0xFC online notices, where arg2 carries the changed flag next to the command in
     * obj.
     */
    private void sendResult2Handler(int msgCode, Object obj, int arg2) {
        // A copy: screens register and unregister their handlers on the main thread meanwhile.
        Handler[] handlers = Notification.callbackHandlers.toArray(new Handler[0]);
        for (int i = handlers.length - 1; i >= 0; i--) {

            Message msg = new Message();
            Log.e("XX1", "Handler发送msg:" + msg.hashCode());
            msg.arg1 = msgCode;
            msg.obj = obj;
            msg.arg2 = arg2;
            Handler handler = handlers[i];
            handler.sendMessage(msg);
        }
    }

    /**
     * arg2 is set and obj stays null. The 0x05 device-list reply uses this overload, with arg2 =
     * -1.
     */
    private void sendResult2Handler(int msgCode, int MsgArg1) {
        // A copy: screens register and unregister their handlers on the main thread meanwhile.
        Handler[] handlers = Notification.callbackHandlers.toArray(new Handler[0]);
        for (int i = handlers.length - 1; i >= 0; i--) {
            Message msg = new Message();
            msg.arg1 = msgCode;
            msg.arg2 = MsgArg1;
            Handler handler = handlers[i];
            handler.sendMessage(msg);
        }
    }

    /**
     * 日志打印
     *
     * @param type 日志级别
     */
    public static void logPrint(String msg, char type) {
        String TAG = "CMDReceiveListenerImpl";
        // Maps the level letter to the matching android.util.Log call under a fixed tag. Any other
        // letter, uppercase ones included, logs at info level.
        switch (type) {
            case 'i':
                Log.i(TAG, msg);
                break;
            case 'd':
                Log.d(TAG, msg);
                break;
            case 'w':
                Log.w(TAG, msg);
                break;
            case 'e':
                Log.e(TAG, msg);
                break;
            case 'v':
                Log.v(TAG, msg);
                break;
            default:
                Log.i(TAG, msg);
                break;
        }
    }
}
