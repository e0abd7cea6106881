/*
 * Checks that UdpUtil.send delivers a text with non-ASCII characters as one datagram whose bytes
 * decode as UTF-8 to the same text.
 */
package com.ai.ipu.count.udp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class UdpUtilTest {

    @Test
    public void sendDeliversTheTextInUtf8() throws Exception {
        // Port 0 lets the system pick a free loopback port, so no fixed port is needed.
        try (DatagramSocket collector = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Without a timeout, a lost datagram would block receive forever.
            collector.setSoTimeout(5000);
            UdpUtil.send("localhost", collector.getLocalPort(), "0###\u70b9\u51fb###\u767b\u5f55");

            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            collector.receive(packet);
            assertEquals("0###\u70b9\u51fb###\u767b\u5f55", new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
        }
    }
}
