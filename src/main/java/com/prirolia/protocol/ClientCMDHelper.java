/*
 * Connects a SocketClient to one CommandListener. Outgoing ClientCommands are stamped with a
 * serial number and encoded by CommandCodec, and incoming byte arrays are decrypted and turned
 * into ServerCommand objects. Socket events arrive through the OnSocketListener callbacks and are
 * passed on only if a listener has been set. Both directions share the serial number: each send
 * increments it, and each received packet replaces it with the packet's own serial, so the next
 * send continues from the server's count. Decryption reads the key held by getInstance(), which
 * connectToServer resets, so each connection's key comes from a later setKey call.
 */
package com.prirolia.protocol;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.cmd.ClientCommand;
import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.CommandCodec;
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
import com.prirolia.protocol.cmd.server.CMD61_ServerBeginMatchStatus;
import com.prirolia.protocol.cmd.server.CMD65_ServerAddHistroy;
import com.prirolia.protocol.cmd.server.CMD67_ServerEditAdditionalInfo;
import com.prirolia.protocol.cmd.server.CMD69_ServerEditGroyp;
import com.prirolia.protocol.cmd.server.CMDFA_ServerQueryNotification;
import com.prirolia.protocol.cmd.server.CMDFB_ServerIdle;
import com.prirolia.protocol.cmd.server.CMDFC_ServerNotifiOnline;
import com.prirolia.protocol.cmd.server.CMDFD_ServerIdleSucc;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.cmd.server.CMD_Idle;
import com.prirolia.protocol.log.LogUtil;

public class ClientCMDHelper implements SocketClientHandler.OnSocketListener
{

    /**
     * Shared instance created lazily by getInstance. The constructor is public too, so other
     * instances can exist alongside it.
     */
    private static ClientCMDHelper instance = null;

    /**
     * Session key fed into the digest that derives each incoming packet's decryption key; it is
     * replaced on every connectToServer.
     */
    private String key = null;

    /** 协议服务协议命令监听者 */
    private CommandListener listener;

    /**
     * 当前通讯序列号，客户端和服务器发送消息时必须依次递增序列号,
     * 当客户端接收到服务器的消息后，会获取其中的序列号,用此方法设置当前序列号。
     */
    private short SerNum = 0;

    /** 用来控制同步锁 */
    private Object lock = new Object();

    /** Netty基础援助类 */
    private SocketClient nettyClient;

    /**
     * 构造方法
     */
    public ClientCMDHelper()
    {
        // Registers this object as the socket's listener, so connect, close and received bytes all
        // come back through the three callbacks below.
        nettyClient = new SocketClient(this);
    }

    /** 获取同步单例 */
    public static synchronized ClientCMDHelper getInstance()
    {
        if (null == instance)
        {
            // The log level is set only here, on first creation; instances made directly with the
            // constructor leave it unchanged.
            instance = new ClientCMDHelper();
            /** 日志输出级别 */
            LogUtil.Default_LogLevel = 2;
        }
        return instance;
    }

    /** 获取当前网络是否连接状态 */
    public boolean isConnected()
    {
        return nettyClient.isConnected();
    }

