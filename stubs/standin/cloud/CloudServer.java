/*
 * Stand-in for the app's cloud server (a server that commands other machines; not rebuilt).
 *
 * A small TCP server on loopback (default port 220) that speaks the app's protocol through the
 * project's own classes: it reads client packets with CommandCodec.parseClientCommand and answers
 * with the server commands' toBytes(), framed and encrypted as ClientCMDHelper reads them. It keeps
 * accounts, rooms, devices, scenes, timers and history in memory, loaded from seed.json, and
 * answers each command from what it was sent and what it holds. Where the real server would send
 * a text message or an e-mail (verification codes, reset passwords), it prints to its console.
 *
 * Run: java standin.cloud.CloudServer [port] [seed file]   (defaults: 220, seed.json on the classpath)
 */
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirolia.protocol.ClientCMDHelper;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.cmd.Command;
import com.prirolia.protocol.cmd.CommandCodec;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.*;
import com.prirolia.protocol.cmd.server.*;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.history.object.RowData;
import com.prirolia.protocol.object.*;
import com.prirolia.protocol.object.TimerTask;
import com.prirolia.protocol.object.device.*;
import com.prirolia.protocol.object.other.Server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import vstc2.nativecaller.NativeCaller;

public class CloudServer implements Closeable {

	/** CMDFF codes the app's screens look for (login and register screens, ParActivity). */
	static final int WRONG_PASSWORD = 109, NO_SUCH_USER = 623, USER_EXISTS = 613, NO_SUCH_DEVICE = 107,
			DEVICE_TAKEN = 110, WRONG_CODE = 624, NOT_LOGGED_IN = 101;
	/** Device fields a control does not change. */
	static final Set<String> IDENTITY = Set.of("id", "pid", "name", "place", "firmver", "type", "subtype", "online",
			"netinfo", "groupid");
	static final Gson GSON = ByteUtils.getGson();
	static final Object CODEC_KEY = new Object();
	static final SecureRandom RANDOM = new SecureRandom();

	static class Account { String name, phone, email, pass, userid, home; }
	static class HistRow { String devid, logid, key, datatype, kind; int cnt, minutesAgo; JsonElement data; }
	static class Home {
		List<GroupInfo> rooms = new ArrayList<>();
		List<Device> devices = new ArrayList<>();
		List<NormalDevice> normal = new ArrayList<>();
		List<SceneMode> scenes = new ArrayList<>();
		List<SceneDeviceInfo> sceneDevices = new ArrayList<>();
		List<TimerInfo> timers = new ArrayList<>();
		Map<String, Map<String, String>> extras = new HashMap<>();
		List<HistRow> history = new ArrayList<>();
	}
	static class Seed { List<Account> accounts = new ArrayList<>(); Map<String, Home> homes = new HashMap<>(); }
	static class Pending { String code, name, phone, email; }

