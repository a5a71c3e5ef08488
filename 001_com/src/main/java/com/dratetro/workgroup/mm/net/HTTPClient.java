package com.dratetro.workgroup.mm.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a clip's metadata from the media manager with an HTTP GET of
 * <code>http://&lt;host&gt;[:port]/metadata?uid=&lt;uid&gt;</code>. Without a port in the host name
 * the port is the system property com.dratetro.workgroup.mm.port (default 80).
 */
public class HTTPClient implements Client {

    public static final String PORT_PROPERTY = "com.dratetro.workgroup.mm.port";
    private static final int TIMEOUT_MS = 30000;

    public HTTPClient() {
    }

    public InputStream getStreamForMetadata(String mediaManagerHost, String uid) throws IOException {
        String host = mediaManagerHost;
        if (host.indexOf(':') < 0) {
            host = host + ":" + Integer.getInteger(PORT_PROPERTY, 80);
        }
        URL url = new URL("http://" + host + "/metadata?uid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Media manager " + mediaManagerHost + " answered " + status + " for clip " + uid);
        }
        return connection.getInputStream();
    }
}
