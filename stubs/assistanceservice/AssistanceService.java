/*
 * Stand-in for the assistance service, the server behind the string resources server and
 * post_incident, which can't be had here: a small HTTP server on this machine. It keeps and prints
 * each incident JSON POSTed to its path and answers 200 with a new decimal id (1, 2, 3, ...); any
 * other path or method gets an error status.
 */
package assistanceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class AssistanceService {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final List<String> incidents = new ArrayList<String>();

    /** Serves on the host and port of url, taking incidents at its path. */
    public AssistanceService(String url) throws IOException {
        final URL address = new URL(url);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address.getHost()), address.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals(address.getPath())) {
                    answer(exchange, 404, "Not found");
                } else if (!exchange.getRequestMethod().equals("POST")) {
                    answer(exchange, 405, "Method not allowed");
                } else {
                    String incident = read(exchange.getRequestBody());
                    long id;
                    synchronized (incidents) {
                        incidents.add(incident);
                        id = incidents.size();
                    }
                    System.out.println("Assistance service: incident " + id + ": " + incident);
                    answer(exchange, 200, String.valueOf(id));
                }
            }
        });
        server.start();
    }

    /** The incident JSON texts received so far, oldest first. */
    public List<String> getIncidents() {
        synchronized (incidents) {
            return new ArrayList<String>(incidents);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
