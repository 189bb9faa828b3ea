// Stand-in for the app's backend: serves the config (GET /config) and is the VPN server (CONNECT).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    final ServerSocket server;
    final byte[] config;
    /** "Basic base64(user:pass)" of every server entry. */
    final Set<String> logins = new HashSet<>();

    interface Job {
        void run() throws Exception;
    }

    Backend(int port, File file) throws IOException {
        config = Files.readAllBytes(file.toPath());
        Matcher m = Pattern.compile("\"Username\"\\s*:\\s*\"([^\"]*)\"[^}]*?\"Password\"\\s*:\\s*\"([^\"]*)\"")
                .matcher(new String(config, StandardCharsets.UTF_8));
        while (m.find()) {
            byte[] login = (m.group(1) + ":" + m.group(2)).getBytes(StandardCharsets.UTF_8);
            logins.add("Basic " + Base64.getEncoder().encodeToString(login));
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> serve(client));
            }
        });
    }

    public static Backend start(int port, File config) throws IOException {
        return new Backend(port, config);
    }

    public void close() throws IOException {
        server.close();
    }

    static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception ignored) {
                // closed sockets end their threads
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** One request line and its headers, then the answer. */
    void serve(Socket client) throws Exception {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] request = readLine(in).split(" ");
            String auth = null;
            for (String header; !(header = readLine(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("proxy-authorization:")) {
                    auth = header.substring(20).trim();
                }
            }
            if (request[0].equals("GET") && request[1].equals("/config")) {
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + config.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(config);
            } else if (!request[0].equals("CONNECT")) {
                reply(out, "404 Not Found");
            } else if (!logins.contains(auth)) {
                reply(out, "407 Proxy Authentication Required");
            } else {
                Socket target;
                try {
                    int colon = request[1].lastIndexOf(':');
                    target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1)));
                } catch (Exception e) {
                    reply(out, "502 Bad Gateway");
                    return;
                }
                try (target) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    daemon(() -> {
                        try (client; target) {
                            target.getInputStream().transferTo(out);
                        }
                    });
                    in.transferTo(target.getOutputStream());
                }
            }
        }
    }

    static void reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A line without its CRLF, read byte by byte so that nothing past the headers is consumed. */
    static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start(8088, new File("stubs/config.json"));
        Thread.currentThread().join();
    }
}
