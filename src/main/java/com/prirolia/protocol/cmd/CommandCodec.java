/*
 * Turns received byte packets into command objects and command objects back into packets for a
 * framed protocol. A packet is a 17-byte header followed by one command-type byte at offset 17 and
 * an optional encrypted body from offset 18. The header holds two 0xAA bytes, the protocol
 * version, a 4-byte little-endian total length, a 2-byte little-endian serial number, four
 * timestamp bytes at offsets 9–12 and four checksum bytes at 13–16. The three parse methods share
 * one path: isValidPacket checks length, header and checksum, the body is decrypted with a key
 * derived from the timestamp bytes and the key held by ClientCMDHelper, and the type byte picks
 * the command class that reads the plain bytes. buildPacket runs these steps in reverse and writes
 * the checksum last, because it is a digest over the whole packet. Checksums and decryption both
 * depend on the key ClientCMDHelper returns, so the building side and the parsing side must hold
 * the same key.
 */
package com.prirolia.protocol.cmd;

import com.prirolia.protocol.ClientCMDHelper;
import com.prirolia.protocol.cmd.client.CMD02_Login;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD06_QueryDeviceStatus;
import com.prirolia.protocol.cmd.client.CMD08_ControlDevice;
import com.prirolia.protocol.cmd.client.CMD0A_Register;
import com.prirolia.protocol.cmd.client.CMD0C_AddMasterDevice;
import com.prirolia.protocol.cmd.client.CMD0E_AddSlaveDevice;
import com.prirolia.protocol.cmd.client.CMD10_DelDevice;
import com.prirolia.protocol.cmd.client.CMD12_ModifyDevice;
import com.prirolia.protocol.cmd.client.CMD14_ModifyUserInfo;
import com.prirolia.protocol.cmd.client.CMD16_QueryUserInfo;
import com.prirolia.protocol.cmd.client.CMD18_AddTimerTask;
import com.prirolia.protocol.cmd.client.CMD20_ModifyTimer;
import com.prirolia.protocol.cmd.client.CMD22_DelTimer;
import com.prirolia.protocol.cmd.client.CMD24_QueryTimer;
import com.prirolia.protocol.cmd.client.CMD26_AddNormalDevice;
import com.prirolia.protocol.cmd.client.CMD28_DelNormalDevice;
import com.prirolia.protocol.cmd.client.CMD2A_SortNormalDevice;
import com.prirolia.protocol.cmd.client.CMD2C_QueryNormalDevice;
import com.prirolia.protocol.cmd.client.CMD2E_AddScene;
import com.prirolia.protocol.cmd.client.CMD30_DelScene;
import com.prirolia.protocol.cmd.client.CMD32_ModifyScene;
import com.prirolia.protocol.cmd.client.CMD34_QuerySceneList;
import com.prirolia.protocol.cmd.client.CMD36_AddSceneDevice;
import com.prirolia.protocol.cmd.client.CMD38_DelSceneDevice;
import com.prirolia.protocol.cmd.client.CMD3A_ModifySceneDevice;
import com.prirolia.protocol.cmd.client.CMD3C_QuerySceneModeDevices;
import com.prirolia.protocol.cmd.client.CMD44_SortSceneMode;
import com.prirolia.protocol.cmd.client.CMD46_ForgetPass;
import com.prirolia.protocol.cmd.client.CMD48_RegisterWithMethod;
import com.prirolia.protocol.cmd.client.CMD4A_RegisterWithCode;
import com.prirolia.protocol.cmd.client.CMD4C_CheckEmailOrPhone;
import com.prirolia.protocol.cmd.client.CMD4E_SubmitServerResultCode;
import com.prirolia.protocol.cmd.client.CMD50_ModifyPassByCode;
import com.prirolia.protocol.cmd.client.CMD5E_QueryDeviceHistory;
import com.prirolia.protocol.cmd.client.CMD60_SetMatchStatus;
import com.prirolia.protocol.cmd.client.CMD64_AddHistoryInfo;
import com.prirolia.protocol.cmd.client.CMD66_EditAdditionalInfo;
import com.prirolia.protocol.cmd.client.CMD68_EditGroup;
import com.prirolia.protocol.cmd.client.CMDFE_Idle;
import com.prirolia.protocol.cmd.server.CMD01_ServerLoginPermit;
import com.prirolia.protocol.cmd.server.CMD03_ServerLoginRespond;
import com.prirolia.protocol.cmd.server.CMD05_ServerRespondAllDeviceList;
import com.prirolia.protocol.cmd.server.CMD07_ServerRespondDeviceStatus;
import com.prirolia.protocol.cmd.server.CMD09_ServerControlResult;
import com.prirolia.protocol.cmd.server.CMD0B_ServerRegisterResult;
import com.prirolia.protocol.cmd.server.CMD0D_ServerAddMasterDeviceResult;
import com.prirolia.protocol.cmd.server.CMD0F_ServerAddSlaveDeviceResult;
import com.prirolia.protocol.cmd.server.CMD11_ServerDelDeviceResult;
import com.prirolia.protocol.cmd.server.CMD13_ServerModifyDeviceResult;
import com.prirolia.protocol.cmd.server.CMD15_ServerModifyUserResult;
import com.prirolia.protocol.cmd.server.CMD17_ServerQueryUserResult;
import com.prirolia.protocol.cmd.server.CMD19_ServerAddTimerResult;
import com.prirolia.protocol.cmd.server.CMD21_ServerModifyTimerResult;
import com.prirolia.protocol.cmd.server.CMD23_ServerDelTimerResult;
import com.prirolia.protocol.cmd.server.CMD25_ServerQueryTimerResult;
import com.prirolia.protocol.cmd.server.CMD27_ServerAddNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD29_ServerDelNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD2B_ServerSortNormalDeviceResult;
import com.prirolia.protocol.cmd.server.CMD2D_ServerQueryNormalDevices;
import com.prirolia.protocol.cmd.server.CMD2F_ServerAddSceneResult;
import com.prirolia.protocol.cmd.server.CMD31_ServerDelSceneResult;
import com.prirolia.protocol.cmd.server.CMD33_ServerModifySceneResult;
import com.prirolia.protocol.cmd.server.CMD35_ServerQuerySceneListResult;
import com.prirolia.protocol.cmd.server.CMD37_ServerAddSceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD39_ServerDelSceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3B_ServerModifySceneDeviceResult;
import com.prirolia.protocol.cmd.server.CMD3D_ServerQuerySceneModeDevicesResult;
import com.prirolia.protocol.cmd.server.CMD45_ServerSortModeResult;
import com.prirolia.protocol.cmd.server.CMD47_ServerForgetPassResult;
import com.prirolia.protocol.cmd.server.CMD49_ServerRegisterWithMethodResult;
import com.prirolia.protocol.cmd.server.CMD4B_ServerRegisterWithCodeResult;
import com.prirolia.protocol.cmd.server.CMD4D_ServerCheckEmaiOrPhone;
import com.prirolia.protocol.cmd.server.CMD4F_ServerSubmitCodeResult;
import com.prirolia.protocol.cmd.server.CMD51_ServerModifyPassWithCodeResult;
import com.prirolia.protocol.cmd.server.CMD5F_ServerQueryHisrotyResult;
import com.prirolia.protocol.cmd.server.CMD65_ServerAddHistroy;
import com.prirolia.protocol.cmd.server.CMD67_ServerEditAdditionalInfo;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.cmd.server.CMDFA_ServerQueryNotification;
import com.prirolia.protocol.cmd.server.CMDFB_ServerIdle;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.cmd.server.CMDFD_ServerIdleSucc;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.cmd.server.CMD_Idle;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.log.LogUtil;

