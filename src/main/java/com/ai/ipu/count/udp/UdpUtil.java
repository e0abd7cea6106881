package com.ai.ipu.count.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP工具类
 */
public class UdpUtil {
	
	/**
	 * 发送UDP信息，IP地址
	 * 
	 * @param host
	 *            目标服务器
	 * @param port
	 *            目标端口
	 * @param content
	 *            需要发送的数据
	 * @throws IOException
	 *             当出现IO错误的时候抛出该异常
	 */
	public static void send(String host, int port, String content)
			throws IOException {
		// A fresh socket on an ephemeral local port is used for each message. It is closed in
		// finally even if the host lookup or the send fails.
		DatagramSocket socket = null;
		try {
			// 创建一个客户端UDP的Socket，随机分配端口号
			socket = new DatagramSocket();
			// 发送的数据
			byte[] data = new byte[0];
			// Null content sends an empty datagram. Otherwise the bytes use the platform default
			// charset.
			if (content != null) {
				data = content.getBytes();
			}
			// 创建发送的数据包，指定发送数据的目标服务器
			DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(host), port);
			// 向服务器端发送数据
			socket.send(packet);
		} finally {
			if (socket != null) {
				// 关闭Socket资源
				socket.close();
				socket = null;
			}
		}
	}
}
