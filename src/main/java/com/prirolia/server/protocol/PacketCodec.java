/*
 * Converts between raw protocol frames and packet objects. A frame is two 0xFF sync bytes, a
 * version byte at index 2, a length byte at 3, a two-byte serial number at 4-5, a four-byte
 * checksum at 6-9, and command data from index 10, whose first byte selects the packet type. parse
 * and checkHeader share the same header checks and slicing but map different command-code sets to
 * SerialPacket or CheckedPacket types. encode builds a frame from a BaseFrame and fills in its
 * checksum with computeChecksum. verify reruns that calculation on a copy of a received frame,
 * since neither decoding method checks the checksum itself.
 */
package com.prirolia.server.protocol;

import com.prirolia.protocol.error.ErrorMessages;
import com.prirolia.protocol.error.ProtocolException2;
import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;
import com.prirolia.server.protocol.base.BaseFrame;
import com.prirolia.server.protocol.base.CheckedPacket;
import com.prirolia.server.protocol.base.SerialPacket;
import com.prirolia.server.protocol.packets.DeviceListPacket;
import com.prirolia.server.protocol.packets.DeviceRegisterPacket;
import com.prirolia.server.protocol.packets.HeartbeatMessage;
import com.prirolia.server.protocol.packets.SnReport;
import com.prirolia.server.protocol.packets.SnAck;
import com.prirolia.server.protocol.packets.SnStatusReply;
import com.prirolia.server.protocol.packets.SnStatusReplyExtended;
import com.prirolia.server.protocol.packets.AppAddressReply;
import com.prirolia.server.protocol.packets.ResultReply;
import com.prirolia.server.protocol.connect.EmptyMessage;
import com.prirolia.server.protocol.connect.HeartbeatRequest;
import com.prirolia.server.protocol.connect.SnQuery;
import com.prirolia.server.protocol.connect.SnStatusQuery;
import com.prirolia.server.protocol.connect.IpPortConfig;
import com.prirolia.server.protocol.connect.IpPortResponse;

import java.io.IOException;

/**
 * 服务器通信协议编解码器
 */
public final class PacketCodec {

    /** 编解码器唯一实例 */
    private static PacketCodec instance;

    /** 获取编解码器唯一实例 */
    public static synchronized PacketCodec getInstance() {

        // Lazily creates the shared instance; synchronized so that two threads racing on the first
        // call get the same object. The codec has no instance fields, so the instance carries no
        // per-call state.
        if (instance == null)
            instance = new PacketCodec();
        return instance;
    }

