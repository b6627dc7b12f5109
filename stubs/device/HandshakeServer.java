/*
 * Stand-in for the camera device's handshake server, which is not rebuilt here. It listens on a
 * port of this machine (1820 by default, or the first argument), prints what each client sends
 * and echoes it back.
 */
package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class HandshakeServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1820;
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("Listening on port " + port);
            while (true) {
                try (Socket client = server.accept()) {
                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    byte[] buffer = new byte[2048];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        System.out.println("Received: " + new String(buffer, 0, count, "UTF-8"));
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                }
            }
        }
    }
}
