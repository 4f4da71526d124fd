/*
 * Reassembles length-prefixed packets from a Netty byte stream and hands each complete packet to a
 * registered OnSocketListener, while also reporting connect and close events and offering send and
 * close on the active channel. Each read chunk passes through checkBuffer, which keeps a partial
 * packet across reads in receive, packageLen and sumLength. dealWithHoleData then splits off
 * complete packets and buffers any remainder. A packet starts with two bytes of value 170 and
 * carries its total length, at least 7, in bytes 3 to 6. The listener must be set before the
 * channel becomes active, because every event calls it without a null check.
 */
package com.prirolia.protocol;

import com.prirolia.protocol.codec.ByteUtils;
import com.prirolia.protocol.log.LogUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerAdapter;
import io.netty.channel.ChannelHandlerContext;

public class SocketClientHandler extends ChannelHandlerAdapter {
    
    /**
     * Captured in channelActive and null until then; while it is null, send and close do nothing.
     */
    private ChannelHandlerContext context ;
    
    private OnSocketListener listener ;
    
    /**
     * Bytes of the packet in progress. An empty array means no partial packet is pending, which is
     * how checkBuffer decides whether a chunk starts a new packet.
     */
    private byte [] receive = new byte [0];

    /**
     * Number of bytes of the current packet gathered so far across reads.
     */
    private int packageLen ;
    
    /**
     * Total length of the current packet, header included, as read from bytes 3 to 6 of its
     * header.
     */
    private int sumLength ;
    
    private boolean isConnected ;

    public void setOnSocketListener(OnSocketListener onSocketListener) {
        this.listener = onSocketListener ;
    }
    
    public boolean isConnected() {
        return isConnected ;
    }
    
