/*
 * Stand-in for the count servers, which can't be had here. JDK only, on localhost.
 * It answers every look-up POST with the UDP collectors that it runs itself and the strategy it is given,
 * and prints each datagram that they receive, one a line, in UTF-8.
 * Usage: java stubs/server/countserver/CountServer.java HTTP_PORT STRATEGY UDP_PORT [UDP_PORT ...]
 */
package countserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BiConsumer;

public class CountServer {

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        int[] udpPorts = Arrays.stream(args, 2, args.length).mapToInt(Integer::parseInt).toArray();
        start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), udpPorts, (port, text) -> out.println(text));
        out.println("count server: look-up on http://localhost:" + args[0] + "/, collectors on " + Arrays.toString(udpPorts));
    }

    /** Starts the collectors and the look-up; each datagram goes to received with the port it came in on. */
    public static void start(int httpPort, int strategy, int[] udpPorts, BiConsumer<Integer, String> received) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        StringBuilder config = new StringBuilder();
        for (int udpPort : udpPorts) {
            DatagramSocket socket = new DatagramSocket(udpPort, loopback);
            Thread collector = new Thread(() -> {
                byte[] buffer = new byte[65536];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        return;
                    }
                    received.accept(udpPort, new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                }
            }, "collector-" + udpPort);
            collector.setDaemon(true);
            collector.start();
            config.append(config.length() == 0 ? "" : ",")
                    .append("{\"COUNT_SERVICE_HOST\":\"localhost\",\"COUNT_SERVICE_PORT\":").append(udpPort).append('}');
        }
        byte[] answer = ("{\"COUNT_SERVICE_CONFIG\":[" + config + "],\"COUNT_SERVICE_STRATEGY\":" + strategy + "}")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
