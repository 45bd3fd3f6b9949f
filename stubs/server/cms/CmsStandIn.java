/*
 * Stand-in for the site's CMS (http://cms-api.example), which can't be had here: a small HTTP
 * server on 127.0.0.1 that points the JVM's proxy settings at itself, so the app's requests to the
 * CMS host reach it. It answers api.php?op=get_appdata&dt=launch&siteid=N with the data file
 * site-N.json of its folder, "{host}" there standing for its own address, serves the other files
 * of that folder (the launch images) by name, and answers 404 to anything else.
 */
package cms;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CmsStandIn {

    private final HttpServer server;

    public CmsStandIn(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String name = uri.getPath().substring(1);
            if (name.equals("api.php")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : String.valueOf(uri.getQuery()).split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
                boolean launchData = "get_appdata".equals(query.get("op")) && "launch".equals(query.get("dt"));
                name = launchData ? "site-" + query.get("siteid") + ".json" : "";
            }
            File file = new File(folder, name);
            if (name.isEmpty() || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                if (name.endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