    /**
     * 将字节数组解析为对应的对象
     *
     * @param data 报文字节数组
     * @return 解析后的报文对象
     *
     * @throws ProtocolException2
     */
    public final SerialPacket parse(byte[] data) throws ProtocolException2 {

        // 校验数据
        if (!isValidFrame(data)) {

            if (LogUtil.debug(4)) {
                LogUtil.log("Data is illeage, ignore!",
                        4);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log("Ignored data is: \n"
                        + ByteUtils.toHexString(data),
                        1);
            }

            throw new ProtocolException2(
                    -1,
                    ErrorMessages.getMessage(-1));
        }

        // 校验通过进行解析
        // 取出版本号
        byte ver = data[2];
        // Only frames at BaseFrame.DEFAULT_VER are decoded; any other version raises error code -5
        // after logging, distinct from -1 for a bad sync or too-short frame.
        if (ver != BaseFrame.DEFAULT_VER) {

            if (LogUtil.debug(4)) {
                LogUtil.log("Error version, ignore!",
                        4);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log("Ignored data is: \n"
                        + ByteUtils.toHexString(data),
                        1);
            }

            throw new ProtocolException2(
                    -5,
                    ErrorMessages.getMessage(-5));
        }

        // 取出序列号
        byte[] serNo = new byte[2];
        // Bytes 4-5 hold the serial number and 6-9 the checksum; both are copied as received, and
        // the checksum is not compared with anything here.
        System.arraycopy(data, 4, serNo, 0, 2);

        // 取出32位校验码
        byte[] checkSum = new byte[4];
        System.arraycopy(data, 6, checkSum, 0, checkSum.length);

        // 取出命令数据
        byte[] commandData = new byte[data.length - 10];
        // The length byte at index 3 is not read; command data is simply everything from index 10
        // to the end. isValidFrame guaranteed more than 10 bytes, so commandData has at least one
        // byte and the command-code read cannot fail; an 11-byte frame yields a one-byte
        // commandData holding only the code.
        System.arraycopy(data, 10, commandData, 0, commandData.length);

        // 取出命令码
        byte commandCode = commandData[0];

        // 根据命令码分支处理
        SerialPacket packet;
        // Each case hands the whole command data, code byte included, to the matching packet's
        // parse and then passes the header fields to init; the chained result is what gets
        // returned. Codes not listed, including those handled by checkHeader such as 0x03, end in
        // error -2.
        switch (commandCode) {

            case 0x01:
                packet = new DeviceRegisterPacket()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x02:
                packet = new DeviceListPacket()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x04:
                packet = new HeartbeatMessage()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x06:
                packet = new SnReport()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x08:
                packet = new SnAck()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x0A:
                packet = new SnStatusReply()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x0B:
                packet = new SnStatusReplyExtended()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x0D:
                packet = new AppAddressReply()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x10:
                packet = new ResultReply()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            default:

                if (LogUtil.debug(4)) {
                    LogUtil.log("Parse error, unkonwn command!",
                            4);
                }

                if (LogUtil.debug(1)) {
                    LogUtil.log("Unable to parse command from the bytes: \n"
                            + ByteUtils.toHexString(data),
                            1);
                }

                throw new ProtocolException2(
                        -2,
                        ErrorMessages.getMessage(
                                -2));
        }

        return packet;
    }

    /**
     * 将字节数组解析为对应的对象
     *
     * @param data 报文字节数组
     * @return 解析后的报文对象
     *
     * @throws ProtocolException2
     */
    public final CheckedPacket checkHeader(byte[] data) throws ProtocolException2 {

        // 校验数据
        if (!isValidFrame(data)) {

            if (LogUtil.debug(4)) {
                LogUtil.log("Illegal data, ignore it!",
                        4);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log("Ignored data is: \n"
                        + ByteUtils.toHexString(data),
                        1);
            }

            throw new ProtocolException2(
                    -1,
                    ErrorMessages.getMessage(-1));
        }

        // 校验通过进行解析
        // 取出版本号
        byte ver = data[2];
        // Same version gate as in parse, giving -5 on mismatch.
        if (ver != BaseFrame.DEFAULT_VER) {

            if (LogUtil.debug(4)) {
                LogUtil.log("Error version, ignore!",
                        4);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log("Ignored data is: \n"
                        + ByteUtils.toHexString(data),
                        1);
            }

            throw new ProtocolException2(
                    -5,
                    ErrorMessages.getMessage(-5));
        }

        // 取出序列号
        byte[] serNo = new byte[2];
        System.arraycopy(data, 4, serNo, 0, 2);

        // 取出32位校验码
        byte[] checkSum = new byte[4];
        System.arraycopy(data, 6, checkSum, 0, checkSum.length);

        // 取出命令数据
        byte[] commandData = new byte[data.length - 10];
        System.arraycopy(data, 10, commandData, 0, commandData.length);

        // 取出命令码
        byte commandCode = commandData[0];

        // 根据命令码分支处理
        CheckedPacket packet;
        // The codes accepted here and those accepted in parse do not overlap, so a given frame
        // decodes through at most one of the two methods.
        switch (commandCode) {

            // The cast is required because Java bytes are signed: commandCode holds 0xFF as -1,
            // and the plain constant 255 would not fit a byte case label.
            case (byte) 0xFF:
                packet = new EmptyMessage()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x03:
                packet = new HeartbeatRequest()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x05:
                packet = new SnQuery()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x09:
                packet = new SnStatusQuery()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x0C:
                packet = new IpPortConfig()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            case 0x0E:
                packet = new IpPortResponse()
                        .parse(commandData)
                        .init(ver, serNo, checkSum);
                break;

            default:

                if (LogUtil.debug(4)) {
                    LogUtil.log("Parse error, unkonwn command!",
                            4);
                }

                if (LogUtil.debug(1)) {
                    LogUtil.log("Ignored data is: \n"
                            + ByteUtils.toHexString(data),
                            1);
                }

                throw new ProtocolException2(
                        -2,
                        ErrorMessages.getMessage(
                                -2));
        }

        return packet;
    }