    /**
     * 根据云平台的域名和端口号连接协议服务
     * 
     * @param domain 服务器域名
     * @param port 服务器端口
     */
    public void connectToServer(String domain, int port)
    {
        // Clears the key from any earlier connection before connecting, so packets on the new
        // connection are decrypted with whatever setKey stores afterwards.
        key = "";
        nettyClient.connect(domain, port);
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    /** 关闭连接 */
    public void closeServer()
    {
        nettyClient.close();
    }

    /**
     * 发送客户端命令
     * 
     * @param command 客户端命令
     */
    public void sendCMD(ClientCommand command) throws Exception
    {
        // Delegates straight to the network send; the throws clause adds no checked failure of its
        // own.
        sendCMDByNetwork(command);
    }

    /** 用netty在网络上发送命令 */
    public void sendCMDByNetwork(ClientCommand command)
    {
        // The JSON dump of the command is built only when LogUtil.debug(2) is true.
        if (LogUtil.debug(2))
        {
            LogUtil.log(getClass().getSimpleName() + "sending " + command.getClass().getSimpleName() + " command",
                    2);
            LogUtil.log(ByteUtils.toJson(command), 2);
        }
        // A short wraps silently under compound assignment, so after 32767 the next serial is
        // -32768. In the usual case, SerNum 41 sends serial 42.
        SerNum += 1;
        // The serial is stored on the command before buildPacket, so the encoder sees the new
        // value.
        command.setSerNum(SerNum);
        byte[] buffer = CommandCodec.getInstance().buildPacket(command);
        nettyClient.send(buffer);
        if (LogUtil.debug(2))
        {
            LogUtil.log(getClass().getSimpleName() + "send " + command.getClass().getSimpleName()
                    + " command successfully", 2);
        }
    }

    /**
     * Encodes with whatever serial the command already holds, leaves SerNum untouched and sends
     * nothing.
     */
    public byte[] getCommandBytes(ClientCommand cmd)
    {
        return CommandCodec.getInstance().buildPacket(cmd);
    }

    /**
     * 设置协议命令监听器
     * 
     * @param listener 监听器
     */
    public void setCommandListener(CommandListener listener)
    {
        // Only one listener is held: a later call replaces the previous one, and null stops all
        // forwarding.
        this.listener = listener;
    }

    /** 协议命令监听接口 */
    public interface CommandListener
    {
        /** Socket已连接 */
        public void onSocketConnected();

        /**
         * 成功收到一条命令
         * 
         * @param command 接收到的命令
         */
        public void onReceiveCommand(ServerCommand command);

        /** Socket已关闭 */
        public void onSocketClosed();
    }

    @Override
    public void onSocketConnected()
    {
        // Events that arrive while no listener is set are dropped, not queued.
        if (listener != null)
        {
            listener.onSocketConnected();
        }
    }

    @Override
    public void onSocketClosed()
    {
        // Same rule as the connect callback: with no listener the close goes unreported.
        if (listener != null)
        {
            listener.onSocketClosed();
        }
    }

    @Override
    public void onSocketReceiveData(byte[] bytes)
    {
        // cmd stays null on every failure path below, and that decides whether the serial is taken
        // from the decoded command or straight from the raw bytes.
        ServerCommand cmd = null;
        CommandCodec codec = null;
        try
        {
            codec = CommandCodec.getInstance();
            // An empty array is treated as an idle tick and becomes CMD_Idle without validation or
            // decryption.
            if (bytes.length == 0)
            {
                cmd = new CMD_Idle();
            }
            else if (codec.isValidPacket(bytes))
            {
                // Header bytes read by this branch: byte 2 holds the protocol version, bytes 9 to
                // 12 the timestamp and byte 17 the command code, and the encrypted body starts at
                // byte 18.
                byte protocolVer = bytes[2];
                // The serial is read from the raw bytes before any decryption, so it is known even
                // if the body later fails.
                short serNum = CommandCodec.getSerialNumber(bytes);
                byte[] dataZone = new byte[1];
                // A packet of 17 bytes or fewer throws here, and the catch below turns that into a
                // failed read.
                dataZone[0] = bytes[17];
                // A packet of exactly 18 bytes carries only the command code, so dataZone stays
                // one byte long and nothing is decrypted.
                if (bytes.length >= 19)
                {
                    // 用当前密匙和包头第9到12字节解出数据区
                    byte[] data = ByteUtils.subBytes(bytes, 18, bytes.length - 18);
                    byte[] timeStamp = new byte[4];
                    // Copies header bytes 9, 10, 11 and 12 into timeStamp positions 0 to 3, in
                    // order.
                    for (int i = 0; i < timeStamp.length; i++)
                    {
                        timeStamp[i] = bytes[i + 9];
                    }
                    // The key is derived with ByteUtils.deriveDesKey from a digest of the shared
                    // instance's key and the four timestamp bytes. The decrypted body is unpadded
                    // and appended after the command byte. Any exception in these steps leaves cmd
                    // null.
                    dataZone = ByteUtils.concat(dataZone, ByteUtils.unpad(ByteUtils.decrypt(data,
                            ByteUtils.deriveDesKey(ByteUtils.digest(getInstance().getKey(), timeStamp)))));
                }
                // Java requires distinct constant case labels, so each Command value selects
                // exactly one class. Each class receives the whole dataZone, command byte first,
                // and then gets the header's version and serial through initHeader.
                switch (dataZone[0])
                {
                    case CMD01_ServerLoginPermit.Command:
                        cmd = new CMD01_ServerLoginPermit().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD03_ServerLoginRespond.Command:
                        cmd = new CMD03_ServerLoginRespond().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD05_ServerRespondAllDeviceList.Command:
                        cmd = new CMD05_ServerRespondAllDeviceList().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD07_ServerRespondDeviceStatus.Command:
                        cmd = new CMD07_ServerRespondDeviceStatus().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD09_ServerControlResult.Command:
                        cmd = new CMD09_ServerControlResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD0B_ServerRegisterResult.Command:
                        cmd = new CMD0B_ServerRegisterResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD0D_ServerAddMasterDeviceResult.Command:
                        cmd =
                                new CMD0D_ServerAddMasterDeviceResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD0F_ServerAddSlaveDeviceResult.Command:
                        cmd =
                                new CMD0F_ServerAddSlaveDeviceResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD11_ServerDelDeviceResult.Command:
                        cmd = new CMD11_ServerDelDeviceResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD13_ServerModifyDeviceResult.Command:
                        cmd =
                                new CMD13_ServerModifyDeviceResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD15_ServerModifyUserResult.Command:
                        cmd = new CMD15_ServerModifyUserResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD17_ServerQueryUserResult.Command:
                        cmd = new CMD17_ServerQueryUserResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD19_ServerAddTimerResult.Command:
                        cmd = new CMD19_ServerAddTimerResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD21_ServerModifyTimerResult.Command:
                        cmd = new CMD21_ServerModifyTimerResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD23_ServerDelTimerResult.Command:
                        cmd = new CMD23_ServerDelTimerResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD25_ServerQueryTimerResult.Command:
                        cmd =
                                new CMD25_ServerQueryTimerResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD27_ServerAddNormalDeviceResult.Command:
                        cmd =
                                new CMD27_ServerAddNormalDeviceResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD29_ServerDelNormalDeviceResult.Command:
                        cmd =
                                new CMD29_ServerDelNormalDeviceResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD2B_ServerSortNormalDeviceResult.Command:
                        cmd =
                                new CMD2B_ServerSortNormalDeviceResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD2D_ServerQueryNormalDevices.Command:
                        cmd =
                                new CMD2D_ServerQueryNormalDevices().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD2F_ServerAddSceneResult.Command:
                        cmd = new CMD2F_ServerAddSceneResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD31_ServerDelSceneResult.Command:
                        cmd = new CMD31_ServerDelSceneResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD33_ServerModifySceneResult.Command:
                        cmd =
                                new CMD33_ServerModifySceneResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD35_ServerQuerySceneListResult.Command:
                        cmd =
                                new CMD35_ServerQuerySceneListResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD37_ServerAddSceneDeviceResult.Command:
                        cmd =
                                new CMD37_ServerAddSceneDeviceResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD39_ServerDelSceneDeviceResult.Command:
                        cmd =
                                new CMD39_ServerDelSceneDeviceResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD3B_ServerModifySceneDeviceResult.Command:
                        cmd =
                                new CMD3B_ServerModifySceneDeviceResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD3D_ServerQuerySceneModeDevicesResult.Command:
                        cmd =
                                new CMD3D_ServerQuerySceneModeDevicesResult().fromBytes(dataZone).initHeader(
                                        protocolVer, serNum);
                        break;
                    case CMD45_ServerSortModeResult.Command:
                        cmd = new CMD45_ServerSortModeResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD47_ServerForgetPassResult.Command:
                        cmd = new CMD47_ServerForgetPassResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD49_ServerRegisterWithMethodResult.Command:
                        cmd =
                                new CMD49_ServerRegisterWithMethodResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD4B_ServerRegisterWithCodeResult.Command:
                        cmd =
                                new CMD4B_ServerRegisterWithCodeResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD4D_ServerCheckEmaiOrPhone.Command:
                        cmd = new CMD4D_ServerCheckEmaiOrPhone().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD4F_ServerSubmitCodeResult.Command:
                        cmd = new CMD4F_ServerSubmitCodeResult().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD51_ServerModifyPassWithCodeResult.Command:
                        cmd =
                                new CMD51_ServerModifyPassWithCodeResult().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD5F_ServerQueryHisrotyResult.Command:
                        cmd =
                                new CMD5F_ServerQueryHisrotyResult().fromBytes(dataZone)
                                        .initHeader(protocolVer, serNum);
                        break;
                    case CMD61_ServerBeginMatchStatus.Command:
                        cmd = new CMD61_ServerBeginMatchStatus().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD65_ServerAddHistroy.Command:
                        cmd = new CMD65_ServerAddHistroy().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMD67_ServerEditAdditionalInfo.Command:
                        cmd =
                                new CMD67_ServerEditAdditionalInfo().fromBytes(dataZone).initHeader(protocolVer,
                                        serNum);
                        break;
                    case CMD69_ServerEditGroyp.Command:
                        cmd = new CMD69_ServerEditGroyp().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMDFB_ServerIdle.Command:
                        cmd = new CMDFB_ServerIdle().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMDFC_ServerNotifiOnline.Command:
                        cmd = new CMDFC_ServerNotifiOnline().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMDFD_ServerIdleSucc.Command:
                        cmd = new CMDFD_ServerIdleSucc().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    case CMDFF_ServerException.Command:
                        cmd = new CMDFF_ServerException().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    // Case order has no effect on dispatch, so this case listed last matches just
                    // like the others.
                    case CMDFA_ServerQueryNotification.Command:
                        cmd =
                                new CMDFA_ServerQueryNotification().fromBytes(dataZone).initHeader(protocolVer, serNum);
                        break;
                    default:
                        // An unknown command code logs the raw packet in hex before failing.
                        if (LogUtil.debug(4))
                        {
                            LogUtil.log("Parse error, unkonwn command!", 4);
                        }
                        if (LogUtil.debug(1))
                        {
                            LogUtil.log("Unable to parse command from the bytes: \n " + ByteUtils.toHexString(bytes),
                                    1);
                        }
                        // The catch below absorbs this exception, so its only effect is to send
                        // control to the failure path with cmd still null.
                        throw new ProtocolException2(-2,
                                ErrorMessages.getMessage(-2));
                }
            }
            else
            {
                // Packets rejected by isValidPacket are dropped the same way, through an exception
                // that is caught at once.
                if (LogUtil.debug(4))
                {
                    LogUtil.log("Illegal data, ignore it!", 4);
                }
                throw new ProtocolException2(-1,
                        ErrorMessages.getMessage(-1));
            }
        }
        catch (Exception e)
        {
        }
        /** 成功读取解析后的命令处理 */
        if (cmd != null)
        {
            // A decoded command's serial becomes the current one, so after a reply with serial 41
            // the next send carries 42.
            synchronized (lock)
            {
                SerNum = cmd.getSerNum();
            }
            if (LogUtil.debug(2))
            {
                LogUtil.log(getClass().getSimpleName() + "read " + cmd.getClass().getSimpleName()
                        + " command success", 2);
                LogUtil.log(ByteUtils.toJson(cmd), 2);
            }
            // The listener is called only after SerNum is updated, so a reply sent from inside
            // onReceiveCommand already continues the server's numbering.
            if (listener != null)
            {
                listener.onReceiveCommand(cmd);
            }
        }
        else
        {
            // Reached when decoding failed for a non-empty array, including unknown codes, invalid
            // packets and decryption errors.
            if (LogUtil.debug(4))
            {
                LogUtil.log(getClass().getSimpleName() + "read command fail", 4);
            }
            // Even when the body could not be decoded, a packet that still passes isValidPacket
            // provides its serial, which keeps the numbering in step. For example, an unknown
            // command with serial 41 still makes the next send use 42.
            if (CommandCodec.getInstance().isValidPacket(bytes))
            {
                short temp = CommandCodec.getSerialNumber(bytes);
                synchronized (lock)
                {
                    SerNum = temp;
                }
            }
        }
    }
}
