package com.talvalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the channel SDK's remote log store (the hosts of ApiUrls.httpCodeUrl and
 * roleInfoUrl): an HTTP server on 127.0.0.1 that keeps the logs sent to /logstores/{store}/track,
 * a POST's JSON "__logs__" or a GET's query fields, and answers {} (400 with the error for a
 * request it cannot read).
 */
public final class LogStore implements HttpHandler {

    /** The logs received, by store name. */
    public final Map<String, List<JSONObject>> logs = new ConcurrentHashMap<>();

    private final HttpServer server;

    public LogStore(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/logstores/", this);
        server.start();
    }

    public String url(String store) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logstores/" + store + "/track";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String answer = "{}";
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            if (path.length != 4 || !"track".equals(path[3])) {
                throw new IllegalArgumentException("no such store: " + exchange.getRequestURI().getPath());
            }
            List<JSONObject> received = new ArrayList<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray sent = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()).getJSONArray("__logs__");
                for (int i = 0; i < sent.length(); i++) {
                    received.add(sent.getJSONObject(i));
                }
            } else {
                JSONObject log = new JSONObject();
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] field = pair.split("=", 2);
                    log.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field.length > 1 ? field[1] : "", "UTF-8"));
                }
                received.add(log);
            }
            logs.computeIfAbsent(path[2], k -> new CopyOnWriteArrayList<>()).addAll(received);
        } catch (Exception e) {
            code = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
