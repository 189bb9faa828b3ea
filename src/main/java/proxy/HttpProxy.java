/*
 * HTTP proxy with one acceptor thread and one thread per client. Each client's request line and
 * headers are parsed, and the Way opens the target. After a CONNECT reply or a rewritten plain
 * request, bytes are copied both ways until each side ends. readLine is shared with
 * SocksHttpService, which parses the server's reply with it.
 */
package proxy;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP proxy (CONNECT and absolute-URI requests) of the hotspot and of the tunnel. Each
 * connection goes out through its Way: straight to the target, or through the VPN server.
 */
public final class HttpProxy implements Closeable {
    /** Opens a connection to host:port that the proxy relays to. */
    public interface Way {
        Socket open(String host, int port) throws IOException;
    }

    /**
     * Opens a plain socket straight to host:port.
     */
    public static final Way DIRECT = Socket::new;

    private final ServerSocket server;
    private final Way way;

    /** Listens on address (all when null) and port (any free one when 0). */
    public HttpProxy(InetAddress address, int port, Way way) throws IOException {
        // The backlog is 50 pending connections; a null address binds all interfaces.
        this.server = new ServerSocket(port, 50, address);
        this.way = way;
        // accept throws once close() closes the server socket, which ends the loop.
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
            }
        });
        // A daemon thread does not keep the process alive.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Returns the bound port, which differs from the one asked for when that was 0.
     */
    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        // Only stops accepting; relays in progress continue until their sockets end.
        server.close();
    }

    private void serve(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String[] request = readLine(in).split(" ");
            StringBuilder headers = new StringBuilder();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                // Headers starting with Proxy-, in any case, are dropped so they never reach the
                // target.
                if (!line.regionMatches(true, 0, "Proxy-", 0, 6)) {
                    headers.append(line).append("\r\n");
                }
            }
            boolean connect = "CONNECT".equals(request[0]);
            // The leading // makes the authority parse as host:port; //example.com:443 gives host
            // example.com and port 443.
            URI uri = URI.create(connect ? "//" + request[1] : request[1]);
            int port = uri.getPort() != -1 ? uri.getPort() : connect ? 443 : 80;
            Socket target;
            try {
                target = way.open(uri.getHost(), port);
            } catch (IOException e) {
                // The client gets 502 whenever the Way fails, for example when the tunnel server
                // refuses.
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (target) {
                if (connect) {
                    // For CONNECT nothing is sent to the target; the client then talks to it
                    // directly through the relay.
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } else {
                    String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                    if (uri.getRawQuery() != null) {
                        path += "?" + uri.getRawQuery();
                    }
                    target.getOutputStream().write((request[0] + " " + path + " " + request[2] + "\r\n"
                            + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                // The client-to-target copy runs on its own thread while this thread copies
                // target-to-client.
                Thread upload = new Thread(() -> copy(in, target));
                upload.start();
                copy(target.getInputStream(), client);
                // Waits for the upload to end before try-with-resources closes the target under
                // it.
                upload.join();
            }
        } catch (IOException | RuntimeException | InterruptedException e) {
        }
    }

    /** Copies until the end of from, then ends the output of to. */
    private static void copy(InputStream from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            // Stops at end of stream or on any error. After a clean end, the output is half-closed
            // so the peer sees end of stream while the other direction continues.
            for (int n = from.read(buffer); n != -1; n = from.read(buffer)) {
                to.getOutputStream().write(buffer, 0, n);
            }
            to.shutdownOutput();
        } catch (IOException e) {
        }
    }

    /** One header line without its CRLF, read byte by byte so nothing past it is consumed. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads one byte at a time so the stream stays right after the line. Every CR is dropped
        // and LF ends the line, so a bare LF ends it too; bytes map one-to-one to ISO-8859-1
        // chars.
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
