/*
 * Stands in for the app's HTTP/JSON backend, which can't be had here: a small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 on a free port, answering the "/api-*" URLs of
 * AppConstants and Constant from the data set in SeedData and the state the calls build (Store).
 * Tests and the start command call start(), which also points the app's hosts (system properties
 * api.domain and api.img.domain) at it, before the app's classes load.
 */
package com.jalsaza.universitystrategy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One API: computes the reply (a Map/List tree for JSON, a byte[] PNG, or a Page) from the request. */
    public interface Api {
        Object handle(Req req) throws Exception;
    }

    /** An HTML page (the app's web views open these). */
    static final class Page {
        final String html;

        Page(String title, String body) {
            this.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    static Store store;
    private static final Map<String, Api> ROUTES = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private BackendServer() {
    }

    /**
     * Starts the server (once; a second call returns the running one) with fresh state, sets the
     * system properties api.domain and api.img.domain to it and returns its base URL,
     * e.g. "http://127.0.0.1:40123".
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            store = new Store();
            ROUTES.clear();
            AccountApi.register(ROUTES);
            HomeApi.register(ROUTES);
            SchoolApi.register(ROUTES);
            CommunityApi.register(ROUTES);
            ContentApi.register(ROUTES);
            ToolApi.register(ROUTES);
            MajorApi.register(ROUTES);
            UserApi.register(ROUTES);
            MediaApi.register(ROUTES);
            TeacherApi.register(ROUTES);
            VolunteerApi.register(ROUTES);
            SocialApi.register(ROUTES);
            StudyApi.register(ROUTES);
            WordsApi.register(ROUTES);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            });
            server.createContext("/media/", new MediaFiles());
            executor = Executors.newCachedThreadPool();
            server.setExecutor(executor);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("api.domain", baseUrl);
            System.setProperty("api.img.domain", baseUrl);
        }
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
            baseUrl = null;
        }
    }

    /** The code last sent to a mobile number: there is no SMS here, so tests read it back. */
    public static String authCode(String mobile) {
        synchronized (store) {
            return store.authCodes.get(mobile);
        }
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** Host that image URLs in replies name: api.img.domain when set, else this server. */
    static String imgHost() {
        return System.getProperty("api.img.domain", baseUrl);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req req = Req.parse(exchange);
            String name = req.apiName();
            Api api = ROUTES.get(name);
            if (api == null && Images.isImagePath(req.path)) {
                api = Images.API;
            }
            Object reply;
            if (api == null) {
                code = 404;
                System.err.println("BackendServer: no API for " + req.path);
                reply = fail("接口不存在: " + req.path);
            } else {
                try {
                    synchronized (store) {
                        reply = api.handle(req);
                    }
                } catch (Req.Fail f) {
                    reply = fail(f.getMessage());
                }
            }
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "image/png";
            } else if (reply instanceof Page) {
                body = ((Page) reply).html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = GSON.toJson(fail("服务器错误")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The reply of a call that worked: state "1", errcode "0", and res when not null. */
    static Map<String, Object> ok(Object res) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", "1");
        m.put("errcode", "0");
        m.put("errmsg", "");
        if (res != null) {
            m.put("res", res);
        }
        return m;
    }

    /** The reply of a call that failed: state "0" with the message the callers show. */
    static Map<String, Object> fail(String errmsg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", "0");
        m.put("errcode", "1");
        m.put("errmsg", errmsg);
        return m;
    }
}