/**
 * Keeps no per-instance state: each method works only on its arguments and the key from
 * ClientCMDHelper, so one shared instance can serve all callers.
 */
public final class CommandCodec {

	/**
	 * Created lazily on the first getInstance call and never reassigned afterwards.
	 */
	private static CommandCodec instance;

	/**
	 * 获取一个CommandCodec的实例
	 * 
	 * @return CommandCodec
	 */
	public static synchronized CommandCodec getInstance() {

		// Because the method is synchronized, two threads racing on the first call still end up
		// with one instance; every later call also takes the lock.
		if (instance == null) {

			instance = new CommandCodec();
		}
		return instance;
	}

	/**
	 * 把数据区数据转化为命令对象
	 * 
	 * @param data
	 *            接收到的数据包
	 */
	public final Command parseCommand(byte[] data) {
		byte protocolVersion;
		short sn;
		// Starts as a one-element array holding only the command-type byte; when the packet has a
		// body, the decrypted bytes are appended, so fromBytes always finds the type at index 0.
		byte cmdData[] = new byte[1];
		byte cmdType;// 命令类型
		Command cmd = null;

		// 数据长度为0时返回空闲命令
		if (data.length == 0)
			return new CMD_Idle();

		// An empty array is handled before this check because isValidPacket rejects anything
		// shorter than 18 bytes, so a zero-length read yields an idle command instead of null. A
		// null array fails earlier, on the length read, with a NullPointerException. A packet that
		// fails the length, header or checksum check yields null, so callers must test the result.
		if (!isValidPacket(data)) {
			// 当数据包不合法时直接返回null
			return null;
		}

		// 获取协议版本号
		protocolVersion = data[2];
		// 获取序列号
		sn = CommandCodec.getSerialNumber(data);

		// 取出命令头，并解密后续数据包,然后把解密数据添加到CMD后面
		cmdData[0] = data[17];
		// 加密部分有数据
		if (data.length >= 19) {
			// Everything after the type byte at offset 17 is ciphertext; for a 40-byte packet this
			// copies 22 bytes starting at offset 18. The branch runs only when at least one such
			// byte exists, so an 18-byte packet carries just a command type.
			byte[] encryptData = ByteUtils.copyRange(data, 18, data.length - 18);
			byte[] timeStamp = new byte[4];
			for (int i = 0; i < timeStamp.length; i++) {

				// The four timestamp bytes at offsets 9–12 serve as key material here, so the same
				// bytes that feed the checksum also fix the decryption key for this packet.
				timeStamp[i] = data[i + 9];
			}
			// The body key is derived in three steps: digest of the client key with the timestamp,
			// then deriveDesKey, then decrypt. The unpad step strips the padding that buildPacket
			// adds before encryption, so fromBytes sees only the plaintext.
			ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();
			// 通过时间戳和密钥获取中间密钥
			byte temp[] = ByteUtils.digest(cmdHelper.getKey(), timeStamp);
			// 通过中间密钥生成加密密钥
			temp = ByteUtils.deriveDesKey(temp);
			// 解密数据并去掉填充数据部分
			encryptData = ByteUtils.decrypt(encryptData, temp);
			encryptData = ByteUtils.unpad(encryptData);
			// 合并加密部分数据到命令数据中（命令数据只包含一个命令头）

			cmdData = ByteUtils.concat(cmdData, encryptData);
		}

		// 获取命令类型
		cmdType = cmdData[0];

		// 解析每种命令类型，则需转化为对应对象
		switch (cmdType) {

		// Each case builds a new command object and lets fromBytes read cmdData, which is the type
		// byte plus the plaintext. initHeader then stamps it with the protocol version and serial
		// number from the header. The chained calls rely on both methods returning the object.
		// This switch accepts client and server types alike, so it can decode traffic in either
		// direction.
		case 0x01:
			cmd = new CMD01_ServerLoginPermit().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x02:
			cmd = new CMD02_Login().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x03:
			cmd = new CMD03_ServerLoginRespond().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x04:
			cmd = new CMD04_GetAllDeviceList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x05:
			cmd = new CMD05_ServerRespondAllDeviceList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x06:
			cmd = new CMD06_QueryDeviceStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x07:
			cmd = new CMD07_ServerRespondDeviceStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x08:
			cmd = new CMD08_ControlDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x09:
			cmd = new CMD09_ServerControlResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0A:
			cmd = new CMD0A_Register().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0B:
			cmd = new CMD0B_ServerRegisterResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0C:
			cmd = new CMD0C_AddMasterDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0D:
			cmd = new CMD0D_ServerAddMasterDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0E:
			cmd = new CMD0E_AddSlaveDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0F:
			cmd = new CMD0F_ServerAddSlaveDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x10:
			cmd = new CMD10_DelDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x11:
			cmd = new CMD11_ServerDelDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x12:
			cmd = new CMD12_ModifyDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x13:
			cmd = new CMD13_ServerModifyDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x14:
			cmd = new CMD14_ModifyUserInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x15:
			cmd = new CMD15_ServerModifyUserResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x16:
			cmd = new CMD16_QueryUserInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x17:
			cmd = new CMD17_ServerQueryUserResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x18:
			cmd = new CMD18_AddTimerTask().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x19:
			cmd = new CMD19_ServerAddTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x20:
			cmd = new CMD20_ModifyTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x21:
			cmd = new CMD21_ServerModifyTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x22:
			cmd = new CMD22_DelTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x23:
			cmd = new CMD23_ServerDelTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x24:
			cmd = new CMD24_QueryTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x25:
			cmd = new CMD25_ServerQueryTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x26:
			cmd = new CMD26_AddNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x27:
			cmd = new CMD27_ServerAddNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x28:
			cmd = new CMD28_DelNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x29:
			cmd = new CMD29_ServerDelNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2A:
			cmd = new CMD2A_SortNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2B:
			cmd = new CMD2B_ServerSortNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2C:
			cmd = new CMD2C_QueryNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2D:
			cmd = new CMD2D_ServerQueryNormalDevices().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2E:
			cmd = new CMD2E_AddScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2F:
			cmd = new CMD2F_ServerAddSceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x30:
			cmd = new CMD30_DelScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x31:
			cmd = new CMD31_ServerDelSceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x32:
			cmd = new CMD32_ModifyScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x33:
			cmd = new CMD33_ServerModifySceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x34:
			cmd = new CMD34_QuerySceneList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x35:
			cmd = new CMD35_ServerQuerySceneListResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x36:
			cmd = new CMD36_AddSceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x37:
			cmd = new CMD37_ServerAddSceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x38:
			cmd = new CMD38_DelSceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x39:
			cmd = new CMD39_ServerDelSceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3A:
			cmd = new CMD3A_ModifySceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3B:
			cmd = new CMD3B_ServerModifySceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3C:
			cmd = new CMD3C_QuerySceneModeDevices().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3D:
			cmd = new CMD3D_ServerQuerySceneModeDevicesResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x44:
			cmd = new CMD44_SortSceneMode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x45:
			cmd = new CMD45_ServerSortModeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x46:
			cmd = new CMD46_ForgetPass().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x47:
			cmd = new CMD47_ServerForgetPassResult().fromBytes(cmdData);
			break;
		case 0x48:
			cmd = new CMD48_RegisterWithMethod().fromBytes(cmdData);
			break;
		case 0x49:
			cmd = new CMD49_ServerRegisterWithMethodResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4A:
			cmd = new CMD4A_RegisterWithCode().fromBytes(cmdData);
			break;
		case 0x4B:
			cmd = new CMD4B_ServerRegisterWithCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4C:
			cmd = new CMD4C_CheckEmailOrPhone().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4D:
			cmd = new CMD4D_ServerCheckEmaiOrPhone().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4E:
			cmd = new CMD4E_SubmitServerResultCode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4F:
			cmd = new CMD4F_ServerSubmitCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x50:
			cmd = new CMD50_ModifyPassByCode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x51:
			cmd = new CMD51_ServerModifyPassWithCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
			
		// Case order has no effect because every case ends in break, so 0x5F before 0x5E and
		// similar swaps below match only by value.
		case 0x5F:
			cmd = new CMD5F_ServerQueryHisrotyResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x5E:
			cmd = new CMD5E_QueryDeviceHistory().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x60:
			cmd = new CMD60_SetMatchStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x65:
			cmd = new CMD65_ServerAddHistroy().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x64:
			cmd = new CMD64_AddHistoryInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
			
		case 0x67:
			cmd = new CMD67_ServerEditAdditionalInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x66:
			cmd = new CMD66_EditAdditionalInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
			
		case 0x68:
			cmd = new CMD68_EditGroup().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x69:
			cmd = new CMD69_ServerEditGroyp().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		// 心跳包（0xFE,0xFD等）
		case (byte) 0xFE:
			// Case labels are compared as bytes, so values above 0x7F need the (byte) cast. (byte)
			// 0xFE is -2, and a plain 0xFE literal (254) is not a valid label for a byte switch.
			cmd = new CMDFE_Idle().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFD:
			cmd = new CMDFD_ServerIdleSucc().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFB:
			cmd = new CMDFB_ServerIdle().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFA:
			cmd = new CMDFA_ServerQueryNotification().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFC:
			cmd = new CMDFC_ServerNotifiOnline().fromBytes(cmdData);
			break;

		case (byte) 0xFF:
			cmd = new CMDFF_ServerException().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		// Unknown types are logged and leave cmd null. A short message is logged when debug level
		// 4 is on, and the full packet in hex when level 1 is on. This method therefore reports
		// both invalid packets and unknown types as null rather than throwing.
		default:
			if (LogUtil.debug(4)) {
				LogUtil.log("Parse error, unkonwn command!", 4);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log("Unable to parse command from the bytes: \n" + ByteUtils.toHexString(data), 1);
			}
			break;
		}

		return cmd;
	}

