/*
 * Part of the stand-in for the app's backend (see BackendServer): one request, its parameters from
 * the query and the body (form or multipart), and the signed-in user it names (uid + gkptoken).
 */
package com.jalsaza.universitystrategy.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Req {

    /** Thrown by a handler: the reply becomes state "0" with this message. */
    static final class Fail extends Exception {
        Fail(String errmsg) {
            super(errmsg);
        }
    }

    final String method;
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();

    private Req(String method, String path) {
        this.method = method;
        this.path = path;
    }

    static Req parse(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        Req req = new Req(exchange.getRequestMethod(), decode(raw == null ? "/" : raw));
        readForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                readMultipart(body, contentType, req);
            } else {
                readForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        return req;
    }

    /** "/api-userlogin" gives "api-userlogin". */
    String apiName() {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** First non-empty of several names the callers use for the same value. */
    String str(String... names) {
        for (String n : names) {
            String v = str(n);
            if (!v.isEmpty()) return v;
        }
        return "";
    }

    int num(String name, int def) {
        String v = str(name);
        try {
            return v.isEmpty() ? def : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Paging: break_count is the number of items already shown, pagesize the page length. */
    int offset() {
        return Math.max(0, num("break_count", num("offset", 0)));
    }

    int pageSize(int def) {
        int n = num("pagesize", num("page_size", def));
        return n <= 0 ? def : Math.min(n, 100);
    }

    /** One page of a list, by break_count and pagesize (def items when no pagesize is sent). */
    <T> List<T> page(List<T> all, int def) {
        return Shapes.page(all, offset(), pageSize(def));
    }

    /** The signed-in user named by uid and gkptoken, or null when absent or not matching. */
    Store.User userOrNull() {
        String uid = str("uid", "user_id");
        if (uid.isEmpty() || !token(uid).equals(str("gkptoken", "token"))) return null;
        return BackendServer.store.users.get(uid);
    }

    Store.User user() throws Fail {
        Store.User u = userOrNull();
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    /** The sign-in token of a user id: md5(user id + salt), as the app computes it. */
    static String token(String uid) {
        return md5(uid + "YOUR_TOKEN_SALT");
    }

    static String md5(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void readMultipart(byte[] body, String contentType, Req req) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) return;
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
        for (String part : parts) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String data = part.substring(headEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(head, "filename") != null) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0 || (i > 0 && Character.isLetter(head.charAt(i - 1)))) {
            i = head.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            i += 2;
        }
        int start = i + key.length() + 2;
        int end = head.indexOf('"', start);
        return end < 0 ? null : head.substring(start, end);
    }
}
