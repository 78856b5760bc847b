// Stand-in for the game's server (AppsService: save_progress, restore_progress, write_to_us): a small
// HTTP server on this machine that keeps saves in memory under a new code and keeps the messages.
package com.garbevan.guesswordfr.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    /** The saves by code: package_name and save_data as they came. */
    public final Map<String, JsonObject> saves = new ConcurrentHashMap<String, JsonObject>();
    /** The messages written to us, as they came. */
    public final List<JsonObject> messages = new ArrayList<JsonObject>();

    public GameServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/save_progress", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                JsonObject in = read(ex);
                JsonObject save = new JsonObject();
                save.add("package_name", in.get("package_name"));
                save.add("save_data", in.get("save_data"));
                String code;
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 6; i++)
                        sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                    code = sb.toString();
                } while (saves.putIfAbsent(code, save) != null);
                JsonObject out = new JsonObject();
                out.addProperty("status", true);
                out.addProperty("uniq_code", code);
                answer(ex, out);
            }
        });
        http.createContext("/restore_progress", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                JsonObject in = read(ex);
                JsonObject save = in.has("uniq_code") && !in.get("uniq_code").isJsonNull()
                        ? saves.get(in.get("uniq_code").getAsString()) : null;
                JsonObject out = new JsonObject();
                out.addProperty("status", save != null);
                if (save == null) {
                    out.addProperty("message", "unknown code");
                } else {
                    out.add("package_name", save.get("package_name"));
                    out.add("save_data", save.get("save_data"));
                }
                answer(ex, out);
            }
        });
        http.createContext("/write_to_us", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                JsonObject in = read(ex);
                synchronized (messages) {
                    messages.add(in);
                }
                JsonObject out = new JsonObject();
                out.addProperty("status", true);
                answer(ex, out);
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject read(HttpExchange ex) throws IOException {
        JsonObject in = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        return in == null ? new JsonObject() : in;
    }

    private void answer(HttpExchange ex, JsonObject out) throws IOException {
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** Runs the stand-in on its own: java ... com.garbevan.guesswordfr.server.GameServer PORT */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18153;
        new GameServer(port).start();
        System.out.println("Game server stand-in on http://127.0.0.1:" + port + "/");
    }
}