    /**
     * 将对象编码为字节数组
     *
     * @param frame 报文对象
     * @param serNo 序列号
     * @param key 密钥
     * @return 编码后的字节数组
     *
     * @throws java.io.IOException
     * @throws ProtocolException2
     */
    public final byte[] encode(BaseFrame frame, byte[] serNo, byte[] key)
            throws IOException, ProtocolException2 {

        // 检验参数
        if (!ByteUtils.checkLength(serNo, 2)) {

            if (LogUtil.debug(1)) {
                LogUtil.log(
                        String.format("Parameter SN error，length should be %d，actual is %d\n",
                                2, serNo.length),
                        1);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log(ByteUtils.toHexString(serNo),
                        1);
            }

            // A serial number of the wrong length and a key of the wrong length both raise the
            // same code -3; only the debug log tells them apart.
            throw new ProtocolException2(
                    -3,
                    ErrorMessages.getMessage(-3));
        }

        if (!ByteUtils.checkLength(key, 4)) {

            if (LogUtil.debug(1)) {
                LogUtil.log(
                        String.format("Parameter key error，length should be %d，actual is %d\n",
                                4, key.length),
                        1);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log(ByteUtils.toHexString(key),
                        1);
            }

            throw new ProtocolException2(
                    -3,
                    ErrorMessages.getMessage(-3));
        }

        // 填充相关字段
        frame.serialNo = serNo;
        // The frame keeps a reference to the caller's serNo array rather than a copy, and its
        // version is set to DEFAULT_VER whatever it held before.
        frame.protocolVer = BaseFrame.DEFAULT_VER;

        // 解析命令为字节数组
        byte[] cmdData = frame.toBytes();

        // 新建数据缓冲区
        byte[] data = new byte[cmdData.length + 10];

        // data gets 10 header bytes ahead of the command bytes; bytes 6-9 are left zero here, and
        // computeChecksum zeroes them again anyway before summing.
        int i;

        // 填充同步字段
        data[0] = (byte) 0xFF;
        // Both sync bytes are 0xFF, matching isValidFrame. The length byte written next is the
        // total frame length including the header, cast to a byte, so it is exact only up to 255;
        // a 300-byte frame, for example, stores 44.
        data[1] = data[0];

        // 填充版本号
        data[2] = frame.protocolVer;

        // 填充数据长度
        data[3] = (byte) data.length;

        // 填充序列号
        byte[] temp = frame.serialNo;
        // Serial number goes to 4-5 and the command bytes to 10 onward, leaving 6-9 for the
        // checksum.
        for (i = 0; i < temp.length; i++)
            data[i + 4] = temp[i];

        // 填充命令
        for (i = 0; i < cmdData.length; i++)
            data[i + 10] = cmdData[i];

        // 计算校验码
        frame.checkSum = computeChecksum(data, frame.serialNo, key);

        // 填充校验码
        temp = frame.checkSum;
        // computeChecksum has already written these four bytes into data; copying frame.checkSum
        // back writes the same values, and the frame object is left holding the checksum it was
        // sent with.
        for (i = 0; i < temp.length; i++)
            data[i + 6] = temp[i];

        return data;
    }