	final List<Account> accounts;
	final Map<String, Home> homes;
	final Map<String, Pending> pending = new HashMap<>();
	final ServerSocket listener;
	final List<Socket> open = Collections.synchronizedList(new ArrayList<>());
	/** The gate-lock commands (hex) that controls carried, oldest first. */
	public final List<String> lockCommands = Collections.synchronizedList(new ArrayList<>());
	int next = 1000;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 220;
		try (Reader seed = args.length > 1 ? new FileReader(args[1], StandardCharsets.UTF_8) : classpathSeed()) {
			CloudServer server = new CloudServer(port, seed);
			System.out.println("[cloud] stand-in listening on 127.0.0.1:" + server.getPort());
		}
		Thread.currentThread().join(); // the accept thread is a daemon
	}

	public static Reader classpathSeed() {
		InputStream seed = CloudServer.class.getResourceAsStream("seed.json");
		return new InputStreamReader(Objects.requireNonNull(seed, "standin/cloud/seed.json is not on the classpath"), StandardCharsets.UTF_8);
	}

	/** Loads the seed and starts listening on loopback; port 0 picks a free port. */
	public CloudServer(int port, Reader seed) throws IOException {
		Seed s = GSON.fromJson(seed, Seed.class);
		accounts = s.accounts;
		homes = s.homes;
		for (Home h : homes.values())
			for (HistRow r : h.history)
				if (r.key == null) r.key = key(System.currentTimeMillis() - r.minutesAgo * 60000L);
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(this::acceptLoop);
	}

	public int getPort() { return listener.getLocalPort(); }

	@Override
	public void close() throws IOException {
		listener.close();
		synchronized (open) { for (Socket s : open) s.close(); }
	}

	static void daemon(Runnable r) { Thread t = new Thread(r, "cloud-standin"); t.setDaemon(true); t.start(); }

	void acceptLoop() {
		try {
			while (true) { Socket s = listener.accept(); open.add(s); daemon(new Session(s)); }
		} catch (IOException closed) { }
	}

	// ---- framing: CommandCodec reads the key of the ClientCMDHelper singleton, so it is set for the call ----

	static byte[] frame(Command cmd, String key, short serial) {
		synchronized (CODEC_KEY) {
			ClientCMDHelper helper = ClientCMDHelper.getInstance();
			String old = helper.getKey();
			helper.setKey(key);
			try { return CommandCodec.getInstance().buildPacket(cmd.setSerNum(serial)); }
			finally { helper.setKey(old); }
		}
	}

	/** The decrypted JSON of a client packet (what the codec's command classes read from). */
	static String json(byte[] f, String key) {
		if (f.length < 19) return "";
		byte[] desKey = ByteUtils.deriveDesKey(ByteUtils.digest(key, Arrays.copyOfRange(f, 9, 13)));
		return new String(ByteUtils.unpad(ByteUtils.decrypt(Arrays.copyOfRange(f, 18, f.length), desKey)), StandardCharsets.UTF_8);
	}

	static ClientCommand parse(byte[] f, String key) {
		synchronized (CODEC_KEY) {
			ClientCMDHelper helper = ClientCMDHelper.getInstance();
			String old = helper.getKey();
			helper.setKey(key);
			try { return CommandCodec.getInstance().parseClientCommand(f); }
			catch (Exception e) { return null; }
			finally { helper.setKey(old); }
		}
	}

	// ---- one connection ----

	class Session implements Runnable {
		final Socket socket;
		String key = "";
		Account account;
		Home home;
		UserInfo login;

		Session(Socket socket) { this.socket = socket; }

		@Override
		public void run() {
			try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
				OutputStream out = s.getOutputStream();
				String fresh = hex(8);
				Server self = new Server();
				self.ip = s.getLocalAddress().getHostAddress();
				self.aport = self.dport = s.getLocalPort();
				out.write(frame(new CMD01_ServerLoginPermit(fresh, s.getInetAddress().getHostAddress(), true,
						List.of(self)), "", (short) 0));
				key = fresh;
				while (true) {
					byte[] head = new byte[7];
					in.readFully(head);
					int len = ByteUtils.bytesToInt(Arrays.copyOfRange(head, 3, 7));
					if (head[0] != (byte) 0xAA || head[1] != (byte) 0xAA || len < 18 || len > 1 << 20) return;
					byte[] f = Arrays.copyOf(head, len);
					in.readFully(f, 7, len - 7);
					byte[] reply = answer(f);
					if (reply != null) out.write(reply);
				}
			} catch (IOException closed) {
			} finally {
				open.remove(socket);
			}
		}

		byte[] answer(byte[] f) {
			byte op = f[17];
			ClientCommand cmd = parse(f, key);
			if (cmd == null) { System.out.println("[cloud] ignored a packet, command " + (op & 0xFF)); return null; }
			String json = json(f, key);
			synchronized (CloudServer.this) {
				ServerCommand reply;
				try { reply = handle(cmd, json); }
				catch (RuntimeException e) { reply = new CMDFF_ServerException(999, "server error: " + e); }
				reply.setProtocolVer(cmd.getProtocolVer());
				return frame(reply, key, cmd.getSerNum());
			}
		}

		ServerCommand handle(ClientCommand c, String json) {
			switch (c.CMDByte) {
			case CMD02_Login.Command: return login((CMD02_Login) c);
			case CMD0A_Register.Command: return register((CMD0A_Register) c);
			case CMD46_ForgetPass.Command: return forgetPass((CMD46_ForgetPass) c);
			case CMD48_RegisterWithMethod.Command: return requestCode((CMD48_RegisterWithMethod) c, false);
			case CMD4C_CheckEmailOrPhone.Command: return requestCode((CMD4C_CheckEmailOrPhone) c, true);
			case CMD4A_RegisterWithCode.Command: return registerWithCode((CMD4A_RegisterWithCode) c);
			case CMD4E_SubmitServerResultCode.Command: return submitCode((CMD4E_SubmitServerResultCode) c);
			case CMD50_ModifyPassByCode.Command: return modifyPassByCode((CMD50_ModifyPassByCode) c);
			case CMDFE_Idle.Command: return new CMDFD_ServerIdleSucc();
			}
			if (account == null) return error(NOT_LOGGED_IN, "not logged in");
			switch (c.CMDByte) {
			case CMD04_GetAllDeviceList.Command: return new CMD05_ServerRespondAllDeviceList(home.devices);
			case CMD06_QueryDeviceStatus.Command: return status(((CMD06_QueryDeviceStatus) c).devid);
			case CMD08_ControlDevice.Command: return control(((CMD08_ControlDevice) c).status);
			case CMD0C_AddMasterDevice.Command: return addMaster((CMD0C_AddMasterDevice) c, field(json, "groupid"));
			case CMD0E_AddSlaveDevice.Command: return addSlave((CMD0E_AddSlaveDevice) c, field(json, "groupid"));
			case CMD10_DelDevice.Command: return deleteDevice(((CMD10_DelDevice) c).devid);
			case CMD12_ModifyDevice.Command: return modifyDevice(((CMD12_ModifyDevice) c).device);
			case CMD14_ModifyUserInfo.Command: return modifyUser((CMD14_ModifyUserInfo) c);
			case CMD16_QueryUserInfo.Command: return new CMD17_ServerQueryUserResult(userInfo());
			case CMD18_AddTimerTask.Command: return addTimer((CMD18_AddTimerTask) c);
			case CMD20_ModifyTimer.Command: return modifyTimer((CMD20_ModifyTimer) c);
			case CMD22_DelTimer.Command: return deleteTimer(((CMD22_DelTimer) c).schedid);
			case CMD24_QueryTimer.Command: return queryTimers(((CMD24_QueryTimer) c).devid);
			case CMD26_AddNormalDevice.Command: return addNormal(((CMD26_AddNormalDevice) c).info);
			case CMD28_DelNormalDevice.Command: return deleteNormal(((CMD28_DelNormalDevice) c).info);
			case CMD2A_SortNormalDevice.Command: return sortNormal(((CMD2A_SortNormalDevice) c).devices);
			case CMD2C_QueryNormalDevice.Command: return new CMD2D_ServerQueryNormalDevices(sortedNormal());
			case CMD2E_AddScene.Command: return addScene(((CMD2E_AddScene) c).scene);
			case CMD30_DelScene.Command: return deleteScene(((CMD30_DelScene) c).sceneid);
			case CMD32_ModifyScene.Command: return modifyScene(((CMD32_ModifyScene) c).scene);
			case CMD34_QuerySceneList.Command: return new CMD35_ServerQuerySceneListResult(sortedScenes());
			case CMD36_AddSceneDevice.Command: return addSceneDevice((CMD36_AddSceneDevice) c);
			case CMD38_DelSceneDevice.Command: return deleteSceneDevice((CMD38_DelSceneDevice) c);
			case CMD3A_ModifySceneDevice.Command: return modifySceneDevice((CMD3A_ModifySceneDevice) c);
			case CMD3C_QuerySceneModeDevices.Command: return sceneDevices(((CMD3C_QuerySceneModeDevices) c).sceneid);
			case CMD44_SortSceneMode.Command: return sortScenes(((CMD44_SortSceneMode) c).sceneModes);
			case CMD5E_QueryDeviceHistory.Command: return history((CMD5E_QueryDeviceHistory) c);
			case CMD60_SetMatchStatus.Command: return match((CMD60_SetMatchStatus) c);
			case CMD64_AddHistoryInfo.Command: return editHistory((CMD64_AddHistoryInfo) c);
			case CMD66_EditAdditionalInfo.Command: return editExtra((CMD66_EditAdditionalInfo) c);
			case CMD68_EditGroup.Command: return editRooms((CMD68_EditGroup) c);
			default: return error(-2, "unknown command " + (c.CMDByte & 0xFF));
			}
		}

		// ---- account ----

		ServerCommand login(CMD02_Login c) {
			Account a = account(c.username);
			if (a == null) return error(NO_SUCH_USER, "no such user: " + c.username);
			if (!a.pass.equals(c.password)) return error(WRONG_PASSWORD, "wrong password for " + c.username);
			account = a;
			home = homes.computeIfAbsent(a.home, h -> new Home());
			login = new UserInfo(c.username, null, a.userid, a.phone, a.email, c.offset, c.env);
			return new CMD03_ServerLoginRespond(true, userInfo());
		}

		UserInfo userInfo() {
			return new UserInfo(login.name, null, account.userid, account.phone, account.email, login.offset, login.env);
		}

		ServerCommand register(CMD0A_Register c) {
			if (account(c.username) != null || account(c.phone) != null) return error(USER_EXISTS, "already registered");
			Account a = newAccount(c.username, c.phone, c.email, c.password);
			return new CMD0B_ServerRegisterResult(true, new UserInfo(c.username, null, a.userid, a.phone, a.email, 0, c.env));
		}

		ServerCommand forgetPass(CMD46_ForgetPass c) {
			Account a = account(c.user) != null ? account(c.user) : account(c.email);
			if (a == null) return error(NO_SUCH_USER, "no such user: " + c.user);
			a.pass = digits(6);
			System.out.println("[cloud] e-mail to " + (empty(a.email) ? a.name : a.email) + ": your new password is " + a.pass);
			return new CMD47_ServerForgetPassResult(true);
		}

		/** CMD48 (register) wants an unknown user, CMD4C (reset) a known one; both get a token and a texted code. */
		ServerCommand requestCode(CMD48_RegisterWithMethod c, boolean mustExist) {
			Account a = account(c.user) != null ? account(c.user) : account(c.phone);
			if (mustExist && a == null) return error(NO_SUCH_USER, "no such user: " + c.user);
			if (!mustExist && a != null) return error(USER_EXISTS, "already registered: " + c.user);
			Pending p = new Pending();
			p.code = digits(6);
			p.name = c.user;
			p.phone = c.phone;
			p.email = c.email;
			String token = hex(8);
			pending.put(token, p);
			System.out.println("[cloud] text message to " + (empty(c.phone) ? c.email : c.phone) + ": your code is " + p.code);
			Query q = new Query(c.locale, c.user, c.email, c.phone, c.method, c.provider);
			return mustExist ? new CMD4D_ServerCheckEmaiOrPhone(token, q) : new CMD49_ServerRegisterWithMethodResult(token, q);
		}

		ServerCommand registerWithCode(CMD4A_RegisterWithCode c) {
			Pending p = pending.get(c.token);
			if (p == null || !p.code.equals(c.code)) return error(WRONG_CODE, "wrong verification code");
			if (account(c.info.name) != null || account(c.info.phone) != null) return error(USER_EXISTS, "already registered");
			pending.remove(c.token);
			Account a = newAccount(c.info.name, empty(c.info.phone) ? p.phone : c.info.phone, c.info.email, c.info.pass);
			return new CMD4B_ServerRegisterWithCodeResult(true, new UserInfo(c.info.name, null, a.userid, a.phone, a.email, 0, c.info.env));
		}

		ServerCommand submitCode(CMD4E_SubmitServerResultCode c) {
			Pending p = pending.get(c.token);
			if (p == null || !p.code.equals(c.code)) return error(WRONG_CODE, "wrong verification code");
			return new CMD4F_ServerSubmitCodeResult(true, new UserInfo(p.name, null, null, p.phone, p.email, 0, null));
		}

		ServerCommand modifyPassByCode(CMD50_ModifyPassByCode c) {
			Pending p = pending.get(c.token);
			if (p == null || !p.code.equals(c.code)) return error(WRONG_CODE, "wrong verification code");
			Account a = account(c.name) != null ? account(c.name) : account(p.phone);
			if (a == null) return error(NO_SUCH_USER, "no such user: " + c.name);
			pending.remove(c.token);
			a.pass = c.newpass;
			return new CMD51_ServerModifyPassWithCodeResult(true, new UserInfo(c.name, null, a.userid, a.phone, a.email, 0, null));
		}

		ServerCommand modifyUser(CMD14_ModifyUserInfo c) {
			if (c.changepass && !account.pass.equals(c.oldpass)) return error(WRONG_PASSWORD, "wrong old password");
			if (c.changepass) account.pass = c.info.pass;
			if (c.info != null && c.info.email != null) account.email = c.info.email;
			if (c.info != null && c.info.phone != null) account.phone = c.info.phone;
			return new CMD15_ServerModifyUserResult(true, userInfo());
		}

		// ---- devices ----

		ServerCommand status(String id) {
			Device d = device(id);
			return d == null ? error(NO_SUCH_DEVICE, "no such device: " + id) : new CMD07_ServerRespondDeviceStatus(d);
		}

		/** The control's state fields (power by way, type fields) go onto the stored device. */
		ServerCommand control(Device sent) {
			Device d = device(sent.id);
			if (d == null) return error(NO_SUCH_DEVICE, "no such device: " + sent.id);
			JsonObject state = GSON.toJsonTree(d).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(sent).getAsJsonObject().entrySet())
				if (!IDENTITY.contains(e.getKey())) state.add(e.getKey(), e.getValue());
			state.add("power", GSON.toJsonTree(power(d.power, sent.power)));
			if (d.type == DeviceTypeConst.TYPE_GATE_LOCK && sent instanceof TranDevice) lockCommands.add(((TranDevice) sent).devdata);
			if (d instanceof TranDevice && sent instanceof TranDevice)
				state.addProperty("devdata", devdata(d.type, ((TranDevice) d).devdata, ((TranDevice) sent).devdata));
			Device now = GSON.fromJson(state, Device.class);
			home.devices.set(home.devices.indexOf(d), now);
			return new CMD09_ServerControlResult(now);
		}

		List<Power> power(List<Power> held, List<Power> sent) {
			List<Power> out = new ArrayList<>();
			for (Power p : held == null ? List.<Power>of() : held) out.add(new Power(p.way, p.on));
			for (Power p : sent == null ? List.<Power>of() : sent) {
				Power same = out.stream().filter(o -> o.way == p.way).findFirst().orElse(null);
				if (same != null) same.on = p.on; else out.add(new Power(p.way, p.on));
			}
			return out;
		}

		/** A WiFi air conditioner (254) gets the 17-byte set command, and reports its 28-byte state; "07" only asks. */
		String devdata(int type, String held, String sent) {
			if (sent == null) return held;
			if (type == DeviceTypeConst.TYPE_GATE_LOCK) return lockStatus(held, sent);
			if (type != 254) return sent;
			if (sent.length() <= 2) return held;
			if (sent.length() == 34 && held != null && held.length() == 56) return held.substring(0, 2) + sent.substring(2) + held.substring(34);
			return sent;
		}

		/**
		 * A gate lock keeps its 16-byte status (sn in bytes 2-5): a remote unlock of that sn (A1, sn, ...) opens
		 * it (byte 8 the remote method, byte 9 done, no alarm in byte 14); a method setting (A3, sn, methods)
		 * becomes its last byte.
		 */
		String lockStatus(String held, String sent) {
			if (sent.length() == 32 || held == null || held.length() != 32) return sent;
			if (sent.startsWith("A1") && sent.length() > 10 && sent.substring(2, 10).equalsIgnoreCase(held.substring(4, 12)))
				return held.substring(0, 16) + "0801" + held.substring(20, 28) + "00" + held.substring(30);
			return sent.length() == 12 && sent.startsWith("A3") ? held.substring(0, 30) + sent.substring(10) : held;
		}

		ServerCommand addMaster(CMD0C_AddMasterDevice c, String groupid) {
			String id = c.mac.toUpperCase();
			if (isCamera(id)) {
				if (device("00" + id) != null) return error(DEVICE_TAKEN, "device already added: 00" + id);
				return new CMD0D_ServerAddMasterDeviceResult(true, newDevice(DeviceTypeConst.TYPE_CAMERA, "00" + id, null, c.name, c.place, groupid));
			}
			if (device(id) != null) return error(DEVICE_TAKEN, "device already added: " + id);
			Device d = newDevice(DeviceTypeConst.TYPE_CENTER, id, null, c.name, c.place, groupid);
			d.netinfo = new NetInfo(id, null, null, true);
			return new CMD0D_ServerAddMasterDeviceResult(true, d);
		}

		/** The cameras of the setting standin.cameras (see the camera SDK stand-in) have registered by their MAC. */
		boolean isCamera(String mac) {
			for (NativeCaller.Camera c : NativeCaller.cameras().values()) {
				StringBuilder hex = new StringBuilder();
				for (String octet : c.mac.split(":"))
					hex.append(octet.length() == 1 ? "0" : "").append(octet);
				if (hex.toString().equalsIgnoreCase(mac)) return true;
			}
			return false;
		}

		/** The type of a sub-device is the first byte of its serial number, as the add screen reads it. */
		ServerCommand addSlave(CMD0E_AddSlaveDevice c, String groupid) {
			if (device(c.sn) != null) return error(DEVICE_TAKEN, "device already added: " + c.sn);
			if (device(c.pid) == null) return error(NO_SUCH_DEVICE, "no such gateway: " + c.pid);
			int type;
			try { type = Integer.parseInt(c.sn.substring(0, 2), 16); } catch (RuntimeException e) { type = 0; }
			return new CMD0F_ServerAddSlaveDeviceResult(true, newDevice(type, c.sn, c.pid, c.name, c.place, groupid));
		}

		Device newDevice(int type, String id, String pid, String name, String place, String groupid) {
			JsonObject o = new JsonObject();
			o.addProperty("type", type);
			Device d = GSON.fromJson(o, Device.class);
			d.id = id; d.pid = pid; d.name = name; d.place = place; d.groupid = groupid; d.online = true;
			d.power = new ArrayList<>(List.of(new Power(0, false)));
			if (type == 16) d.power.add(new Power(1, false));
			home.devices.add(d);
			return d;
		}

		/** Deleting a gateway also deletes the devices under it. */
		ServerCommand deleteDevice(String id) {
			Device d = device(id);
			if (d == null) return error(NO_SUCH_DEVICE, "no such device: " + id);
			home.devices.removeIf(x -> x == d || id.equals(x.pid));
			home.normal.removeIf(n -> device(n.devid) == null);
			return new CMD11_ServerDelDeviceResult(true, d);
		}

		ServerCommand modifyDevice(Device sent) {
			Device d = device(sent.id);
			if (d == null) return error(NO_SUCH_DEVICE, "no such device: " + sent.id);
			d.name = sent.name;
			d.place = sent.place;
			if (sent.groupid != null) d.groupid = sent.groupid;
			if (d instanceof LockDoorDevice && sent instanceof LockDoorDevice) ((LockDoorDevice) d).alarmconfig = ((LockDoorDevice) sent).alarmconfig;
			if (d instanceof CameraDevice && sent instanceof CameraDevice) ((CameraDevice) d).sn = ((CameraDevice) sent).sn;
			return new CMD13_ServerModifyDeviceResult(true, d);
		}

		ServerCommand match(CMD60_SetMatchStatus c) {
			return new CMD61_ServerBeginMatchStatus(c.mask, c.sn, device(c.sn) != null);
		}

		// ---- timers ----

		ServerCommand addTimer(CMD18_AddTimerTask c) {
			c.schedinfo.id = id("t");
			home.timers.add(new TimerInfo(c.schedinfo, c.ctrlinfo));
			return new CMD19_ServerAddTimerResult(true, c.schedinfo, c.ctrlinfo);
		}

		ServerCommand modifyTimer(CMD20_ModifyTimer c) {
			TimerInfo t = timer(c.schedinfo.id);
			if (t != null) { t.schedinfo = c.schedinfo; t.ctrlinfo = c.ctrlinfo; }
			return new CMD21_ServerModifyTimerResult(t != null, c.schedinfo, c.ctrlinfo);
		}

		ServerCommand deleteTimer(String id) {
			TimerInfo t = timer(id);
			home.timers.remove(t);
			return new CMD23_ServerDelTimerResult(t != null, t != null ? t.schedinfo : new TimerTask(id, 0, 0, null, false, false));
		}

		ServerCommand queryTimers(String devid) {
			List<TimerInfo> list = new ArrayList<>();
			for (TimerInfo t : home.timers) if (empty(devid) || devid.equals(t.ctrlinfo.id)) list.add(t);
			return new CMD25_ServerQueryTimerResult(list);
		}

		TimerInfo timer(String id) {
			return home.timers.stream().filter(t -> t.schedinfo.id.equals(id)).findFirst().orElse(null);
		}

		// ---- the common (normal) devices list ----

		ServerCommand addNormal(NormalDevice n) {
			boolean fresh = device(n.devid) != null && home.normal.stream().noneMatch(x -> x.devid.equals(n.devid));
			if (fresh) home.normal.add(n);
			return new CMD27_ServerAddNormalDeviceResult(fresh, n);
		}

		ServerCommand deleteNormal(NormalDevice n) {
			return new CMD29_ServerDelNormalDeviceResult(home.normal.removeIf(x -> x.devid.equals(n.devid)), n);
		}

		ServerCommand sortNormal(List<NormalDevice> order) {
			for (NormalDevice o : order)
				for (NormalDevice n : home.normal) if (n.devid.equals(o.devid)) n.order = o.order;
			return new CMD2B_ServerSortNormalDeviceResult(true, sortedNormal());
		}

		List<NormalDevice> sortedNormal() {
			home.normal.sort(Comparator.comparingInt(n -> n.order));
			return home.normal;
		}

		// ---- scenes ----

		ServerCommand addScene(SceneMode s) {
			s.id = id("s");
			home.scenes.add(s);
			return new CMD2F_ServerAddSceneResult(true, s);
		}

		ServerCommand deleteScene(String id) {
			home.sceneDevices.removeIf(d -> d.scenedev.sceneid.equals(id));
			return new CMD31_ServerDelSceneResult(home.scenes.removeIf(s -> s.id.equals(id)), id);
		}

		ServerCommand modifyScene(SceneMode sent) {
			SceneMode s = scene(sent.id);
			if (s != null) { s.name = sent.name; s.imageno = sent.imageno; s.order = sent.order; }
			return new CMD33_ServerModifySceneResult(s != null, s != null ? s : sent);
		}

		ServerCommand sortScenes(List<SceneMode> order) {
			for (SceneMode o : order) { SceneMode s = scene(o.id); if (s != null) s.order = o.order; }
			CMD45_ServerSortModeResult r = new CMD45_ServerSortModeResult();
			r.result = true;
			return r;
		}

		List<SceneMode> sortedScenes() {
			home.scenes.sort(Comparator.comparingInt(s -> s.order));
			return home.scenes;
		}

		SceneMode scene(String id) {
			return home.scenes.stream().filter(s -> s.id.equals(id)).findFirst().orElse(null);
		}

		ServerCommand addSceneDevice(CMD36_AddSceneDevice c) {
			boolean ok = scene(c.scenedev.sceneid) != null && device(c.ctrlinfo.id) != null;
			if (ok) { home.sceneDevices.remove(sceneDevice(c.scenedev.sceneid, c.ctrlinfo.id)); home.sceneDevices.add(new SceneDeviceInfo(c.scenedev, c.ctrlinfo)); }
			return new CMD37_ServerAddSceneDeviceResult(ok, c.scenedev, c.ctrlinfo);
		}

		ServerCommand deleteSceneDevice(CMD38_DelSceneDevice c) {
			SceneDeviceInfo d = sceneDevice(c.sceneid, c.devid);
			home.sceneDevices.remove(d);
			return d == null ? new CMD39_ServerDelSceneDeviceResult(false, new SceneDevice(c.sceneid, false), null)
					: new CMD39_ServerDelSceneDeviceResult(true, d.scenedev, d.ctrlinfo);
		}

		ServerCommand modifySceneDevice(CMD3A_ModifySceneDevice c) {
			SceneDeviceInfo d = sceneDevice(c.scenedev.sceneid, c.ctrlinfo.id);
			if (d != null) { d.scenedev = c.scenedev; d.ctrlinfo = c.ctrlinfo; }
			return new CMD3B_ServerModifySceneDeviceResult(d != null, c.scenedev, c.ctrlinfo);
		}

		ServerCommand sceneDevices(String sceneid) {
			List<SceneDeviceInfo> list = new ArrayList<>();
			for (SceneDeviceInfo d : home.sceneDevices) if (d.scenedev.sceneid.equals(sceneid)) list.add(d);
			return new CMD3D_ServerQuerySceneModeDevicesResult(list);
		}

		SceneDeviceInfo sceneDevice(String sceneid, String devid) {
			return home.sceneDevices.stream().filter(d -> d.scenedev.sceneid.equals(sceneid) && d.ctrlinfo.id.equals(devid))
					.findFirst().orElse(null);
		}

		// ---- rooms (groups) ----

		ServerCommand editRooms(CMD68_EditGroup c) {
			List<GroupInfo> sent = c.groups == null ? new ArrayList<>() : c.groups;
			switch (String.valueOf(c.act)) {
			case "list": return new CMD69_ServerEditGroyp("list", home.rooms);
			case "add":
				for (GroupInfo g : sent) { g.groupid = id("g"); home.rooms.add(g); }
				return new CMD69_ServerEditGroyp("add", sent);
			case "modify":
				List<GroupInfo> changed = new ArrayList<>();
				for (GroupInfo g : sent) for (GroupInfo r : home.rooms) if (r.groupid.equals(g.groupid)) {
					r.name = g.name; r.sortidx = g.sortidx; changed.add(r);
					for (Device d : home.devices) if (r.groupid.equals(d.groupid)) d.place = r.name;
				}
				return new CMD69_ServerEditGroyp("modify", changed);
			case "delete":
				for (GroupInfo g : sent) home.rooms.removeIf(r -> r.groupid.equals(g.groupid));
				return new CMD69_ServerEditGroyp("delete", sent);
			default: return error(-3, "unknown room action " + c.act);
			}
		}

		// ---- extra info of a device (gate lock users), history ----

		/** "load" reads, "save" puts, "delete" removes entries; the reply holds the device's whole map. */
		ServerCommand editExtra(CMD66_EditAdditionalInfo c) {
			Map<String, String> extra = home.extras.computeIfAbsent(c.id, k -> new LinkedHashMap<>());
			Map<String, String> sent = c.info == null ? Map.of() : c.info;
			if ("save".equals(c.act)) extra.putAll(sent);
			if ("delete".equals(c.act)) extra.keySet().removeAll(sent.keySet());
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("id", c.id);
			body.put("act", c.act);
			body.put("info", extra);
			return jsonReply(CMD67_ServerEditAdditionalInfo.Command, body); // CMD67.toBytes writes info in a form the client cannot read
		}

		ServerCommand history(CMD5E_QueryDeviceHistory c) {
			long from = time(c.start, Long.MIN_VALUE), to = time(c.end, Long.MAX_VALUE);
			List<HistRow> hit = new ArrayList<>();
			for (HistRow r : home.history) {
				long t = time(r.key, 0);
				if (r.devid.equals(c.id) && t >= from && t <= to) hit.add(r);
			}
			hit.sort(Comparator.comparingLong(r -> time(r.key, 0)));
			if (c.desc) Collections.reverse(hit);
			int size = c.pagesize > 0 ? c.pagesize : hit.size(), first = Math.max(c.page - 1, 0) * size;
			List<Row> rows = new ArrayList<>();
			for (HistRow r : hit.subList(Math.min(first, hit.size()), Math.min(first + size, hit.size())))
				rows.add(new Row(r.logid, r.key, r.cnt, rowData(r), r.datatype));
			QueryHistory q = new QueryHistory(c.id, c.start, c.end, c.group, c.page, c.pagesize, c.func, c.desc, c.tzone, c.datatype);
			return new CMD5F_ServerQueryHisrotyResult(q, hit.size(), rows);
		}

		RowData rowData(HistRow r) {
			try { return (RowData) GSON.fromJson(r.data, Class.forName(RowData.class.getPackageName() + "." + r.kind)); }
			catch (ClassNotFoundException | RuntimeException e) { return new RowData(); }
		}

		ServerCommand editHistory(CMD64_AddHistoryInfo c) {
			if ("delete".equals(c.act)) {
				home.history.removeIf(r -> r.logid.equals(c.logid));
			} else {
				HistRow r = new HistRow();
				r.logid = empty(c.logid) ? id("h") : c.logid;
				r.devid = c.json != null ? c.json.id : null;
				r.key = c.json != null && c.json.time != null ? c.json.time : key(System.currentTimeMillis());
				r.datatype = c.json != null ? c.json.datatype : null;
				r.cnt = 1;
				r.kind = c.info != null ? c.info.getClass().getSimpleName() : "RowData";
				r.data = GSON.toJsonTree(c.info);
				home.history.add(r);
				c.logid = r.logid;
			}
			return new CMD65_ServerAddHistroy(c.logid, c.act, c.json, c.info);
		}

		Device device(String id) {
			return home.devices.stream().filter(d -> d.id.equals(id)).findFirst().orElse(null);
		}
	}

	// ---- shared helpers ----

	/** Names carry the app's "%NNN" suffix ("demo_user%001", "13800000000%20000"): matched without it. */
	Account account(String who) {
		if (empty(who)) return null;
		String bare = who.contains("%") ? who.substring(0, who.indexOf('%')) : who;
		for (Account a : accounts)
			if (bare.equals(a.name) || bare.equals(a.phone) || bare.equals(a.email)) return a;
		return null;
	}

	Account newAccount(String name, String phone, String email, String pass) {
		Account a = new Account();
		a.name = name.contains("%") ? name.substring(0, name.indexOf('%')) : name;
		a.phone = phone == null ? "" : phone;
		a.email = email == null ? "" : email;
		a.pass = pass;
		a.userid = a.home = id("u");
		accounts.add(a);
		homes.put(a.home, new Home());
		return a;
	}

	String id(String prefix) { return prefix + (next++); }

	static ServerCommand error(int code, String info) { return new CMDFF_ServerException(code, info); }

	/** A reply whose body is written here because its command class writes it wrong. */
	static ServerCommand jsonReply(byte op, Object body) {
		ServerCommand c = new ServerCommand() {
			@Override public byte[] toBytes() { return ByteUtils.packJson(op, GSON.toJson(body)); }
		};
		c.CMDByte = op;
		return c;
	}

	static String field(String json, String name) {
		try { JsonElement e = JsonParser.parseString(json).getAsJsonObject().get(name); return e == null || e.isJsonNull() ? null : e.getAsString(); }
		catch (RuntimeException e) { return null; }
	}

	static boolean empty(String s) { return s == null || s.isEmpty(); }

	static String iso(long millis) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(millis)); }

	/** A history row's key, "date time" as the history list reads it. */
	static String key(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

	/** The app sends "2024-5-3" as a start and "2024-05-03T10:00:00+0800" as an end. */
	static long time(String s, long otherwise) {
		for (String pattern : new String[] { "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss", "yyyy-M-d" })
			try { return new SimpleDateFormat(pattern).parse(s).getTime(); } catch (Exception e) { }
		return otherwise;
	}

	static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
		return sb.toString();
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
		return sb.toString();
	}
}
