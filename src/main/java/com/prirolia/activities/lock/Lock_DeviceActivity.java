/*
 * Shows the device list stored for one lock, taken from GlobalData.SN for the device_id extra or,
 * when that entry is missing or empty, from the database. initView sets up the views and calls
 * initData, which creates the LockDeviceAdapter, so the adapter exists only once onCreate has run.
 * refresh sends a CMD66 "load" request, and receiveCMD67 binds the list again from GlobalData.SN.
 */
package com.prirolia.activities.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.adapter.LockDeviceAdapter;
import com.prirolia.bean.DeviceSN;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;

import java.util.List;

public class Lock_DeviceActivity extends ParActivity implements
        View.OnClickListener {
    Context context = this;

    TextView titleTV, title_refresh;
    ListView lock_device_list;
    String device_id;
    List<DeviceSN> list;
    LockDeviceAdapter adapter;
    TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_device);
        device_id = getIntent().getStringExtra("device_id");

        // Cache first; the database fallback below covers a null or empty cache entry.
        list = GlobalData.SN.get(device_id);

        if (list == null || list.size() == 0) {
            list = dbHelper.getLockSN(device_id);
        }

        initView();
    }

    public void initView() {
        titleTV = (TextView) findViewById(R.id.titleTV);
        lock_device_list = (ListView) findViewById(R.id.lock_device_list);
        title_refresh = (TextView) findViewById(R.id.title_refresh);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        titleTV.setText(context.getResources().getString(
                R.string.device_selector));

        // Any non-null list, including an empty database result, hides the tip and shows the list;
        // when the list is null, both views keep the visibility set by the layout.
        if (list != null) {
            lock_device_list.setVisibility(View.VISIBLE);
            tv_tip.setVisibility(View.GONE);
        }

        initData();

    }

    @Override
    protected void receiveCMD67(Message msg) {
        super.receiveCMD67(msg);

        // Reads only the cache, with no database fallback; a null entry leaves the current list on
        // screen.
        list = GlobalData.SN.get(device_id);
        if (list != null) {
            adapter.setDatas(list);
            adapter.notifyDataSetChanged();
            // The tip is swapped for the list only while the tip is still showing.
            if (tv_tip.getVisibility() == View.VISIBLE) {
                tv_tip.setVisibility(View.GONE);
                lock_device_list.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backIM:
                this.onBackPressed();
                break;
            case R.id.title_refresh:
                refresh();
                break;
            default:
                break;
        }
    }

    public void initData() {
        // list may be null here; the adapter is created with whatever onCreate found.
        adapter = new LockDeviceAdapter(context, list);
        lock_device_list.setAdapter(adapter);
        adapter.setDevice_id(device_id);
    }

    public void refresh() {
        CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
        cmd66.act = "load";
        cmd66.id = device_id;
        PublicCmdHelper.getInstance().sendCmd(cmd66);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
