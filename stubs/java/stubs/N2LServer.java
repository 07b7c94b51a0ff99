/*
 * Stand-in for a name-to-locations (N2L) HTTP server, as NameToLocationsDiscoverer queries it (no
 * such server can be had here). A GET of "?urn:..." answers the locations that the data file lists
 * for that urn, one a line, with the caller's address in X-Observed-IP. The data file holds one
 * "urn location" pair a line; blank lines and lines starting with # are skipped.
 *
 * Start: java stubs.N2LServer PORT DATA_FILE
 */
package stubs;

import com.alrolio.mesh.Urn;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class N2LServer {
    private final Map<Urn, List<String>> locations = new HashMap<Urn, List<String>>();
    private ServerSocket server;

    public N2LServer(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] pair = line.split("\\s+", 2);
            locations.computeIfAbsent(new Urn(pair[0]), urn -> new ArrayList<String>()).add(pair[1]);
        }
    }

    /**
     * Listens on 127.0.0.1 at the port (0 for a free one) and returns the port. The server writes
     * its HTTP by hand, so that X-Observed-IP goes out in that case.
     */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread("N2L-Server") {
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        answer(socket);
                    } catch (IOException e) {
                        // closed, or the caller went away
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // the request headers are not needed
        }
        StringBuilder body = new StringBuilder();
        String status = "200 OK";
        try {
            String target = request[1];
            List<String> found = locations.get(new Urn(target.substring(target.indexOf('?') + 1)));
            if (found != null) {
                for (String location : found) {
                    body.append(location).append('\n');
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            status = "400 Bad Request";
            body.append("# not a urn\n");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "X-Observed-IP: " + socket.getInetAddress().getHostAddress() + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs.N2LServer PORT DATA_FILE");
            System.exit(2);
        }
        int port = new N2LServer(new File(args[1])).start(Integer.parseInt(args[0]));
        System.out.println("N2L server stand-in at http://127.0.0.1:" + port + "/");
    }
}
