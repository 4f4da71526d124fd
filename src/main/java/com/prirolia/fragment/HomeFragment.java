/*
 * Shows the rooms as swipeable pages above a list of the selected room's devices.
 * distributeDeviceToRoom rebuilds roomList from GlobalData.roomHashMap and roomInfoMap, appends a
 * trailing add-room tile and files each device under its room, while a background thread saves the
 * rooms to the database. findView must run once to create both adapters before distubteAndRefresh
 * can be used. currentIndex, kept in step with the pager, decides which room the device list and
 * the add and modify actions act on, and onResume and server messages both go through the
 * redistribute-and-refresh path.
 */
package com.prirolia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brasavik.smart.R;
import com.prirolia.adapter.DeviceListAdapter;
import com.prirolia.adapter.RoomPageAdapter;
import com.prirolia.databaseutil.DBHelper;
import com.prirolia.entity.Room;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.Add_Device2Activity;
import com.prirolia.newsmarthome_android.Add_RoomActivity;
import com.prirolia.newsmarthome_android.RoomMsgActivity;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.object.GroupInfo;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class HomeFragment extends LazyFragment implements RoomPageAdapter.ButtonClickListener {
    public boolean flag = false;
    private Context context;
    /**
     * Inflated view kept across onCreateView calls so the page and its child views survive being
     * re-attached.
     */
    private RelativeLayout layout;// view
    private ListView listView;
    /**
     * Same map object as GlobalData.roomHashMap, keyed by room id; its Room entries are changed in
     * place on each distribution.
     */
    private LinkedHashMap<String, Room> roomHashMap;
    private List<Room> roomList;
    private Button btn;

    /**
     * 适配器
     */
    private DeviceListAdapter deviceListAdapter;
    private RoomPageAdapter roomPagerAdapter;
    /**
     * 点击刷新
     */
    private boolean isClickRefresh;
    /**
     * 是否指定了房间下标
     */
    private boolean isChoose;
    /**
     * 刷新前的房间个数
     */
    private int preSize = 0;
    private LinearLayout layout_room;

    /**
     * 新建房间
     */
    private final Room addRoom = new Room(R.drawable.img_add_room, null, "", new ArrayList<Device>(),
            true);
    /**
     * 房间原始数据
     */
    private HashMap<String, GroupInfo> roomInfoMap;
    /**
     * 存放房间图标
     */
    private HashMap<String, Bitmap> roomBitMap;
    /**
     * 是否是切页动画后第一次移动
     */
    private boolean isFirstMove = false;
    /**
     * 向左滑动
     */
    private boolean scollDirLeft = true;
    /**
     * 设备列表
     */
    private List<Device> deviceList;
    private ViewPager customViewPager;
    /**
     * Stays -1 until findView selects page 0; afterwards it is an index into roomList, whose last
     * index is the add-room tile.
     */
    private int currentIndex = -1;
    /**
     * 是否已经初始化
     */
    private boolean isPrepared;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceList = GlobalData.getInfos();
        flag = false;
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the layout and hides the button; later calls reuse the cached
        // layout and detach it from its old parent, because a view cannot be added to a second
        // parent while it still has one.
        if (layout == null) {
            layout = (RelativeLayout) inflater.inflate(R.layout.fragment_home, null);
            btn = (Button) layout.findViewById(R.id.btn);
            btn.setVisibility(View.GONE);
        } else {
            ViewGroup vg = (ViewGroup) layout.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
        }
        // Marks the view as ready so lazyLoad, called right after, can build the pager once
        // isVisible is also set.
        isPrepared = true;
        lazyLoad();
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloads roomList from GlobalData before distributing, since distributeDeviceToRoom
        // clears and refills that list in place.
        initData();
        // 设备分配房间
        distributeDeviceToRoom();
        // A non-null listView shows that findView has already run, so the pager and adapters are
        // created only once.
        if (listView == null)
            findView();
    }

    public void initData() {
        roomList = GlobalData.rooms;
    }

    @Override
    public void dwClickAdd() {
        // Uses currentIndex as last set by the pager listener, so the activity opens for the room
        // now on screen.
        startActivity(new Intent(getActivity(), Add_Device2Activity.class).putExtra("roomId",
                roomList.get(currentIndex).getId()));
    }

    @Override
    public void dwClickModify() {
        startActivity(new Intent(getActivity(), RoomMsgActivity.class).putExtra("roomId",
                roomList.get(currentIndex).getId()));
    }

    @Override
    public void dwClickImg() {
        // Only the last page, the add-room tile appended by distributeDeviceToRoom, reacts to an
        // image tap; taps on real rooms do nothing here.
        if (currentIndex == roomList.size() - 1)
            startActivity(new Intent(getActivity(), Add_RoomActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every return to the screen so rooms or devices changed in the add or edit
        // activities show up.
        initData();
        distubteAndRefresh();
    }

    @SuppressWarnings("deprecation")
    private void findView() {
        layout_room = (LinearLayout) layout.findViewById(R.id.layout_room);
        listView = (ListView) layout.findViewById(R.id.listView0);
        ViewGroup.LayoutParams params = layout_room.getLayoutParams();
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        // The room area is 63% of the screen width tall, e.g. 1080 px wide gives (int) 680.4 = 680
        // px.
        params.height = (int) ((Utils.getScreenWidth((Activity) context) * 0.63));
        layout_room.setLayoutParams(params);

        listView.setTag(0);
        customViewPager = (ViewPager) layout.findViewById(R.id.customViewPager);
        roomPagerAdapter = new RoomPageAdapter(roomList, getActivity());
        roomPagerAdapter.setItemClickEvent(this);
        roomPagerAdapter.notifyDataSetChanged();
        // Keeps three pages on each side alive so nearby room pages are not rebuilt while swiping.
        customViewPager.setOffscreenPageLimit(3);
        customViewPager.setPageMargin(Utils.dp2px(context, 6));
        customViewPager.setAdapter(roomPagerAdapter);
        customViewPager.setCurrentItem(0);
        currentIndex = 0;
        // The adapter gets the whole room list and the index; later page changes reach it through
        // setCurrentIndex rather than through a new adapter.
        deviceListAdapter = new DeviceListAdapter(context, null, roomList, currentIndex);
        listView.setAdapter(deviceListAdapter);
        customViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            /**
             * 上次和当前的滑动偏移像素
             */
            private int oldPix = -1;
            private int newPix = -1;
            /**
             * 上次滚动时的页面位置
             */
            private int oldPosition = -1;

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // A new position flips scollDirLeft and marks the next pixel change as the first
                // move of that swipe; on that first move the direction is taken from whether the
                // pixel offset grew. Each later change fades the list, leftward as 1 - offset and
                // rightward as offset, e.g. offset 0.25 gives alpha 0.75 leftward or 0.25
                // rightward.
                newPix = offsetPixels;
                if (oldPosition != position) {
                    oldPix = newPix;
                    oldPosition = position;
                    isFirstMove = true;
                    scollDirLeft = scollDirLeft ? false : true;
                } else {
                    // The -1 checks skip the fade until two real pixel readings exist for this
                    // position.
                    if (newPix != oldPix && newPix != -1 && oldPix != -1) {
                        if (isFirstMove) {
                            isFirstMove = false;
                            scollDirLeft = newPix > oldPix ? true : false;
                        }
                        if (scollDirLeft)
                            listView.setAlpha(1f - offset);
                        else
                            listView.setAlpha(offset);
                    }
                    oldPix = newPix;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        /**
                         * 切页后，坚决更新currentIndex
                         */
                        btn.setVisibility(View.GONE);
                        // Reads the pager rather than relying on onPageSelected, so the index
                        // matches the page where scrolling actually stopped.
                        currentIndex = customViewPager.getCurrentItem();
                        isFirstMove = true;
                        deviceListAdapter.setCurrentIndex(currentIndex);
                        // Animates from whatever alpha the swipe left to fully opaque over 300 ms,
                        // and sets alpha 1 so that state holds once the animation ends.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(
                                listView.getAlpha(), 1f);
                        alphaAnimation.setDuration(300);
                        listView.setAnimation(alphaAnimation);
                        listView.setAlpha(1f);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // The button is shown only while the user drags and is hidden again when
                        // the pager settles.
                        btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * 分配设备
     */
    public void distributeDeviceToRoom() {
        System.out.println("开始分配设备到房间");
        // This local shadows the deviceList field and reads GlobalData.infos directly.
        List<Device> deviceList = GlobalData.infos;
        roomHashMap = GlobalData.roomHashMap;
        roomInfoMap = GlobalData.roomInfoMap;
        roomBitMap = GlobalData.roomBitMap;
        // 清除房间中缓存的设备
        Iterator<Map.Entry<String, Room>> iter = roomHashMap.entrySet().iterator();
        // Empties every room's device list first, so repeated distribution does not add the same
        // device twice.
        while (iter.hasNext()) {
            Map.Entry<String, Room> entry = iter.next();
            Object key = entry.getKey();
            Room room = roomHashMap.get(key);
            room.getDeviceList().clear();
        }
        // roomList is normally GlobalData.rooms (set in initData), so clearing it also empties
        // that shared list before it is rebuilt.
        if (roomList != null)
            roomList.clear();
        Iterator<Map.Entry<String, Room>> iter2 = roomHashMap.entrySet().iterator();
        while (iter2.hasNext()) {
            Map.Entry<String, Room> entry = iter2.next();
            Object key = entry.getKey();
            Room room = roomHashMap.get(key);
            // Expects a GroupInfo for every key of roomHashMap; its name and id are copied onto
            // the Room, the icon is looked up in roomBitMap by id, and every room gets the same
            // living-room drawable. Rooms keep the map's insertion order.
            GroupInfo groupInfo = roomInfoMap.get(key);
            String roomName = groupInfo.name;
            String roomId = groupInfo.groupid;
            room.setId(roomId);
            room.setRoomBitmap(roomBitMap.get(roomId));
            room.setRoomName(roomName);
            int resId = R.drawable.img_room_living;
            room.setResId(resId);
            if (roomList == null)
                roomList = new ArrayList<Room>();
            roomList.add(room);
            roomHashMap.put((String) key, room);
        }

        // 在后台线程中保存房间
        final List<Room> roomsToSave = new ArrayList<Room>(roomList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the class makes saves from overlapping calls run one after another;
                // each non-null room is saved for GlobalData.user_phone and the helper is then
                // closed.
                synchronized (HomeFragment.class) {
                    Room room = new Room();
                    for (int i = 0; i < roomsToSave.size(); i++) {
                        room = roomsToSave.get(i);
                        if (room != null)
                            DBHelper.getInstance(context).saveRoom(room, GlobalData.user_phone);
                    }
                    if (room != null) {
                        DBHelper.getInstance(context).close();
                    }
                }
            }
        }).start();

        // Same list object, so the add-room tile appended next is also present in
        // GlobalData.rooms.
        GlobalData.rooms = roomList;

        // 末尾加入新建房间项
        roomList.add(addRoom);
        // 给房间添加设备
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            // 如果是未指定房间的设备,给其指派一个房间
            if (device.groupid == null && roomList.get(0).getId() != null) {
                roomHashMap.get(roomList.get(0).getId()).getDeviceList().add(device);
            }
            if (roomHashMap.get(device.groupid) != null) {
                roomHashMap.get(device.groupid).getDeviceList().add(device);
            }
        }

    }

    public void dealSelection(Message msg) {
        // The arg1 values 5, 17, 252 and 253 each trigger a full redistribution and pager refresh;
        // any other value is ignored.
        switch (msg.arg1) {
            case 5:
                distubteAndRefresh();
                break;
            case 17:
                distubteAndRefresh();
                break;
            case 252:
                distubteAndRefresh();
                break;
            case 253:
                distubteAndRefresh();
                break;
            default:
                break;
        }
    }

    public void clickRefresh() {
        isClickRefresh = true;
        // Remembers the room count, tile included, so the refresh that follows the list command
        // can tell whether rooms were added or removed; for a null or empty list the previous
        // preSize is kept.
        if (roomList != null && roomList.size() > 0)
            preSize = roomList.size();
        PublicCmdHelper.getInstance().sendCmd(new CMD68_EditGroup("list", null));
    }

    /**
     * Relies on findView having created roomPagerAdapter and customViewPager.
     */
    public void distubteAndRefresh() {
        distributeDeviceToRoom();

        roomPagerAdapter.notifyDataSetChanged();

        // Only after a user-triggered refresh: if the count changed, e.g. preSize 4 and now 5, the
        // pager goes back to the first room, since the old index may point at a different room or
        // past the end.
        if (isClickRefresh) {
            int roomSize = roomList.size();
            if (roomSize != preSize) {
                currentIndex = 0;
                customViewPager.setCurrentItem(0);
            }
            isClickRefresh = false;
        }
        // Applies an index set by ChooseIndex once, without animation, on the next refresh.
        if (isChoose) {
            customViewPager.setCurrentItem(currentIndex, false);
            isChoose = false;
        }
        // Hands the rebuilt list and the final index to the device adapter so the list matches the
        // room on screen.
        if (deviceListAdapter != null) {
            deviceListAdapter.setRoomList(roomList);
            deviceListAdapter.setCurrentIndex(currentIndex);
        }
    }

    /**
     * 选择房间下标
     */
    public void ChooseIndex(int num) {
        // Only stored here; the pager moves on the next distubteAndRefresh.
        currentIndex = num;
        isChoose = true;
    }

    @Override
    protected void lazyLoad() {
        // Returns until the view exists and isVisible is true, so the pager is built when the
        // fragment is first shown rather than when it is created.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
        distributeDeviceToRoom();
        if (listView == null)
            findView();
    }
}
