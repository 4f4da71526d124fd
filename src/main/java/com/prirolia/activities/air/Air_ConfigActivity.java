package com.prirolia.activities.air;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavik.smart.R;
import com.prirolia.config.socket.LanSocketClient;
import com.prirolia.global.GlobalData;
import com.prirolia.network.PublicCmdHelper;
import com.prirolia.newsmarthome_android.ParActivity;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.TranDevice;
import com.prirolia.util.Util;


/**
 * Pairing screen of an air conditioner: finds the infrared code set it answers to. The code sets
 * are numbered in blocks of CODES per brand, in the order of R.array.air_brand; the set in use is
 * the group of a type 10 unit, or set_air[1..2] of a type 254 unit, low byte first. The user
 * picks a brand, steps through its codes and tries each (power, temperature up or down); each try
 * goes out the way Air_MainActivity sends. While a tried code waits for the user's verdict,
 * status frames of the device are not taken in; saving the code that works ends the pairing and
 * sends that code as the device's.
 */
public class Air_ConfigActivity extends ParActivity implements View.OnClickListener {

	/** True while an air conditioner is being paired. */
	public static boolean is_pairing = false;

	/**
	 * Code sets per brand. A code set's number is brand * CODES + code, so brand 3 with code 4 is
	 * set 34.
	 */
	static final int CODES = 10;

	private Device device;
	private String[] brands;
	private int brand, code;
	private boolean on;
	private TextView tv_air_name, tv_start;
	private PopupWindow brandWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pair_air);
		String device_id = getIntent().getStringExtra("device_id");
		for (Device d : GlobalData.getInfos())
			if (d.id.equals(device_id))
				device = d;
		if (device == null) {
			Util.showToast(context, getString(R.string.er113));
			finish();
			return;
		}
		brands = getResources().getStringArray(R.array.air_brand);
		// A type 254 unit keeps its set in two bytes, low byte first: set_air[1] = 0x2C and
		// set_air[2] = 0x01 give 300, which is brand 30 and code 0.
		int group = device.type == 10 ? ((AirTypeADevice) device).group
				: (GlobalData.set_air[1] & 0xff) | (GlobalData.set_air[2] & 0xff) << 8;
		// A set beyond the last brand is shown under the last brand. Its code still comes from
		// group % CODES, so set 300 with only 20 brands shows brand 19 and code 0.
		brand = Math.min(group / CODES, brands.length - 1);
		code = group % CODES;
		on = device.type == 10 ? device.isPower() : (GlobalData.set_air[13] & 1) != 0;
		tv_air_name = (TextView) findViewById(R.id.tv_air_name);
		tv_start = (TextView) findViewById(R.id.tv_start);
		for (int id : new int[] { R.id.img_return, R.id.ll_air_name, R.id.iv_Up, R.id.iv_next, R.id.iv_start,
				R.id.iv_tp_up, R.id.iv_tp_down, R.id.btn_save })
			findViewById(id).setOnClickListener(this);
		show();
	}

	private void show() {
		tv_air_name.setText(brands[brand]);
		tv_start.setText((code + 1) + " / " + CODES);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_return:
			onBackPressed();
			break;
		case R.id.ll_air_name:
			showBrands();
			break;
		case R.id.iv_Up:
			// Adding CODES - 1 instead of subtracting 1 keeps the remainder non-negative, so code
			// 0 steps back to 9.
			code = (code + CODES - 1) % CODES;
			show();
			send(0);
			break;
		case R.id.iv_next:
			code = (code + 1) % CODES;
			show();
			send(0);
			break;
		case R.id.iv_start:
			on = !on;
			send(0);
			break;
		case R.id.iv_tp_up:
			send(1);
			break;
		case R.id.iv_tp_down:
			send(2);
			break;
		case R.id.btn_save:
			// The shown code is sent once more so the device ends on the saved set. After that,
			// is_pairing clears and status frames are taken in again.
			send(0);
			is_pairing = false;
			Util.showToast(context, getString(R.string.save_success));
			finish();
			break;
		}
	}

	private void showBrands() {
		View view = getLayoutInflater().inflate(R.layout.pp_namelist, null);
		ListView list = (ListView) view.findViewById(R.id.list_window);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_airname_list, R.id.tv_air_name, brands) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				row.findViewById(R.id.iv_air_brand_check).setSelected(position == brand);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				brand = position;
				// A new brand starts at its first code. Nothing is sent until the user steps or
				// tries.
				code = 0;
				show();
				brandWindow.dismiss();
			}
		});
		brandWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		brandWindow.showAsDropDown(findViewById(R.id.ll_air_name));
	}

	/**
	 * Tries the shown code: key 0 sends the power state, 1 one degree up, 2 one degree down. The
	 * device's state from now until the code is saved is a trial, so is_pairing holds meanwhile.
	 */
	private void send(int key) {
		// This is set before the device's fields change, so a status frame arriving meanwhile
		// cannot overwrite the trial values.
		is_pairing = true;
		int group = brand * CODES + code;
		if (device.type == 10) {
			AirTypeADevice a = (AirTypeADevice) device;
			a.group = group;
			a.setPower(on);
			// The temperature step stays within 0..16. Key 0 leaves it unchanged.
			a.temp = Math.max(0, Math.min(16, a.temp + (key == 1 ? 1 : key == 2 ? -1 : 0)));
			byte[] b = Air_MainActivity.lanFrame(a, key, on ? 33 : 0);
			LanSocketClient lan = checkIsNet(a) ? GlobalData.tcps.get(a.pid) : null;
			if (lan != null && lan.isConnected()) {
				lan.setOnSocketListener(this);
				lan.sendControlData(a.id, b);
				// A frame that went out over the LAN is not also sent through the server. Without
				// a LAN connection, a type 10 unit falls through to the server command.
				return;
			}
		} else {
			byte[] s = GlobalData.set_air;
			s[1] = (byte) group;
			s[2] = (byte) (group >> 8);
			// Clamped to 0..16 like the type 10 path, so the signed byte never wraps.
			s[4] = (byte) Math.max(0, Math.min(16, s[4] + (key == 1 ? 1 : key == 2 ? -1 : 0)));
			s[12] = (byte) key;
			// Only bit 0 of set_air[13] holds the power state. The other bits are kept.
			s[13] = (byte) (on ? s[13] | 1 : s[13] & ~1);
			((TranDevice) device).devdata = Util.bytesToHexString(s);
		}
		if (PublicCmdHelper.getInstance().isConnected()) {
			PublicCmdHelper.getInstance().sendCmd(new CMD08_ControlDevice(device));
		} else {
			Util.showToast(context, getString(R.string.er0));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen without saving ends the trial, so status frames are taken in again.
		is_pairing = false;
	}
}