    /**
     * 校验报文数据的一致性
     *
     * @param data 报文数据
     * @param serNo 序列号
     * @param key 密钥
     * @return 校验结果
     */
    static public boolean verify(byte[] data, byte[] serNo, byte[] key) {

        // 复制一份数据
        byte[] temp = new byte[data.length];
        // The copy matters because computeChecksum zeroes and then overwrites bytes 6-9 of the
        // array it receives. Working on temp leaves the caller's frame intact, and the received
        // checksum is read from the untouched original. data must be at least 10 bytes long, or
        // these index reads throw.
        System.arraycopy(data, 0, temp, 0, temp.length);

        // 取出原校验码（下标6-9）
        byte[] received = new byte[4];
        for (int i = 0; i < 4; i++)
            received[i] = data[i + 6];

        // 计算新校验码
        byte[] computed = computeChecksum(temp, serNo, key);

        // 开始比较
        for (int i = 0; i < computed.length; i++) {

            // A single differing byte fails verification; true is returned only when all four
            // computed bytes match bytes 6-9 as received.
            if (computed[i] != received[i])
                return false;
        }

        return true;
    }

    /**
     * 数据校验
     *
     * @param data 数据单元
     * @return true 数据合法，false 数据非法
     */
    private static boolean isValidFrame(byte[] data) {

        // Only the length and the two sync bytes are checked here; version, length field and
        // checksum are left to the callers. A null array, and any array of 10 bytes or fewer,
        // fails, since a frame needs the 10-byte header plus at least a command code. The sync
        // bytes are compared against (byte) 0xFF because a signed byte holds them as -1.
        boolean validation = true;

        // 数据必须多于10字节（至少包含命令码）
        if (data == null || data.length <= 10) {

            if (LogUtil.debug(1)) {
                LogUtil.log("Data's length is illegal!", 1);
            }

            validation = false;
        }

        // 验证0xFFFF
        else if (data[0] != (byte) 0xFF || data[1] != (byte) 0xFF) {

            if (LogUtil.debug(1)) {
                LogUtil.log("Data's header is illegal for :\n"
                        + ByteUtils.toHexString(new byte[]{data[0], data[1]}),
                        1);
            }

            validation = false;
        }

        return validation;
    }

    /**
     * 添加头
     */
    private static void setHeader(byte[] data) {

        // Same sync pattern that encode writes inline and isValidFrame expects.
        data[0] = (byte) 0xFF;
        data[1] = data[0];
    }

    /**
     * 写入协议版本号
     */
    private static void setVersion(byte[] data, byte version) {

        data[2] = version;
    }

    /**
     * 写入数据总长度
     */
    private static void setLength(byte[] data, int length) {

        // Keeps only the low eight bits of length, as encode does for the length field.
        data[3] = (byte) length;
    }

    /**
     * 写入序列号
     */
    private static void setSerNo(byte[] data, byte[] serNo) {

        // Writes serNo.length bytes from index 4; a two-byte serial fills exactly indices 4-5.
        for (int i = 0; i < serNo.length; i++)
            data[i + 4] = serNo[i];
    }

    /**
     * 写入命令数据
     */
    private static void setCommandData(byte[] data, byte[] cmdData) {

        for (int i = 0; i < cmdData.length; i++)
            data[i + 10] = cmdData[i];
    }

    /**
     * 写入校验码
     */
    private static void setChecksum(byte[] data, byte[] checkSum) {

        // Fills from index 6, the same positions encode writes and verify reads; a four-byte
        // checksum covers 6-9.
        for (int i = 0; i < checkSum.length; i++)
            data[i + 6] = checkSum[i];
    }

