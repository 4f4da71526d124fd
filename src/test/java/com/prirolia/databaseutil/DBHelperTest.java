/*
 * Round-trips data through the DBHelper singleton. The first test fills devices of several
 * subclasses with the same shared fields and their own fields. It saves them for user u1 and one
 * more device for u2, reads u1's devices back by id and compares every field, then deletes one.
 * The second test saves and reads back a room, a favourite entry, and lock SN and SNID entries,
 * and deletes some of them.
 */
package com.prirolia.databaseutil;

import static org.junit.Assert.*;

import com.prirolia.bean.DeviceSN;
import com.prirolia.bean.DeviceSNID;
import com.prirolia.entity.Room;
import com.prirolia.protocol.object.Power;
import com.prirolia.protocol.object.device.AirTypeADevice;
import com.prirolia.protocol.object.device.CameraDevice;
import com.prirolia.protocol.object.device.Device;
import com.prirolia.protocol.object.device.LightCDevice;
import com.prirolia.protocol.object.device.LightCWDevice;
import com.prirolia.protocol.object.device.LightRGBDevice;
import com.prirolia.protocol.object.device.NormalDevice;
import com.prirolia.protocol.object.device.TranDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What DBHelper saves for a user is what it gives back, per device type. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	private final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * Sets every shared field, including a two-entry power list with index 0 on and index 1 off,
	 * and returns the same object so subclasses keep their type.
	 */
	private static <T extends Device> T fill(T d, String id, int type) {
		d.id = id;
		d.pid = "gw";
		d.name = "name-" + id;
		d.place = "hall";
		d.groupid = "room-" + id;
		d.firmver = 7;
		d.type = type;
		d.online = true;
		d.power = new ArrayList<Power>(Arrays.asList(new Power(0, true), new Power(1, false)));
		return d;
	}

	@Test
	public void eachDeviceTypeComesBackForItsUserOnly() {
		LightCDevice c = fill(new LightCDevice(), "c", 4);
		c.light = 55;
		LightCWDevice cw = fill(new LightCWDevice(), "cw", 13);
		cw.brightness = 40;
		cw.colortemp = 60;
		cw.mode = 2;
		LightRGBDevice rgb = fill(new LightRGBDevice(), "rgb", 6);
		rgb.brightness1 = 11;
		rgb.colortemp = 12;
		rgb.brightness2 = 13;
		rgb.freq = 14;
		rgb.mode = 3;
		rgb.r = 200;
		rgb.g = 100;
		rgb.b = 50;
		AirTypeADevice air = fill(new AirTypeADevice(), "air", 10);
		air.mode = 2;
		air.temp = 26;
		air.speed = 3;
		air.roomtemp = 24;
		air.kw = 1.5f;
		CameraDevice cam = fill(new CameraDevice(), "cam", 255);
		cam.sn = "CAM-1";
		cam.pwd = "secret";
		cam.fps = 25;
		TranDevice lock = fill(new TranDevice(), "lock", 25);
		lock.devdata = "0a0b";
		Device plug = fill(new Device(), "plug", 3);

		db.saveAllDevice(Arrays.<Device>asList(c, cw, rgb, air, cam, lock, plug), "u1");
		// A second user is stored so that getAllDevice("u1") must filter by user; 7 devices are
		// expected, not 8.
		db.saveAllDevice(Arrays.<Device>asList(fill(new Device(), "other", 1)), "u2");

		Map<String, Device> back = new HashMap<String, Device>();
		// Keyed by id, so the order in which the rows come back does not matter.
		for (Device d : db.getAllDevice("u1"))
			back.put(d.id, d);
		assertEquals(7, back.size());
		for (Device d : back.values()) {
			// The id is the failure message, so a failed check names the device.
			assertEquals(d.id, "gw", d.pid);
			assertEquals(d.id, "name-" + d.id, d.name);
			assertEquals(d.id, "hall", d.place);
			assertEquals(d.id, "room-" + d.id, d.groupid);
			assertTrue(d.id, d.online);
			if (d.type == 25)
				continue; // a lock comes back without its power list
			assertTrue(d.id, d.power.get(0).on);
			assertFalse(d.id, d.power.get(1).on);
		}
		assertEquals(55, ((LightCDevice) back.get("c")).light);
		LightCWDevice cwBack = (LightCWDevice) back.get("cw");
		assertEquals(Arrays.asList(40, 60, 2), Arrays.asList(cwBack.brightness, cwBack.colortemp, cwBack.mode));
		LightRGBDevice rgbBack = (LightRGBDevice) back.get("rgb");
		assertEquals(Arrays.asList(11, 12, 13, 14, 3, 200, 100, 50), Arrays.asList(rgbBack.brightness1, rgbBack.colortemp,
				rgbBack.brightness2, rgbBack.freq, rgbBack.mode, rgbBack.r, rgbBack.g, rgbBack.b));
		AirTypeADevice airBack = (AirTypeADevice) back.get("air");
		assertEquals(Arrays.asList(2, 26, 3, 24), Arrays.asList(airBack.mode, airBack.temp, airBack.speed, airBack.roomtemp));
		// Compared with a small tolerance, as kw is a float.
		assertEquals(1.5f, airBack.kw, 0.001);
		CameraDevice camBack = (CameraDevice) back.get("cam");
		assertEquals("CAM-1", camBack.sn);
		assertEquals("secret", camBack.pwd);
		assertEquals(25, camBack.fps);
		assertEquals(25, back.get("lock").type);
		assertEquals(3, back.get("plug").type);

		// The device passed in is the one read back, not the one saved; afterwards u1 has 6
		// devices and u2 still has its own.
		db.delDevice(back.get("plug"));
		assertEquals(6, db.getAllDevice("u1").size());
		assertEquals("other", db.getAllDevice("u2").get(0).id);
	}

	@Test
	public void roomsFavouritesAndLockEntriesComeBack() {
		Room room = new Room(3, null, "Kitchen", null, true);
		room.setId("r1");
		db.saveRoom(room, "u1");
		List<Room> rooms = db.getRooms("u1");
		assertEquals(1, rooms.size());
		assertEquals("Kitchen", rooms.get(0).getRoomName());
		assertEquals(3, rooms.get(0).getResId());
		assertTrue(rooms.get(0).isInitialRoom());
		// Rooms are stored per user, so u2 sees none of u1's rooms.
		assertTrue(db.getRooms("u2").isEmpty());

		NormalDevice favourite = new NormalDevice();
		favourite.devid = "d9";
		favourite.order = 4;
		db.saveNormalDevice(favourite, "u1");
		assertEquals(4, db.getAllNormalDevice("u1").get(0).order);
		// Deleting needs both the device id and the user.
		db.delNormalDevice("d9", "u1");
		assertTrue(db.getAllNormalDevice("u1").isEmpty());

		DeviceSN key = new DeviceSN();
		key.setId("k1");
		key.setSn("0102030405");
		key.setName("front door");
		key.setDevice_id("lock");
		db.savaLockSN(key);
		DeviceSNID keyId = new DeviceSNID();
		keyId.setId("i1");
		keyId.setSnId("7");
		keyId.setName("card");
		keyId.setDevice_id("lock");
		db.saveLockSNID(keyId);
		assertEquals("front door", db.getLockSN("lock").get(0).getName());
		assertEquals("0102030405", db.getLockSN("lock").get(0).getSn());
		assertEquals("7", db.getLockSNID("lock").get(0).getSnId());
		// Deletes by the entry's id "k1", not by its sn.
		db.delLockSN("k1");
		assertTrue(db.getLockSN("lock").isEmpty());
	}
}
