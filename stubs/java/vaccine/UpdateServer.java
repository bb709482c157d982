/*
 * Stand-in for the malware scanner's update server (the vendor's download host whose COM/, PAT/ and
 * ENG/ folders com.solrelia.smartmedic.core.Config names). A small HTTP server on the loopback
 * address that serves the files of an update directory: GET <path> answers the file under the root
 * with Content-Length and Last-Modified (the two headers the scanner's downloads need), anything
 * else 404. It records every request, so a run can tell what reached it.
 */
package vaccine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateServer {
    public final List<String> requests = new ArrayList<>();
    private final File root;
    private HttpServer http;

    public UpdateServer(File root) {
        this.root = root;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Base address of the update folders (COM/, PAT/, ENG/ lie below it). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/VACCINE/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path);
        }
        File file = new File(root, path);
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