    /**
     * 校验码计算
     *
     * @param data 数据单元
     * @param serNo 序列号
     * @param key 密匙
     * @return 校验码
     */
    private static byte[] computeChecksum(byte[] data, byte[] serNo, byte[] key) {

        // 新建缓冲区
        byte[] buffer = new byte[4];

        // 将自身数据的校验字段设置为0
        data[6] = data[7] = data[8] = data[9] = 0x00;

        // 开辟存储和的缓冲区
        byte[] result = new byte[4];
        // The input array is modified. Its checksum field is zeroed before summing, so the stored
        // checksum never feeds its own calculation, and afterwards the array holds the new
        // checksum.
        int index;

        // Bytes are dealt round-robin into four one-byte lanes, lane k taking indices k, k+4, k+8
        // and so on. Each += on a byte wraps modulo 256 through the implicit narrowing cast, and
        // the index checks end the last pass cleanly when the length is not a multiple of four.
        for (index = 0; index < data.length; ) {

            // 开始计算
            if (index < data.length)
                result[0] += data[index++];

            if (index < data.length)
                result[1] += data[index++];

            if (index < data.length)
                result[2] += data[index++];

            if (index < data.length)
                result[3] += data[index++];
        }

        // 计算第一轮校验码，存储于data[]中
        data[6] = (byte) (result[0] + serNo[1] + key[0]);
        // Each checksum byte adds its lane sum, the second serial byte and the matching key byte;
        // from the second byte on it also adds the previous checksum byte, so the bytes chain.
        // Example: for FF FF 01 0C 00 05 00 00 00 00 03 07 the lanes are FF, 04, 04, 13; with key
        // 01 02 03 04 and serial 00 05 this gives 05, 10, 1C, 38.
        data[7] = (byte) (result[1] + serNo[1] + key[1] + data[6]);
        data[8] = (byte) (result[2] + serNo[1] + key[2] + data[7]);
        data[9] = (byte) (result[3] + serNo[1] + key[3] + data[8]);

        // 生成校验码
        buffer[0] = data[6];
        // The result is a separate four-byte array, so the caller can keep it after data is reused
        // or discarded.
        buffer[1] = data[7];
        buffer[2] = data[8];
        buffer[3] = data[9];

        return buffer;
    }

    /**
     * 校验码计算算法
     */
    private static byte[] sumBytes(byte[] data) {

        // 将data的协议校验码字段设置为0
        data[6] = data[7] = data[8] = data[9] = 0;

        // Produces the same four lane sums as the loop in computeChecksum and, like it, first
        // zeroes bytes 6-9 of the caller's array. The outer loop runs data.length times, but index
        // advances up to four per pass, so later passes find index at the end and add nothing.
        int index = 0;

        // 存储和
        byte[] sum = new byte[4];
        for (int i = 0; i < data.length; i++) {

            if (index < data.length)
                sum[0] = (byte) (sum[0] + data[index++]);

            if (index < data.length)
                sum[1] = (byte) (sum[1] + data[index++]);

            if (index < data.length)
                sum[2] = (byte) (sum[2] + data[index++]);

            // The compound += wraps the same way as the explicit (byte) casts on the lines above.
            if (index < data.length)
                sum[3] += data[index++];
        }

        return sum;
    }

    /**
     * 参数合法性检查
     */
    private static void checkParams(byte[] serNo, byte[] key) throws ProtocolException2 {

        // Applies the same length rules and error code -3 as the checks at the start of encode: a
        // two-byte serial number and a four-byte key.
        if (!ByteUtils.checkLength(serNo, 2)) {

            if (LogUtil.debug(1)) {
                LogUtil.log(
                        String.format("Parameter SN error，length should be %d，actual is %d\n",
                                2, serNo.length),
                        1);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log(ByteUtils.toHexString(serNo),
                        1);
            }

            throw new ProtocolException2(
                    -3,
                    ErrorMessages.getMessage(-3));
        }

        if (!ByteUtils.checkLength(key, 4)) {

            if (LogUtil.debug(1)) {
                LogUtil.log(
                        String.format("Parameter key error，length should be %d，actual is %d\n",
                                4, key.length),
                        1);
            }

            if (LogUtil.debug(1)) {
                LogUtil.log(ByteUtils.toHexString(key),
                        1);
            }

            throw new ProtocolException2(
                    -3,
                    ErrorMessages.getMessage(-3));
        }
    }
}
