/*
 * Lists the admin entries of one lock. initData collects the DeviceSNID records of device_id whose
 * snId contains the sn extra, turns each into a LockAdmin with a four-digit decimal ID, a name and
 * a type, and sorts them by ID. initView binds the result to a LockAdminAdapter, refresh sends a
 * CMD66 "load" request, and receiveCMD67 rebuilds the list and binds it again.
 */
package com.prirolia.activities.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasavik.smart.R;
import com.prirolia.adapter.LockAdminAdapter;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.bean.LockAdmin;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;
import com.prirolia.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Lock_AdminActivity extends ParActivity implements View.OnClickListener {
    Context context = this;
    String device_id;
    List<LockAdmin> list_admin;
    LockAdminAdapter adapter;
    ListView lock_adminList;
    ImageView lock_refresh;
    String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_admin);
        device_id = getIntent().getStringExtra("device_id");
        sn = getIntent().getStringExtra("sn");
        initData();
        initView();
    }

    @Override
    protected void receiveCMD67(Message msg) {
        super.receiveCMD67(msg);
        // initData always assigns a new list, so list_admin is non-null here and the rebind below
        // always runs.
        initData();
        if (list_admin != null) {
            adapter.setList(list_admin);
            adapter.setDevice_id(device_id);
            adapter.notifyDataSetChanged();
        }

    }


    public void initData() {
        // The in-memory cache GlobalData.SNID comes first; the database copy is used only when the
        // cache has no entry or an empty one.
        List<DeviceSNID> list = GlobalData.SNID.get(device_id);
        if (list == null || list.size() == 0) {
            list = dbHelper.getLockSNID(device_id);
        }
        list_admin = new ArrayList<LockAdmin>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Filtering is by substring, so any snId that contains sn anywhere is kept.
                if (list.get(i).getSnId().contains(sn)) {
                    LockAdmin lockadmin = new LockAdmin();
                    // Uses the pieces at index 2 and 3 of what Utils.stringAnalytical returns for
                    // "_"; an array with fewer than four pieces makes this throw
                    // ArrayIndexOutOfBoundsException.
                    String[] str = Utils.stringAnalytical(list.get(i).getSnId(), "_");
                    lockadmin.setID(Transformation16to10(str[3], 4));
                    lockadmin.setName(list.get(i).getName());
                    lockadmin.setType(str[2]);
                    lockadmin.setDeviceSNID(list.get(i));
                    list_admin.add(lockadmin);

                }
            }
            // Sorting happens only when a source list was found; with none, list_admin stays a new
            // empty list.
            Comparator comp = new SortComparator();
            Collections.sort(list_admin, comp);
        }
    }

    public void initView() {
        lock_adminList = (ListView) findViewById(R.id.lock_adminList);
        lock_refresh = (ImageView) findViewById(R.id.lock_refresh);
        adapter = new LockAdminAdapter(context, new ArrayList<LockAdmin>());
        lock_adminList.setAdapter(adapter);
        if (list_admin != null && list_admin.size() > 0) {
            adapter.setList(list_admin);
            adapter.setDevice_id(device_id);
            adapter.notifyDataSetChanged();
        }
    }

    public void refresh() {
        CMD66_EditAdditionalInfo cmd66 = new CMD66_EditAdditionalInfo();
        cmd66.act = "load";
        cmd66.id = device_id;
        PublicCmdHelper.getInstance().sendCmd(cmd66);
    }

    public class SortComparator implements Comparator<LockAdmin> {

        @Override
        public int compare(LockAdmin t1, LockAdmin t2) {
            // IDs are the zero-padded decimal strings from Transformation16to10, so "0255" parses
            // to 255.
            int xpoint1 = Integer.parseInt(t1.getID());
            int xpoint2 = Integer.parseInt(t2.getID());

            return (xpoint1 > xpoint2 ? 1 : -1);
        }
    }

    /**
     * Parses hex in base 16 and pads the decimal result on the left with zeros up to digit
     * characters. For example, "00ff" becomes 255 and then "0255"; a result that already has digit
     * or more characters is returned without padding.
     */
    public String Transformation16to10(String hex, int digit) {
        String result = String.valueOf(Integer.parseInt(hex, 16));// 16进制转10进制
        // 进行补位操作
        for (int i = result.length(); i < digit; i++) {
            result = "0" + result;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_backIM:
                this.onBackPressed();
                break;
            case R.id.lock_refresh:
                refresh();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
