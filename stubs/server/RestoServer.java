/*
 * Stands in for the app's backend server ("RestoWeb": its AppRequestProcessor endpoint) and for the
 * Google geocoding/directions web APIs that AppUtil calls. A small HTTP server on the JDK's
 * com.sun.net.httpserver; state in memory (RestoHandlers), seeded from seed.json beside this file.
 *
 * Wire protocol: POST /RestoWeb/AppRequestProcessor, form fields actionId, serviceId and the
 * request's parameters; reply 200 {"rows":[{key:value}], "notes":[message]}.
 * The order tracking page: GET /RestoWeb/tracko?trackorderId=..., plain HTML.
 * Start: RestoServer.start(port) (0 = any free port), or `main [port]` (default 8123).
 */
package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class RestoServer {
    private static volatile boolean cardApproved;
    private static volatile long clockOffset;

    private final HttpServer http;
    private final RestoHandlers handlers;

    private RestoServer(HttpServer http, RestoHandlers handlers) {
        this.http = http;
        this.handlers = handlers;
    }

    public static RestoServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        RestoServer server = new RestoServer(http, new RestoHandlers());
        http.createContext("/RestoWeb/AppRequestProcessor", server::serve);
        http.createContext("/RestoWeb/tracko", server::tracking);
        http.createContext("/maps/api/geocode/json", server::geocode);
        http.createContext("/maps/api/directions/json", server::directions);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "resto-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Test-only switch: card payments are declined unless a test turns this on. */
    public static void cardPaymentsApproved(boolean approved) {
        cardApproved = approved;
    }

    static boolean cardApproved() {
        return cardApproved;
    }

    /** Test-only switch: the server's clock reads this time from now on (0: the real clock again). */
    public static void clockAt(long epochMs) {
        clockOffset = epochMs == 0 ? 0 : epochMs - System.currentTimeMillis();
    }

    static long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** A field of the last order the server took (as the app sent it or the server worked it out), or null. */
    public String lastOrder(String key) {
        return handlers.lastOrder(key);
    }

    /** The last one-time password issued for this phone number, or null. */
    public String lastOtp(String phone) {
        return handlers.lastOtp(phone);
    }

    /** The comments of the reports the app sent with this purpose code (e.g. "DN", an address not delivered to). */
    public List<String> reports(String purposeCode) {
        return handlers.reports(purposeCode);
    }

    /** The FCM device token the server holds for this phone number's person ("" none, null no person). */
    public String deviceToken(String phone) {
        return handlers.deviceToken(phone);
    }

    /** Changes a restaurant's setting, as the restaurant's back office would (the app learns of it by push). */
    public void updateRestaurant(int id, String key, Object value) {
        handlers.updateRestaurant(id, key, value);
    }

    public static void main(String[] args) throws IOException {
        RestoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Replacement backend on " + server.url() + " (run the app with -Dresto.server=" + server.url() + ")");
        // the server threads are daemons: keep the JVM up
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> params = form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        if (ex.getRequestURI().getRawQuery() != null) {
            params.putAll(form(ex.getRequestURI().getRawQuery()));
        }
        RestoHandlers.Reply reply;
        try {
            reply = handlers.answer(params.getOrDefault("actionId", ""), params.getOrDefault("serviceId", ""), params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new RestoHandlers.Reply();
            reply.notes.add("Server error: " + e);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("rows", reply.rows);
        json.put("notes", reply.notes);
        send(ex, 200, new Gson().toJson(json));
    }

    private void geocode(HttpExchange ex) throws IOException {
        send(ex, 200, new Gson().toJson(handlers.geocode(form(ex.getRequestURI().getRawQuery()))));
    }

    private void directions(HttpExchange ex) throws IOException {
        send(ex, 200, new Gson().toJson(handlers.directions(form(ex.getRequestURI().getRawQuery()))));
    }

    private void tracking(HttpExchange ex) throws IOException {
        String page = handlers.trackingPage(form(ex.getRequestURI().getRawQuery()).getOrDefault("trackorderId", ""));
        send(ex, page == null ? 404 : 200, page == null ? "No such order" : page, "text/html");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body, "application/json");
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static List<Object> list(Object... items) {
        List<Object> list = new ArrayList<>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }
}
