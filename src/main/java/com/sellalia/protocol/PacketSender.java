package com.sellalia.protocol;

import com.sellalia.bean.ConnectionSettings;
import com.sellalia.bean.QuoteRequest;
import com.sellalia.utils.DebugLog;

/**
 * 请求数据包发送集合类
 * 
 * 构建 [144,x] / [145,x] 协议包并发送
 */
public class PacketSender {
    /**
     * Tag used for every log line written by this class.
     */
    private static final String logTag = PacketSender.class.getSimpleName();

    /**
     * 发送 [144,7] 请求
     * 
     * @param client 客户端实例
     * @param settings 连接配置
     * @return 0
     */
    public static int sendRecord(ProtocolClient client, ConnectionSettings settings) {
        RecordTable packet = RequestFactory.buildLoginRequest(settings);
        sendPacket(client, packet, 0x90, 0x07);
        return 0;
    }

    /**
     * 发送 [144,6] 请求
     * 
     * @param client 客户端实例
     * @param payload 请求内容
     * @return 0
     */
    public static int sendAccount(ProtocolClient client, QuoteRequest payload) {
        RecordTable packet = RequestFactory.buildDeviceLoginRequest(payload);
        sendPacket(client, packet, 0x90, 0x06);
        return 0;
    }

    /**
     * 发送 [145,111] 请求
     * 
     * @param client 客户端实例
     * @param digest 字符串值
     * @param field 整数值
     */
    public static void sendCode(ProtocolClient client, String digest, int field) {
        // 0x91 is 145 and 0x6F is 111, matching the [145,111] in the doc comment.
        RecordTable packet = RequestFactory.buildKeyedRequest(digest, field);
        sendPacket(client, packet, 0x91, 0x6F);
    }

    /**
     * 发送 [145,110] 请求
     * 
     * @param client 客户端实例
     * @param flag 标志值
     */
    public static void sendFlag(ProtocolClient client, int flag) {
        RecordTable packet = RequestFactory.buildCodeRequest(flag);
        sendPacket(client, packet, 0x91, 0x6E);
    }

    /**
     * 发送数据包
     * 
     * @param client 客户端实例
     * @param packet 请求包
     * @param key 主类型
     * @param checksum 子类型
     */
    private static void sendPacket(ProtocolClient client, RecordTable packet, int key, int checksum) {
        // With no client, nothing is sent and the packet built by the caller is discarded.
        if (client == null) {
            DebugLog.logError(logTag, "sendMdbf--->GlobalNet=null");
            return;
        }
        // The main and child types are stored on the client before the data is handed to sendData.
        client.setMainType(key);
        client.setChildType(checksum);
        byte[] temp = new byte[1024];
        // 前 16 字节留给包头
        int dataLen = packet.writeTo(0, 1, temp, 16, (temp.length - 16));
        if (dataLen >= 0) {
            dataLen = PacketCodec.encode(key, checksum, 0, 0, 0, temp, 0, dataLen + 16, 0x01);
        }
        client.sendData(temp, 0, dataLen);
    }
}
