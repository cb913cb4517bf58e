/*
 * Stand-in for the transfer server that 案例转移 talks to (the real one can't be had here).
 * Run: java stubs/TransferServer.java [port]   (default 8765, the app's ApiParams.serverUrl)
 *   POST /moveout?uid=U  stores the request body for U
 *   GET  /movein?uid=U   returns what is stored for U, 404 when nothing is
 *   POST /clean          with the form uid=U drops it
 * Replies {"r_code":0}, or the not-signed-in code when no uid is given. Uploads are kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TransferServer {
    // LoginGuard.NOT_LOGGED_IN in the app.
    static final int NOT_LOGGED_IN = 2;

    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final HttpServer http;

    /** Starts on localhost; port 0 takes a free one. */
    public TransferServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TransferServer server = new TransferServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("transfer server on port " + server.http.getAddress().getPort());
    }

    /** Whether an upload is stored for the user. */
    public boolean holds(String uid) {
        return uploads.containsKey(uid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String query = "POST".equals(exchange.getRequestMethod()) && path.endsWith("/clean")
                ? new String(body, StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
        String uid = param(query, "uid");
        if (uid == null || uid.isEmpty()) {
            reply(exchange, 200, "{\"r_code\":" + NOT_LOGGED_IN + "}");
        } else if (path.endsWith("/moveout")) {
            uploads.put(uid, body);
            reply(exchange, 200, "{\"r_code\":0}");
        } else if (path.endsWith("/movein")) {
            byte[] data = uploads.get(uid);
            if (data == null) {
                reply(exchange, 404, "{\"r_code\":1}");
            } else {
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
                exchange.close();
            }
        } else if (path.endsWith("/clean")) {
            uploads.remove(uid);
            reply(exchange, 200, "{\"r_code\":0}");
        } else {
            reply(exchange, 404, "{\"r_code\":1}");
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