	/**
	 * 把数据包解析为客户端命令对象
	 * 
	 * @param data
	 *            接收到的数据包
	 */
	public final ClientCommand parseClientCommand(byte[] data) throws ProtocolException2 {
		byte protocolVersion;
		short sn;
		byte cmdData[] = new byte[1];
		byte cmdType;// 命令类型
		ClientCommand cmd = null;

		// This method has no zero-length shortcut, so an empty array fails here just like a null,
		// short, badly headed or badly checksummed packet, and raises ProtocolException2 with code
		// -1. Unknown types below raise code -2, so a caller can tell the two failures apart by
		// code.
		if (!isValidPacket(data)) {
			if (LogUtil.debug(4)) {
				LogUtil.log("Illegal data, ignore it!", 4);
			}
			throw new ProtocolException2(-1, ErrorMessages.getMessage(-1));
		}

		// 获取协议版本号
		protocolVersion = data[2];
		// 获取序列号
		sn = CommandCodec.getSerialNumber(data);

		// 取出命令头，并解密后续数据包,然后把解密数据添加到CMD后面
		cmdData[0] = data[17];
		// 加密部分有数据
		if (data.length >= 19) {
			// Decryption repeats parseCommand step for step; a change to the key chain or to the
			// body offsets must be made in all three parse methods and in buildPacket.
			byte[] encryptData = ByteUtils.copyRange(data, 18, data.length - 18);
			byte[] timeStamp = new byte[4];
			for (int i = 0; i < timeStamp.length; i++) {

				timeStamp[i] = data[i + 9];
			}
			ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();
			// 通过时间戳和密钥获取中间密钥
			byte temp[] = ByteUtils.digest(cmdHelper.getKey(), timeStamp);
			// 通过中间密钥生成加密密钥
			temp = ByteUtils.deriveDesKey(temp);
			// 解密数据并去掉填充数据部分
			encryptData = ByteUtils.decrypt(encryptData, temp);
			encryptData = ByteUtils.unpad(encryptData);
			// 合并加密部分数据到命令数据中（命令数据只包含一个命令头）
			cmdData = ByteUtils.concat(cmdData, encryptData);
		}

		// 获取命令类型
		cmdType = cmdData[0];

		// 解析每种命令类型，则需转化为对应对象
		switch (cmdType) {

		// Only types whose classes come from the client package are accepted, plus the 0xFE
		// heartbeat; a server-side type such as 0x01 falls to the default branch and throws.
		case 0x02:
			cmd = new CMD02_Login().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x04:
			cmd = new CMD04_GetAllDeviceList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x06:
			cmd = new CMD06_QueryDeviceStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x08:
			cmd = new CMD08_ControlDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0A:
			cmd = new CMD0A_Register().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0C:
			cmd = new CMD0C_AddMasterDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0E:
			cmd = new CMD0E_AddSlaveDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x10:
			cmd = new CMD10_DelDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x12:
			cmd = new CMD12_ModifyDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x14:
			cmd = new CMD14_ModifyUserInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x16:
			cmd = new CMD16_QueryUserInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x18:
			cmd = new CMD18_AddTimerTask().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x20:
			cmd = new CMD20_ModifyTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x22:
			cmd = new CMD22_DelTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x24:
			cmd = new CMD24_QueryTimer().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x26:
			cmd = new CMD26_AddNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x28:
			cmd = new CMD28_DelNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		// 与0x28 处理一样
		case 0x2A:
			cmd = new CMD2A_SortNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2C:
			cmd = new CMD2C_QueryNormalDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2E:
			cmd = new CMD2E_AddScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x30:
			cmd = new CMD30_DelScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x32:
			cmd = new CMD32_ModifyScene().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x34:
			cmd = new CMD34_QuerySceneList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x36:
			cmd = new CMD36_AddSceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x38:
			cmd = new CMD38_DelSceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3A:
			cmd = new CMD3A_ModifySceneDevice().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3C:
			cmd = new CMD3C_QuerySceneModeDevices().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
			
		case 0x44:
			cmd = new CMD44_SortSceneMode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x46:
			cmd = new CMD46_ForgetPass().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x48:
			cmd = new CMD48_RegisterWithMethod().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4A:
			cmd = new CMD4A_RegisterWithCode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4C:
			cmd = new CMD4C_CheckEmailOrPhone().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4E:
			cmd = new CMD4E_SubmitServerResultCode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x50:
			cmd = new CMD50_ModifyPassByCode().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x60:
			cmd = new CMD60_SetMatchStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x5E:
			cmd = new CMD5E_QueryDeviceHistory().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x64:
			cmd = new CMD64_AddHistoryInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x66:
			cmd = new CMD66_EditAdditionalInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x68:
			cmd = new CMD68_EditGroup().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
			
		// 心跳包（0xFE,0xFD等）
		case (byte) 0xFE:
			// 0xFE is the only heartbeat type accepted here; the server heartbeat types 0xFB and
			// 0xFD reach the default branch.
			cmd = new CMDFE_Idle().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		default:
			if (LogUtil.debug(4)) {
				LogUtil.log("Parse error, unkonwn command!", 4);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log("Unable to parse command from the bytes: \n" + ByteUtils.toHexString(data), 1);
			}
			// Throwing here, rather than breaking as parseCommand does, keeps an unknown type from
			// reaching the return with cmd still null.
			throw new ProtocolException2(-2, ErrorMessages.getMessage(-2));
		}

		return cmd;
	}

