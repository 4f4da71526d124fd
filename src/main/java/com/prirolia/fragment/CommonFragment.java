package com.prirolia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasavik.smart.R;
import com.prirolia.custom_view.draglistview.CommonListAdapter;
import com.prirolia.custom_view.draglistview.DragListView;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.protocol.cmd.client.CMD2A_SortNormalDevice;
import com.prirolia.protocol.cmd.client.CMD2C_QueryNormalDevice;
import com.prirolia.protocol.cmd.server.CMD27_ServerAddNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD29_ServerDelNormalDeviceResult;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourites tab: the devices of GlobalData.normalList in their order, each opening its
 * control screen; in edit mode the rows are dragged into a new order, which is sent on save.
 */
public class CommonFragment extends LazyFragment {
	private View layout;
	private DragListView listView;
	private CommonListAdapter adapter;
	private boolean edit;
	private final List<Device> devices = new ArrayList<Device>();
	private final List<NormalDevice> normals = new ArrayList<NormalDevice>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and kept. On later calls it is detached from its old parent,
		// since adding a view that still has a parent throws.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_common, null);
			listView = (DragListView) layout.findViewById(R.id.listview_common);
			// The adapter is handed these same lists, which lazyLoad clears and refills in place.
			adapter = new CommonListAdapter(getActivity(), devices, normals, edit);
			listView.setAdapter(adapter);
		} else if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		lazyLoad();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		lazyLoad();
	}

	/** Fills the rows from the favourites list, leaving out entries whose device is gone. */
	@Override
	protected void lazyLoad() {
		// Skipped while editing so a refresh does not undo a dragged order that has not been
		// saved.
		if (adapter == null || edit)
			return;
		devices.clear();
		normals.clear();
		// Row order follows normalList. A favourite whose devid matches no device in getInfos is
		// left out, and only the first matching device is taken.
		for (NormalDevice n : GlobalData.normalList)
			for (Device d : GlobalData.getInfos())
				if (d.id.equals(n.devid)) {
					devices.add(d);
					normals.add(n);
					break;
				}
		adapter.setDatas(devices);
	}

	/** 39: a device was added, 41: one was removed (both ask for the list again), 45: the list. */
	public void dealSelection(Message msg) {
		switch (msg.arg1) {
		case 39:
			// The list is asked for again only when the server reports success.
			if (((CMD27_ServerAddNormalDeviceResult) msg.obj).result) {
				Util.showToast(getActivity(), getString(R.string.add_common_success));
				PublicCmdHelper.getInstance().sendCmd(new CMD2C_QueryNormalDevice());
			}
			break;
		case 41:
			if (((CMD29_ServerDelNormalDeviceResult) msg.obj).result)
				PublicCmdHelper.getInstance().sendCmd(new CMD2C_QueryNormalDevice());
			break;
		case 45:
			lazyLoad();
			break;
		default:
			break;
		}
	}

	/** Edit mode: rows can be dragged and open nothing. */
	public void setEdit(boolean flag) {
		edit = flag;
		// Before the view exists only the flag is kept; the adapter receives it when it is built.
		if (listView != null) {
			listView.setLock(!flag);
			adapter.setFlag(flag);
		}
	}

	/** Leaving edit mode sends the rows' order as the favourites' order. */
	public void setSave(boolean flag) {
		// Acts only when flag is false; true does nothing.
		if (flag || adapter == null)
			return;
		List<NormalDevice> order = new ArrayList<NormalDevice>();
		// Reads devices, the list handed to the adapter, and numbers the favourites 0 to n-1 in
		// row order.
		for (int i = 0; i < devices.size(); i++) {
			NormalDevice n = new NormalDevice();
			n.devid = devices.get(i).id;
			n.order = i;
			order.add(n);
		}
		// The local list is replaced at once, without waiting for the server's answer.
		GlobalData.normalList.clear();
		GlobalData.normalList.addAll(order);
		PublicCmdHelper.getInstance().sendCmd(new CMD2A_SortNormalDevice(order));
		// Refills the rows only if edit mode is already off.
		lazyLoad();
	}
}
