// Stand-in for the app's servers (fund data, news, app metadata, the ad server) and, as an HTTP
// proxy, for third-party hosts such as hq.sinajs.cn. Every answer comes from files in a data folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves DATA/&lt;last path segment&gt;[_&lt;q or nid&gt;][.json] for direct requests and DATA/proxy/&lt;host&gt;
 * for proxied ones (absolute request URI). Run by hand with: java standin.AppServer dataDir [port].
 */
public class AppServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final File dataDir;
    private int port;
    private HttpServer server;

    public AppServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        File file;
        String name = null;
        // An absolute request URI means the client is using this server as an HTTP proxy. Unlike a
        // real proxy, it never contacts that host: it answers every path and query on it with the
        // single file DATA/proxy/<host>.
        if (uri.isAbsolute()) {
            file = new File(new File(dataDir, "proxy"), uri.getHost());
        } else {
            String path = uri.getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
            String suffix = param(uri.getRawQuery(), "q");
            if (suffix == null) {
                suffix = param(uri.getRawQuery(), "nid");
            }
            if (suffix != null && !name.equals("impression")) {
                name = name + "_" + suffix;
            }
            file = new File(dataDir, name + ".json");
            if (!file.isFile()) {
                file = new File(dataDir, name);
            }
        }
        if ((name != null && name.contains("/")) || !file.isFile()) {
            if ("impression".equals(name)) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String param(String query, String key) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String contentType(String fileName) {
        if (fileName.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        }
        return "text/plain; charset=utf-8";
    }

    public static void main(String[] args) throws Exception {
        AppServer server = new AppServer(new File(args[0]));
        if (args.length > 1) {
            server.port = Integer.parseInt(args[1]);
        }
        server.start();
        System.out.println(server.baseUrl());
    }
}