	/**
	 * 把数据包解析为服务端命令对象
	 * 
	 * @param data
	 *            接收到的数据包
	 */
	public final ServerCommand parseServerCommand(byte[] data) throws ProtocolException2 {
		byte protocolVersion;
		short sn;
		byte cmdData[] = new byte[1];
		byte cmdType;// 命令类型
		ServerCommand cmd = null;

		// 数据长度为0时返回空闲命令
		if (data.length == 0)
			return new CMD_Idle();

		// As in parseCommand, an empty array returns CMD_Idle before validation, so a zero-length
		// read counts as idle rather than as the -1 error. Any other invalid packet throws code
		// -1.
		if (!isValidPacket(data)) {
			if (LogUtil.debug(4)) {
				LogUtil.log("Illegal data, ignore it!", 4);
			}
			throw new ProtocolException2(-1, ErrorMessages.getMessage(-1));
		}

		// 获取协议版本号
		protocolVersion = data[2];
		// 获取序列号
		sn = CommandCodec.getSerialNumber(data);

		// 取出命令头，并解密后续数据包,然后把解密数据添加到CMD后面
		cmdData[0] = data[17];
		// 加密部分有数据
		if (data.length >= 19) {
			byte[] encryptData = ByteUtils.copyRange(data, 18, data.length - 18);
			byte[] timeStamp = new byte[4];
			for (int i = 0; i < timeStamp.length; i++) {

				timeStamp[i] = data[i + 9];
			}
			ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();
			// 通过时间戳和密钥获取中间密钥
			byte temp[] = ByteUtils.digest(cmdHelper.getKey(), timeStamp);
			// 通过中间密钥生成加密密钥
			temp = ByteUtils.deriveDesKey(temp);
			// 解密数据并去掉填充数据部分
			encryptData = ByteUtils.decrypt(encryptData, temp);
			encryptData = ByteUtils.unpad(encryptData);

			// 合并加密部分数据到命令数据中（命令数据只包含一个命令头）
			cmdData = ByteUtils.concat(cmdData, encryptData);
		}

		// 获取命令类型
		cmdType = cmdData[0];

		// 解析每种命令类型，则需转化为对应对象
		switch (cmdType) {

		// Accepts the server-package types, including the 0xFA–0xFF notification, heartbeat and
		// exception codes, but not the client heartbeat 0xFE.
		case 0x01:
			cmd = new CMD01_ServerLoginPermit().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x03:
			cmd = new CMD03_ServerLoginRespond().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x05:
			cmd = new CMD05_ServerRespondAllDeviceList().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x07:
			cmd = new CMD07_ServerRespondDeviceStatus().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x09:
			cmd = new CMD09_ServerControlResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0B:
			cmd = new CMD0B_ServerRegisterResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0D:
			cmd = new CMD0D_ServerAddMasterDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x0F:
			cmd = new CMD0F_ServerAddSlaveDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x11:
			cmd = new CMD11_ServerDelDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x13:
			cmd = new CMD13_ServerModifyDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x15:
			cmd = new CMD15_ServerModifyUserResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x17:
			cmd = new CMD17_ServerQueryUserResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x19:
			cmd = new CMD19_ServerAddTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x21:
			cmd = new CMD21_ServerModifyTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x23:
			cmd = new CMD23_ServerDelTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x25:
			cmd = new CMD25_ServerQueryTimerResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x27:
			cmd = new CMD27_ServerAddNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x29:
			cmd = new CMD29_ServerDelNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2B:
			cmd = new CMD2B_ServerSortNormalDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2D:
			cmd = new CMD2D_ServerQueryNormalDevices().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x2F:
			cmd = new CMD2F_ServerAddSceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x31:
			cmd = new CMD31_ServerDelSceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x33:
			cmd = new CMD33_ServerModifySceneResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x35:
			cmd = new CMD35_ServerQuerySceneListResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x37:
			cmd = new CMD37_ServerAddSceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x39:
			cmd = new CMD39_ServerDelSceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3B:
			cmd = new CMD3B_ServerModifySceneDeviceResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x3D:
			cmd = new CMD3D_ServerQuerySceneModeDevicesResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x45:
			cmd = new CMD45_ServerSortModeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x47:
			cmd = new CMD47_ServerForgetPassResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x49:
			cmd = new CMD49_ServerRegisterWithMethodResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case 0x4B:
			cmd = new CMD4B_ServerRegisterWithCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4D:
			cmd = new CMD4D_ServerCheckEmaiOrPhone().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x4F:
			cmd = new CMD4F_ServerSubmitCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x51:
			cmd = new CMD51_ServerModifyPassWithCodeResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x5F:
			cmd = new CMD5F_ServerQueryHisrotyResult().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x65:
			cmd = new CMD65_ServerAddHistroy().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x67:
			cmd = new CMD67_ServerEditAdditionalInfo().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case 0x69:
			cmd = new CMD69_ServerEditGroyp().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		// 心跳包（0xFE,0xFD等）

		case (byte) 0xFB:
			cmd = new CMDFB_ServerIdle().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFD:
			cmd = new CMDFD_ServerIdleSucc().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case (byte) 0xFA:
			cmd = new CMDFA_ServerQueryNotification().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;
		case (byte) 0xFC:
			cmd = new CMDFC_ServerNotifiOnline().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		case (byte) 0xFF:
			cmd = new CMDFF_ServerException().fromBytes(cmdData).initHeader(protocolVersion, sn);
			break;

		default:
			if (LogUtil.debug(4)) {
				LogUtil.log("Parse error, unkonwn command!", 4);
			}
			if (LogUtil.debug(1)) {
				LogUtil.log("Unable to parse command from the bytes: \n " + ByteUtils.toHexString(data), 1);
			}
			// Unknown and client-side types throw code -2, the same code parseClientCommand uses
			// for types it does not accept.
			throw new ProtocolException2(-2, ErrorMessages.getMessage(-2));
		}

		return cmd;
	}

