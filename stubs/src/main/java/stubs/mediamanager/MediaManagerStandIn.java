/*
 * Stand-in for the media manager's HTTP server (not available). It answers the GET that
 * com.dratetro.workgroup.mm.net.HTTPClient sends, /metadata?uid=<uid>, with the bytes of the file
 * <metadata dir>/<uid>, or 404 when there is none. Listens on loopback only.
 * Start: ./run stubs.mediamanager.MediaManagerStandIn <port> <metadata dir>
 */
package stubs.mediamanager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MediaManagerStandIn {

    private final HttpServer m_server;

    /**
     * @param port the port, 0 for a free one
     */
    public MediaManagerStandIn(int port, File metadataDir) throws IOException {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        m_server.createContext("/metadata", exchange -> answer(exchange, metadataDir));
        m_server.start();
    }

    public int getPort() {
        return m_server.getAddress().getPort();
    }

    public void stop() {
        m_server.stop(0);
    }

    private static void answer(HttpExchange exchange, File metadataDir) throws IOException {
        String uid = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("uid=")) {
                    uid = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
                }
            }
        }
        File file = uid == null || uid.isEmpty() || uid.contains("/") || uid.contains("\\") || uid.startsWith(".")
                ? null : new File(metadataDir, uid);
        if (!"GET".equals(exchange.getRequestMethod()) || file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        MediaManagerStandIn server = new MediaManagerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Media manager stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
    }
}
