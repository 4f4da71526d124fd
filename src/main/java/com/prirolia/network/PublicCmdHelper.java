/*
 * Keeps one client connection to the server alive and logs in over it. Connect requests go through
 * ClientCMDHelper, whose callbacks come back here through onSocketConnected, onReceiveCommand and
 * onSocketClosed. A login permit (command byte 1) stores the session key and then either sends the
 * login or, when the permit is marked invalid, picks another host from the permit's server list
 * and reconnects. Every received command restarts an idle timer. closeSocketTag decides whether a
 * socket close starts automatic reconnect attempts, and commands other than an invalid permit are
 * passed on to the registered CMDReceiveListener.
 */
package com.prirolia.network;

import com.prirolia.global.GlobalData;
import com.prirolia.protocol.ClientCMDHelper;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.CMD02_Login;
import com.prirolia.protocol.cmd.server.CMD01_ServerLoginPermit;
import com.prirolia.protocol.object.other.Server;
import com.prirolia.util.SharePreferenceUtil;
import com.prirolia.util.TimerTaskHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PublicCmdHelper implements ClientCMDHelper.CommandListener {
	private SharePreferenceUtil sPreferenceUtil;
	public String host = GlobalData.HOST;
	public final int port = 220;
	private Timer idleTimer;
	/**
	 * Idle limit in milliseconds: if no server command arrives within 65 s, the socket is closed
	 * without reconnecting and the listener gets error -1.
	 */
	private int TIMEOUT = 65000;

	private ClientCMDHelper helper = ClientCMDHelper.getInstance();
	private static PublicCmdHelper instance;
	private CMDReceiveListener cmdlistener;
	/**
	 * Counts connect attempts since the last login permit; it is reset to 0 by command 1 and when
	 * the reconnect task reports failure.
	 */
	private int connectCount;

	/**
	 * 1 lets onSocketClosed schedule a reconnect; deliberate closes set it to 0 first so they do
	 * not trigger one. It is set back to 1 on connect and after the login step.
	 */
	private int closeSocketTag = 1;
	private int mode;

	public static PublicCmdHelper getInstance() {
		if (instance == null) {
			instance = new PublicCmdHelper();
		}
		return instance;
	}

	public PublicCmdHelper() {
		super();
		helper.setCommandListener(this);
	}

	public void setPreferenceUtil(SharePreferenceUtil sPreferenceUtil) {
		this.sPreferenceUtil = sPreferenceUtil;
	}

	public void setCloseSocketTag(int closeSocketTag) {
		this.closeSocketTag = closeSocketTag;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public synchronized void starToConnectServer() {
		connectoServer();
	}

	private void connectoServer() {
		if (!isConnected()) {
			initConnected();
		}
	}

	/**
	 * Rereads the saved host on every attempt, falling back to GlobalData.HOST when no preference
	 * store is set or the stored host is empty.
	 */
	public void initConnected() {
		connectCount++;
		if (sPreferenceUtil != null) {
			host = sPreferenceUtil.getHost();
			if (host.equals("")) {
				host = GlobalData.HOST;
			}
		} else {
			host = GlobalData.HOST;
		}
		helper.connectToServer(host, port);
	}

	/**
	 * Requires setPreferenceUtil to have been called, since the phone number and password come
	 * from that store.
	 */
	void receive01_setLoginParam() {
		String user_phone = sPreferenceUtil.getPhone() + "%20000";
		String user_pw = sPreferenceUtil.getPw();
		// Whole hours from UTC, truncated by integer division: UTC+8 gives 28800000 / 1000 / 3600
		// = 8, while UTC+5:30 gives 5.
		int offset = TimeZone.getDefault().getRawOffset() / 1000 / 3600;
		// The login command is only sent in mode 0; in other modes this step only re-enables
		// auto-reconnect.
		if (mode == 0) {
			CMD02_Login cmd02_Login = new CMD02_Login(user_phone, user_pw,
					offset, GlobalData.appEnv);
			sendCmd(cmd02_Login);
		}
		closeSocketTag = 1;
	}

	/**
	 * 判断用户IP来自哪个运营商
	 * 
	 * @param ip
	 */
	private void judgeIp(String ip, List<Server> servers) {
		// Asks a remote IP-info service which carrier serves the given address. For the one
		// carrier name checked it takes the first server with isp 0, and for any other carrier the
		// first with isp 1. On any failure it takes the first isp 0 server. If no server matches,
		// host keeps its previous value.
		HttpURLConnection connection = null;
		InputStreamReader in = null;
		try {
			URL url = new URL("http://ip.taobao.com/service/getIpInfo.php?ip="
					+ ip);
			connection = (HttpURLConnection) url.openConnection();
			in = new InputStreamReader(connection.getInputStream());

			// 获得反馈的输入流
			BufferedReader bufferedReader = new BufferedReader(in);
			StringBuffer strBuffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				strBuffer.append(line);
			}
			String result = strBuffer.toString();
			JSONObject jb = new JSONObject(result);
			JSONObject json = jb.getJSONObject("data");
			String isp = (String) json.get("isp");
			System.out.println("isp:" + isp);

			if (isp.equals("电信")) {
				for (int i = 0; i < servers.size(); i++) {
					Server server = servers.get(i);
					if (server.isp == 0) {
						host = server.ip;
						break;
					}
				}
			} else {
				for (int i = 0; i < servers.size(); i++) {
					Server server = servers.get(i);
					if (server.isp == 1) {
						host = server.ip;
						break;
					}
				}
			}

			// Saves the chosen host so initConnected picks it up, closes without auto-reconnect,
			// then connects straight away to the new host.
			sPreferenceUtil.setHost(host);
			closeSocketTag = 0;
			closeSocket();
			connectoServer();
		} catch (Exception e) {
			for (int i = 0; i < servers.size(); i++) {
				Server server = servers.get(i);
				if (server.isp == 0) {
					host = server.ip;
					break;
				}
			}
			sPreferenceUtil.setHost(host);
			closeSocketTag = 0;
			closeSocket();
			connectoServer();
		} finally {
			// 关闭资源
			if (connection != null) {
				connection.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setCmdlistener(CMDReceiveListener cmdlistener) {
		this.cmdlistener = cmdlistener;
	}

	/**
	 * Restarted on each received command, so at most one timer is pending; it fires only after
	 * TIMEOUT ms with no server traffic.
	 */
	private void startIdleTimer() {
		cancelIdleTimer();
		idleTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				closeSocketTag = 0;
				closeSocket();
				if (cmdlistener != null) {
					cmdlistener.errorMessage(-1);
				}
			}

		};
		idleTimer.schedule(task, TIMEOUT);
	}

	public boolean isConnected() {
		return helper.isConnected();
	}

	/**
	 * When disconnected this only starts a background connect; the passed command is neither sent
	 * nor kept.
	 */
	public void sendCmd(final ClientCommand cmd) {
		if (!isConnected()) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					connectoServer();
				}
			}).start();
		} else {
			try {
				helper.sendCMD(cmd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeSocket() {
		cancelIdleTimer();
		helper.closeServer();
	}

	private void cancelIdleTimer() {
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
	}

	@Override
	public void onReceiveCommand(ServerCommand command) {
		// Any command counts as activity and pushes the idle timeout back.
		startIdleTimer();
		switch (command.CMDByte) {
		case 1:
			CMD01_ServerLoginPermit cmd01_ServerLoginPermit = (CMD01_ServerLoginPermit) command;
			// The key is stored before the validity check, so it is set whichever branch follows.
			helper.setKey(cmd01_ServerLoginPermit.key);
			connectCount = 0;
			if (!cmd01_ServerLoginPermit.isvalid) {
				List<Server> servers = cmd01_ServerLoginPermit.servers;
				// An invalid permit causes a server switch and is not passed to the listener.
				judgeIp(cmd01_ServerLoginPermit.ip, servers);
				break;
			}
			receive01_setLoginParam();
			// falls through so the listener also receives the login permit

		default:
			if (cmdlistener != null) {
				cmdlistener.receiveCMD(command);
			}
			break;
		}
	}

	@Override
	public void onSocketClosed() {
		System.out.println("Socket close!");
		if (closeSocketTag == 1) {
			cancelIdleTimer();
			TimerTaskHelper.getInstance().cancelTimer();
			// Cancels any earlier task held by TimerTaskHelper before handing it this reconnect
			// task. starToConnectServer does nothing when a socket is already up.
			TimerTaskHelper.getInstance().startTimer(new TimerTask() {
				@Override
				public void run() {
					starToConnectServer();
					if (connectCount >= 4) { // after reconnecting four times,
												// will prompt the connection
												// fail,otherwise it is
												// connecting.
						if (cmdlistener != null) {
							connectCount = 0;
							cmdlistener
									.errorMessage(-1);
						}
					}
				}
			}, 3000, -1);
		}
	}

	@Override
	public void onSocketConnected() {
		// A new connection re-enables auto-reconnect even when the previous close was deliberate.
		closeSocketTag = 1;
	}

	public interface CMDReceiveListener {
		void receiveCMD(ServerCommand command);

		void errorMessage(int error);
	}

}