	/**
	 * Recomputes the checksum and compares it with the four bytes stored at offsets 13–16. The
	 * digest key is itself derived from the client key and the packet's timestamp bytes, so a
	 * packet built with another key, or whose timestamp bytes were altered, fails here. rawData
	 * must hold at least 17 bytes or the reads below go out of bounds; isValidPacket ensures this
	 * by requiring 18.
	 */
	private static boolean verifyCheckSum(byte[] rawData) {

		boolean isValid = true;

		// 解析为byte[]类型的校验码

		byte checkSum[] = new byte[4];

		for (int i = 0; i < checkSum.length; i++) {
			checkSum[i] = rawData[i + 13];
		}

		// 重新计算checkSum
		// 生成中间密钥
		ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();

		byte timeStamp[] = new byte[4];

		for (int j = 0; j < timeStamp.length; j++) {
			timeStamp[j] = rawData[j + 9];
		}
		// First digest: the client key combined with the packet's timestamp gives the per-packet
		// key, which then keys the digest over the whole packet.
		byte midKey[] = ByteUtils.digest(cmdHelper.getKey(), timeStamp);

		// 通过中间密钥和数据包计算出校验码
		byte temp[] = ByteUtils.digest(rawData, midKey);

		// 对比校验码和新计算的校验码

		for (int i = 0; i < temp.length; i++) {

			// Digest bytes are compared in order and the loop stops at the first mismatch; isValid
			// stays true only if every compared byte matched.
			if (temp[i] != checkSum[i]) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}

	/*
	 * 从数据包第7、8字节解析序列号（低字节在前）
	 */
	public static short getSerialNumber(byte[] rawData) {

		short sSerialNumber = 0;
		byte[] serialNumber2 = new byte[2];// 序列号

		// 解析序列号
		for (int i = 0; i < serialNumber2.length; i++) {
			// The packet must hold at least 9 bytes or this read throws
			// ArrayIndexOutOfBoundsException; the parse methods call this only after isValidPacket
			// has required 18.
			serialNumber2[i] = rawData[i + 7];
		}

		if ((serialNumber2 == null) || (serialNumber2.length < 2)) {
			return sSerialNumber;
		}

		// The & 0xFF masks stop sign extension; without them a low byte of 0x80 would widen to
		// 0xFFFFFF80 and overwrite the high byte. Bytes 0x34, 0x12 give 0x1234 = 4660, and bytes
		// 0xFF, 0xFF give the int 0xFFFF, which the cast turns into the short -1.
		sSerialNumber = (short) (serialNumber2[0] & 0xFF | (serialNumber2[1] & 0xFF) << 8);

		return sSerialNumber;
	}

	/**
	 * 判断数据包是否合法
	 * 
	 * @param rawData
	 *            接收到的数据包
	 * @return 合法时返回true
	 */
	public final boolean isValidPacket(byte[] rawData) {

		// 17字节包头加1字节命令类型
		if ((rawData == null) || (rawData.length < 18)) {

			// Null and short input return false here instead of throwing, which is how
			// parseClientCommand turns a null array into the -1 error.
			if (LogUtil.debug(4)) {
				LogUtil.log("Data's length is illegal!", 4);
			}
			return false;
		}

		// 解析每个字节

		// 协议头
		if (rawData[0] != (byte) 0xAA || rawData[1] != (byte) 0xAA) {
			if (LogUtil.debug(4)) {
				LogUtil.log("Data's header is illegal for :\n" + ByteUtils.toHexString(new byte[] { rawData[0], rawData[1] }), 4);
			}
			return false;
		}

		// 验证checkSum
		if (!verifyCheckSum(rawData)) {

			// The checksum check runs last because it is the costly one, with two digests, and
			// because it reads offsets 9–16, which the length check above guarantees exist.
			if (LogUtil.debug(4)) {
				LogUtil.log("Check data's checkSum fail!", 4);
			}
			return false;
		}

		return true;
	}

	/**
	 * 把Command对象转化为数据包类型
	 * 
	 * @param cmd
	 *            要转化的Command命令对象
	 * @return 数据包
	 */
	public final byte[] buildPacket(Command cmd) {

		// 定义缓存区对象并填充默认值
		byte[] tempData;
		// toBytes must put the command type first, and the bytes after it form the body that is
		// padded and encrypted. If it returns only the type byte, the packet is 18 bytes with no
		// body. If it returned no bytes, the 17-byte result would fail isValidPacket's length
		// check.
		byte[] cmdData = cmd.toBytes();

		// 时间戳(当前毫秒值乘以1000变成微秒值)
		long timeStamp = System.currentTimeMillis() * 1000;

		// 加密并填充数据区数据

		if (cmdData.length > 1) {

			// 数据区数据缓存区
			tempData = new byte[1];
			// The type byte stays in the clear at offset 17 so a receiver can pick the command
			// class before decrypting; only the bytes after it are encrypted.
			tempData[0] = cmdData[0];

			// 复制加密数据
			cmdData = ByteUtils.copyRange(cmdData, 1, cmdData.length - 1);

			// 填充正文
			cmdData = ByteUtils.pad(cmdData);

			// 生成时间戳byte[]
			byte[] publicKey = ByteUtils.longToBytes(timeStamp);

			// 获取客户端密钥
			ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();

			// 通过时间戳和密钥获取中间密钥
			byte[] midKey = ByteUtils.digest(cmdHelper.getKey(), publicKey);

			// 通过中间密钥生成加密密钥
			byte[] desKey = ByteUtils.deriveDesKey(midKey);

			// 加密数据
			byte[] eData = ByteUtils.encrypt(cmdData, desKey);

			// 合并缓存区 合并成功的数据放在cmdData中
			cmdData = ByteUtils.concat(tempData, eData);
		}

		// The total length counts the 17-byte header plus the command byte and the encrypted body:
		// a lone type byte gives 18, and a type byte with a 16-byte encrypted body gives 34.
		int length = 17 + cmdData.length;
		byte dst[] = new byte[length];

		// dst[1] copies dst[0], so both header bytes are 0xAA, which is what isValidPacket checks.
		dst[0] = (byte) 0xAA;
		dst[1] = dst[0];
		// The protocol version comes from the command itself; the parse methods read this byte
		// back and pass it to initHeader.
		dst[2] = cmd.getProtocolVer();
		// The length is written low byte first into offsets 3–6: 34 becomes 0x22, 0x00, 0x00,
		// 0x00, and 300 becomes 0x2C, 0x01, 0x00, 0x00. The parse methods in this class do not
		// read this field; they rely on the array length instead.
		byte[] newLength = new byte[] {

		(byte) length, (byte) (length >>> 8), (byte) (length >>> 16), (byte) (length >>> 24) };

		for (int i = 0; i < newLength.length; i++) {

			dst[i + 3] = newLength[i];
		}
		// The serial number is split low byte first into offsets 7–8, mirroring getSerialNumber.
		// For -1 the short widens to int 0xFFFFFFFF, >>> 8 gives 0x00FFFFFF, and both stored bytes
		// become 0xFF, which getSerialNumber reads back as -1.
		short serialNumber2 = cmd.getSerNum();
		// 序列号
		byte[] serialNumber = new byte[] {

		(byte) serialNumber2, (byte) (serialNumber2 >>> 8)

		};

		for (int i = 0; i < serialNumber.length; i++) {

			dst[i + 7] = serialNumber[i];
		}
		// 生成时间戳
		byte timeStamp2[] = ByteUtils.longToBytes(timeStamp);
		// 填充dst
		dst[9] = timeStamp2[0];
		// Only the first four bytes returned by longToBytes are stored, at offsets 9–12; these
		// four bytes are all a receiver has for its checksum and body key.
		dst[10] = timeStamp2[1];
		dst[11] = timeStamp2[2];
		dst[12] = timeStamp2[3];

		// 填充数据
		for (int i = 0; i < cmdData.length; i++)
			dst[i + 17] = cmdData[i];

		// The checksum must be computed last, after every other field including the body is in
		// place, because the digest covers the whole dst array; any byte written afterwards would
		// change what a receiver's digest sees. When the digest runs, offsets 13–16 still hold the
		// zeros a new Java array starts with.
		ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();

		// 生成时间戳byte[]
		byte[] timeStamp1 = new byte[4];
		// Reading the four bytes back from dst ties the checksum key to exactly the bytes a
		// receiver reads at offsets 9–12.
		for (int j = 0; j < timeStamp1.length; j++) {
			timeStamp1[j] = dst[j + 9];
		}

		// 生成中间密钥 midKey
		byte m[] = ByteUtils.digest(cmdHelper.getKey(), timeStamp1);

		// The per-packet key m keys a second digest over the full packet, and its bytes are
		// written from offset 13 into the slot the header reserves for the checksum.
		byte checkSum[] = ByteUtils.digest(dst, m);

		// 填充checkSum
		for (int i = 0; i < checkSum.length; i++)
			dst[i + 13] = checkSum[i];

		// dst is allocated anew on each call, so a returned packet shares no array with later
		// packets.
		return dst;
	}

	/**
	 * Writes the first four bytes of longToBytes(timeStamp) to offsets 9–12, the same step
	 * buildPacket performs inline; dst must hold at least 13 bytes.
	 */
	private static void setTimeStamp(byte dst[], long timeStamp) {

		byte t[] = ByteUtils.longToBytes(timeStamp);

		// 填充dst
		dst[9] = t[0];
		dst[10] = t[1];
		dst[11] = t[2];
		dst[12] = t[3];
	}

	/**
	 * Recomputes and stores the checksum the same way buildPacket's last step does. Call it only
	 * after every other field is final, because the digest covers the whole array and any later
	 * write would leave a stale checksum.
	 */
	private static void setCheckSum(byte[] dst) {
		byte checkSum[] = null;

		ClientCMDHelper cmdHelper = ClientCMDHelper.getInstance();

		// 生成时间戳byte[]
		byte[] timeStamp = new byte[4];

		for (int j = 0; j < timeStamp.length; j++) {
			timeStamp[j] = dst[j + 9];
		}

		// 生成中间密钥 midKey
		byte[] m = ByteUtils.digest(cmdHelper.getKey(), timeStamp);

		checkSum = ByteUtils.digest(dst, m);

		// 填充checkSum
		for (int i = 0; i < checkSum.length; i++)
			dst[i + 13] = checkSum[i];
	}

	/**
	 * Copies the command bytes to offset 17 onward; dst must be at least 17 + cmdData.length long,
	 * the same total that buildPacket records as the length.
	 */
	private static void setCommandData(byte dst[], byte[] cmdData) {

		// 填充数据
		for (int i = 0; i < cmdData.length; i++)
			dst[i + 17] = cmdData[i];
	}

	/**
	 * Writes the two 0xAA bytes that isValidPacket checks right after the length.
	 */
	private static void setHeader(byte[] packet) {

		packet[0] = (byte) 0xAA;
		packet[1] = packet[0];
	}

	/**
	 * Offset 2 is the byte the parse methods pass to initHeader as the protocol version.
	 */
	private static void setProtocolVersion(byte[] packet, byte version) {

		packet[2] = version;
	}

	/**
	 * Writes the length low byte first into offsets 3–6, as buildPacket does: 18 becomes 0x12,
	 * 0x00, 0x00, 0x00.
	 */
	private static void setLength(byte[] packet, int length) {

		byte[] newLength = new byte[] {

		(byte) length, (byte) (length >>> 8), (byte) (length >>> 16), (byte) (length >>> 24) };

		for (int i = 0; i < newLength.length; i++) {

			packet[i + 3] = newLength[i];
		}
	}

	/**
	 * Writes serialNo low byte first into offsets 7–8, the inverse of getSerialNumber; serial
	 * 0x1234 is stored as 0x34, 0x12.
	 */
	private static void setSerialNumber(byte[] packet, short serialNo) {

		// 序列号
		byte[] serialNumber = new byte[] {

		(byte) serialNo, (byte) (serialNo >>> 8)

		};

		for (int i = 0; i < serialNumber.length; i++) {

			packet[i + 7] = serialNumber[i];
		}
	}
}
