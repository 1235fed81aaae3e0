/*
 * Backend stand-in: starts the servers the app talks to, on loopback, from one in-memory store:
 * the REST API (Rest), the XMPP chat server (Chat) and an SNTP responder (below).
 * Options, as key=value arguments or system properties: host (a loopback address, 127.0.0.1),
 * rest.port (8080, 0 = any free port), xmpp.port (5222), ntp.port (123), version, versionMin,
 * versionsBlocked (comma-separated), storeUrl. Prints "backend ready: <REST base URL>" once all three serve.
 */
package backend;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

public class Main {

    public static void main(String[] args) throws Exception {
        Properties options = new Properties();
        options.putAll(System.getProperties());
        for (String arg : args) {
            options.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        InetAddress loopback = InetAddress.getByName(options.getProperty("host", "127.0.0.1"));
        Chat chat = new Chat(loopback, Integer.parseInt(options.getProperty("xmpp.port", "5222")));
        Rest rest = new Rest(loopback, Integer.parseInt(options.getProperty("rest.port", "8080")), options, chat);
        DatagramSocket ntp = new DatagramSocket(Integer.parseInt(options.getProperty("ntp.port", "123")), loopback);
        Thread ntpThread = new Thread(() -> serveNtp(ntp), "ntp");
        ntpThread.setDaemon(true);
        ntpThread.start();
        System.out.println("backend ready: " + rest.base);
    }

    /** Answers each SNTP request (mode 3) as a stratum-1 server (mode 4) with this machine's clock. */
    static void serveNtp(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long received = System.currentTimeMillis();
                if (packet.getLength() < 48 || (buffer[0] & 7) != 3) {
                    continue;
                }
                buffer[0] = (byte) ((buffer[0] & 0x38) | 4);
                buffer[1] = 1;
                buffer[3] = (byte) -20;
                System.arraycopy("LOCL".getBytes("US-ASCII"), 0, buffer, 12, 4);
                // originate = the client's transmit time, as it sent it
                System.arraycopy(buffer, 40, buffer, 24, 8);
                writeTimestamp(buffer, 16, received);
                writeTimestamp(buffer, 32, received);
                writeTimestamp(buffer, 40, System.currentTimeMillis());
                socket.send(new DatagramPacket(buffer, 48, packet.getSocketAddress()));
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
