/*
 * Stand-in for the login-check and order servers that the plug-in posts to, which can't be had
 * here. Runs with the JDK alone: java stubs/server/StandInServer.java
 * It listens on localhost:18137, where src/main/resources/developer_info.properties points.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Serves two form-posting endpoints on the loopback address. Every reply is HTTP 200 with JSON,
 * and success or failure shows only in its "status" field.
 */
public class StandInServer {
    static final int PORT = 18137;
    /**
     * The order counter starts at the start-up time in milliseconds, so a later run begins above
     * an earlier run's ids unless that run issued more orders than milliseconds passed between
     * them.
     */
    static final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) throws IOException {
        HttpServer server;
        try {
            // Binding only to loopback keeps the server off other hosts. A backlog of 0 asks for
            // the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (BindException e) {
            System.out.println("port " + PORT + " is taken: the stand-in server is running already");
            return;
        }
        server.createContext("/login_check", exchange -> answer(exchange, loginCheck(form(exchange))));
        server.createContext("/order", exchange -> answer(exchange, order(form(exchange))));
        server.start();
        System.out.println("stand-in server on http://localhost:" + PORT);
    }

    /** Accepts a non-empty token and uid; the platform's user id is the channel's uid under its channel. */
    static String loginCheck(Map<String, String> p) {
        // A key that is missing or empty fails the check.
        if (!filled(p, "token", "uid", "channel")) {
            return "{\"status\":\"fail\",\"error_no\":\"1001\",\"error\":\"token or uid is empty\"}";
        }
        // For example, channel "gp" and uid "10001" give the platform uid "gp_10001".
        return "{\"status\":\"ok\",\"common\":{\"uid\":\"" + p.get("channel") + "_" + p.get("uid") + "\"}}";
    }

    /** Gives a complete order a new order id. */
    static String order(Map<String, String> p) {
        if (!filled(p, "plugin_id", "uid", "Product_Id", "Product_Name", "Product_Price", "Product_Count")) {
            return "{\"status\":\"fail\",\"error_no\":\"2001\",\"error\":\"order is incomplete\"}";
        }
        // The counter is appended straight to the plugin id, so plugin_id "7" with counter 5001
        // gives "75001".
        return "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + p.get("plugin_id") + lastOrder.incrementAndGet() + "\"}}";
    }

    static boolean filled(Map<String, String> p, String... keys) {
        for (String key : keys) {
            if (p.getOrDefault(key, "").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // An empty body splits to one empty string, and that string is skipped.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // A pair with no '=' or an empty key (eq of 0) is dropped. A repeated key keeps its
            // last value.
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                      URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is known in advance, so the response is sent with a fixed length. The close
        // after the write ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
