// Stands in for the app's backend: an in-memory HTTP server seeded from stubs/stub-data.json.
package com.zalsatix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Routes (user in the X-User header; a refusal answers {"error": AuthErrorCode name}):
 * GET /streams/{id}, POST /streams/{id}/hit, POST /videos/{id}/hit, GET|POST /chats/{id}/messages,
 * POST /streams/{id}/gifts, GET /streams/{id}/broadcast, GET /balance-config.
 */
public class StubServer {
    private final HttpServer server;
    private final JsonObject streams;
    private final JsonElement balanceConfig;
    private final Map<String, JsonArray> chats = new HashMap<>();
    private final Map<String, Integer> viewHits = new HashMap<>(), videoHits = new HashMap<>(), credits = new HashMap<>();

    /** Port 0 picks a free one. The data file is stubs/stub-data.json, or the "stubData" property. */
    public StubServer(int port) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("stubData", "stubs/stub-data.json")))) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        streams = data.getAsJsonObject("streams");
        balanceConfig = data.get("balanceConfig");
        JsonObject seeded = data.getAsJsonObject("chats");
        for (String id : seeded.keySet()) chats.put(id, seeded.getAsJsonArray(id));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }
    public void stop() { server.stop(0); }
    public int getPort() { return server.getAddress().getPort(); }
    public synchronized void addCredits(String user, int n) { credits.merge(user, n, Integer::sum); }
    public synchronized int getCredits(String user) { return credits.getOrDefault(user, 0); }
    public synchronized int getViewHits(String streamId) { return viewHits.getOrDefault(streamId, 0); }
    public synchronized int getVideoHits(String id) { return videoHits.getOrDefault(id, 0); }
    /** A stream's data as served; a test may edit it between requests. */
    public synchronized JsonObject getStream(String id) { return streams.getAsJsonObject(id); }

    private synchronized void handle(HttpExchange x) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = answer(x);
        } catch (Refusal r) {
            status = r.status;
            answer = obj("error", r.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = obj("error", "BAD_REQUEST");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(HttpExchange x) throws Refusal {
        String[] p = x.getRequestURI().getPath().split("/");
        String route = x.getRequestMethod() + " " + (p.length > 1 ? p[1] : "") + (p.length > 3 ? "/" + p[3] : "");
        String id = p.length > 2 ? p[2] : null;
        String user = x.getRequestHeaders().getFirst("X-User");
        if ((route.contains("streams") || route.contains("chats")) && !streams.has(id))
            throw new Refusal(404, "UNKNOWN_STREAM");
        switch (route) {
            case "GET streams": {
                JsonObject node = streams.getAsJsonObject(id).deepCopy();
                node.getAsJsonObject("model").addProperty("serverTime", System.currentTimeMillis());
                node.getAsJsonObject("model").addProperty("viewers", viewHits.getOrDefault(id, 0));
                return node;
            }
            case "POST streams/hit":
                viewHits.merge(id, 1, Integer::sum);
                return new JsonObject();
            case "POST videos/hit":
                videoHits.merge(id, 1, Integer::sum);
                return new JsonObject();
            case "GET chats/messages": {
                JsonArray messages = chats.computeIfAbsent(id, k -> new JsonArray());
                Set<String> chatters = new HashSet<>();
                for (JsonElement m : messages) chatters.add(m.getAsJsonObject().get("user").getAsString());
                JsonObject o = new JsonObject();
                o.add("messages", messages);
                o.addProperty("chatters", chatters.size());
                return o;
            }
            case "POST chats/messages": {
                JsonObject m = new JsonObject();
                m.addProperty("user", signedIn(user));
                m.add("text", body(x).get("text"));
                chats.computeIfAbsent(id, k -> new JsonArray()).add(m);
                return m;
            }
            case "POST streams/gifts": {
                signedIn(user);
                JsonObject gift = body(x);
                int cost = gift.get("count").getAsInt() * gift.get("price").getAsInt();
                int left = credits.getOrDefault(user, 0) - cost;
                if (left < 0) throw new Refusal(402, "NOT_ENOUGH_CREDITS");
                credits.put(user, left);
                return obj("credits", left);
            }
            case "GET streams/broadcast": {
                JsonObject o = obj("streamId", id);
                o.addProperty("rtmpUrl", "rtmp://localhost/live");
                o.addProperty("streamKey", "key-" + id);
                return o;
            }
            case "GET balance-config":
                return balanceConfig;
        }
        throw new Refusal(404, "NOT_FOUND");
    }

    private static String signedIn(String user) throws Refusal {
        if (user == null || user.isEmpty()) throw new Refusal(401, "NOT_SIGNED_IN");
        return user;
    }

    private static JsonObject body(HttpExchange x) {
        return JsonParser.parseReader(new InputStreamReader(x.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stub server on port " + s.getPort());
    }
}