    public void setConnected(boolean isConnected) {
        this.isConnected = isConnected ;
    }
    
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Stored so that send and close can reach the channel later.
        this.context = ctx;
        isConnected = true ;
        listener.onSocketConnected();
        super.channelActive(ctx);
    }
    
    /**
     * Renders each byte as two uppercase hex digits, padding single-digit values with a leading
     * zero, and returns null for null or empty input; for example bytes 10 and -1 become "a"
     * padded to "0a" and "ff", giving 0AFF.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString().toUpperCase();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Consumes every readable byte of msg before handing it to the superclass, so msg arrives
        // there already drained.
        checkBuffer(msg);
        
        super.channelRead(ctx, msg);
    }
    
    /**
     * Runs under the handler's own lock, so the buffer fields are updated by one caller at a time.
     */
    private synchronized void checkBuffer(Object msg) {
        synchronized (receive) {

            ByteBuf m = (ByteBuf) msg;
            byte[] req = new byte[m.readableBytes()];
            m.readBytes(req);
            // An 18-byte chunk whose first four bytes are zero drops any buffered data and
            // delivers an empty array to the listener instead of a packet.
            if (req.length == 18 && req [0] == (byte)0 && req [1] == (byte)0 && req [2] == (byte)0 && req [3] == (byte)0) {
                receive = new byte [0];
                listener.onSocketReceiveData(receive);
                return ;
            }
            // No partial packet is pending, so this chunk must begin with a valid header or it is
            // discarded.
            if (receive.length == 0) {
                boolean check = checkHeader(req) ;
                if (!check) {
                    if (LogUtil.debug(1)) LogUtil.log(getClass().getSimpleName() + "Header is illegal, ignore!", 1) ;
                    return ;
                }
                // The chunk is too short to hold the length field in bytes 3 to 6, so it is kept
                // whole as a header prefix for the next read.
                if (req.length < 7) {
                    packageLen = req.length ;
                    receive = new byte[packageLen];
                    System.arraycopy(req, 0, receive, 0, packageLen);
                    return ;
                }
                sumLength = ByteUtils.bytesToInt(new byte[]{req[3], req[4], req[5], req[6]});
                // A length below 7 cannot cover the header, so the stream state is reset and the
                // chunk is dropped.
                if (!checkLength(sumLength)) {
                    receive = new byte [0];
                    packageLen = 0 ;
                    return ;
                }
                // A chunk of exactly one packet is delivered directly. Otherwise receive is sized
                // for the full packet and dealWithHoleData either stores a short chunk or splits a
                // longer one. For example, a 10-byte chunk with length 25 is stored, packageLen
                // becomes 10, and the packet waits for 15 more bytes.
                if (req.length == sumLength) {
                    listener.onSocketReceiveData(req);
                } else {
                    receive = new byte[sumLength];
                    packageLen = req.length ;
                    
                    dealWithHoleData(req) ;
                }
            } else {
                // This chunk continues a pending packet; len is the byte count once the chunk is
                // appended.
                int len = packageLen + req.length;
                // Only part of a header is pending, so the length must be read from the combined
                // bytes before the buffer can be sized.
                if (packageLen < 7) {
                    byte [] bufferData = new byte [packageLen] ;
                    System.arraycopy(receive, 0, bufferData, 0, packageLen);
                    // Still not enough bytes for the length field, so the prefix grows and the
                    // handler waits for more.
                    if (len < 7) {
                        receive = new byte [len] ;
                        System.arraycopy(bufferData, 0, receive, 0, packageLen);
                        System.arraycopy(req, 0, receive, packageLen, req.length);
                        packageLen = len ;
                        return ;
                    }
                    // the length field may span the buffered prefix and the new chunk
                    byte [] header = new byte [len] ;
                    System.arraycopy(bufferData, 0, header, 0, packageLen);
                    System.arraycopy(req, 0, header, packageLen, req.length);
                    sumLength = ByteUtils.bytesToInt(new byte[] {header[3],header[4],header[5],header[6]}) ;
                    if (!checkLength(sumLength)) {
                        receive = new byte [0] ;
                        packageLen = 0 ;
                        return ;
                    }
                    // The combined bytes fit within one packet. Once they reach sumLength exactly,
                    // the packet is delivered and receive is emptied to mark that nothing is
                    // pending.
                    if (len <= sumLength) {
                        receive = new byte [sumLength] ;
                        System.arraycopy(bufferData, 0, receive, 0, packageLen);
                        System.arraycopy(req, 0, receive, packageLen, req.length);
                        packageLen = len ;
                        if (packageLen == sumLength) {
                            listener.onSocketReceiveData(receive);
                            receive = new byte [0] ;
                        }
                    } else {
                        // More than one packet's worth has arrived, so the combined bytes go to
                        // dealWithHoleData to be split.
                        receive = new byte [len] ;
                        System.arraycopy(bufferData, 0, receive, 0, packageLen);
                        System.arraycopy(req, 0, receive, packageLen, req.length);
                        packageLen = len ;
                        dealWithHoleData(receive) ;
                    }
                } else {
                    // The header is already known, so the chunk is appended and dealWithHoleData
                    // stores it or splits off finished packets. For example, with 10 of 25 bytes
                    // pending, a 15-byte chunk makes packageLen 25 and the packet is delivered.
                    byte [] bufferData = new byte [len] ;
                    System.arraycopy(receive, 0, bufferData, 0, packageLen);
                    System.arraycopy(req, 0, bufferData, packageLen, req.length);
                    packageLen = len ;
                    dealWithHoleData(bufferData) ;
                }
                
            }
        }
    }
    
    /**
     * Takes packageLen accumulated bytes for a packet of sumLength bytes. If req holds more than
     * one packet, it delivers the first and handles the rest; otherwise it stores req into
     * receive. For example, with sumLength 20 and 30 bytes, bytes 0 to 19 are delivered,
     * packageLen drops to 10, and the next length is read from req[23] to req[26].
     */
    private void dealWithHoleData(byte[] req) {
        if (packageLen > sumLength) {
            byte[] datas = new byte[sumLength];
            System.arraycopy(req, 0, datas, 0, sumLength);
            listener.onSocketReceiveData(datas);

            int oldLen = sumLength ;
            packageLen = packageLen - oldLen ;
            // At least 7 remaining bytes mean the next packet's length field is present.
            if (packageLen >= 7) {
                sumLength = ByteUtils.bytesToInt(new byte[] { req[3 + oldLen], req[4 + oldLen], req[5 + oldLen], req[6 + oldLen] });
                if (!checkLength(sumLength)) {
                    receive = new byte[0];
                    packageLen = 0 ;
                    return ;
                }
                // The remainder still exceeds one packet, so it is copied to its own array
                // starting at offset 0 and processed again by recursion.
                if (packageLen > sumLength) {
                    datas = new byte[packageLen] ;
                    System.arraycopy(req, oldLen, datas, 0, packageLen);
                    dealWithHoleData(datas) ;
                }else {
                    // The remainder is at most one packet, so it becomes the new pending buffer
                    // and is delivered at once if it is exactly complete.
                    receive = new byte[sumLength];
                    System.arraycopy(req, oldLen, receive, 0, packageLen);
                    boolean check = checkHeader(receive) ;
                    if (!check) {
                        if (LogUtil.debug(1)) LogUtil.log(getClass().getSimpleName() + "Header is illegal, ignore!", 1) ;
                        return ;
                    }
                    if (packageLen == sumLength) {
                        listener.onSocketReceiveData(receive);
                        receive = new byte[0];
                        packageLen = 0 ;
                    }
                }
            } else {
                // Fewer than 7 bytes are left, so they are kept as a header prefix and the next
                // read takes the partial-header path in checkBuffer.
                receive = new byte[packageLen];
                System.arraycopy(req, oldLen, receive, 0, packageLen);
                return ;
            }
        } else {
            // req holds at most one packet, and the caller has already sized receive to sumLength,
            // so the copy fits.
            System.arraycopy(req, 0, receive, 0, packageLen);
            boolean check = checkHeader(receive) ;
            if (!check) {
                if (LogUtil.debug(1)) LogUtil.log(getClass().getSimpleName() + "Header is illegal, ignore!", 1) ;
                return ;
            }
            if (packageLen == sumLength) {
                listener.onSocketReceiveData(receive);
                receive = new byte[0];
                packageLen = 0 ;
            }
        }
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        // Reports closure to the listener whenever the channel is unregistered, including after
        // close or exceptionCaught close it.
        isConnected = false ;
        listener.onSocketClosed() ;
        System.out.println("closed");
        super.channelUnregistered(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Closes the channel before forwarding the error, so the listener's onSocketClosed follows
        // through channelUnregistered.
        ctx.close();
        cause.printStackTrace();
        super.exceptionCaught(ctx, cause);
    }

    /**
     * Copies the bytes into a fresh unpooled buffer and writes it; before channelActive the data
     * is silently dropped.
     */
    public void send(byte[] bytes) {
        ByteBuf message = Unpooled.buffer(bytes.length);
        message.writeBytes(bytes);
        if (context != null) {
            context.writeAndFlush(message);
        }
    }

    public void close() {
        if (context != null) {
            context.close();
        }
    }

    /**
     * Lengths below 7 are rejected because the length field itself ends at byte 6.
     */
    private boolean checkLength(int length) {
        if (length < 7) {
            if (LogUtil.debug(1))
                LogUtil.log("Packet length is illegal for :" + length, 1);
            return false;
        }
        return true;
    }

    /**
     * Needs at least two bytes. Both must equal 170, or the data is rejected and its first two
     * bytes are logged in hex.
     */
    private boolean checkHeader(byte[] data) {
        boolean result = true;
        if (data[0] != (byte) 170 || data[1] != (byte) 170) {
            if (LogUtil.debug(1))
                               LogUtil.log("Packet header is illegal for :" + ByteUtils.toHexString(new byte[] { data[0], data[1] }), 1);
            result = false;
        }
        return result;
    }

    /**
     * Callbacks the handler invokes from its channel events: on connection, on each complete
     * packet or the empty array from the zero-prefixed 18-byte case, and on closure.
     */
    public interface OnSocketListener {

        public void onSocketConnected();

        public void onSocketReceiveData(byte[] data);

        public void onSocketClosed();
    }

}
