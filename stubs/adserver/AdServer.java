// Stand-in for the ad servers (engine /mobile/impress, preload /mfp/adpreload, material hosts):
// one small HTTP server that answers GET and POST with the file at the request's path in a folder.
// Point the app at it with -Dhttp.proxyHost/-Dhttp.proxyPort; the query is ignored.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;
    /** Each request as "METHOD path?query body", in arrival order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public AdServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // A proxy-form request line carries the whole URL; only its path names the file.
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        requests.add(line);
        System.out.println("[ad server] " + line);

        File file = new File(folder, path);
        byte[] content = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(content == null ? 404 : 200, content == null ? -1 : content.length);
        if (content != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(content);
            out.close();
        }
        exchange.close();
    }
}
