// Stand-in for a Wi-Fi label printer (a device): listens on a loopback port and prints the TSPL
// bytes it receives. Start it with: java stubs/WifiLabelPrinter.java [port]  (port 9100 by default)

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class WifiLabelPrinter {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            System.out.println("Wi-Fi label printer listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                    System.out.println("connected: " + client.getRemoteSocketAddress());
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        System.out.print(new String(buffer, 0, n, Charset.forName("GB18030")));
                        System.out.flush();
                    }
                    System.out.println("disconnected");
                }
            }
        }
    }
}
