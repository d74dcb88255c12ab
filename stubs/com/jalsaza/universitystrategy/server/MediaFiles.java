/*
 * Part of the stand-in for the app's backend (see BackendServer): the media files that replies
 * name and the app downloads or plays, "/media/<kind>/<id>.<ext>" (lesson parts and lessons, FM
 * programmes, teachers' videos, class rooms' live and recorded streams, word voices). Each is
 * made from its row in SeedData, a few KB of its title, 404 for an id the data has not; a
 * "Range: bytes=a-b" request gets that part (206), as downloads that resume ask.
 */
package com.jalsaza.universitystrategy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MediaFiles implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/media/(\\w+)/(\\w+)\\.(\\w+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (m.matches()) {
            body = file(m.group(1), m.group(2));
        }
        int code = 200;
        if (body == null) {
            code = 404;
            body = new byte[0];
        } else {
            exchange.getResponseHeaders().set("Content-Type", type(m.group(3)));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher r = range == null ? null : RANGE.matcher(range);
            if (r != null && r.matches() && Integer.parseInt(r.group(1)) < body.length) {
                int from = Integer.parseInt(r.group(1));
                int to = r.group(2).isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r.group(2)), body.length - 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                body = Arrays.copyOfRange(body, from, to + 1);
                code = 206;
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The file of the row with that id (column 0) in the kind's table: its title line 256 times; null when there is none. */
    private static byte[] file(String kind, String id) {
        String title = null;
        switch (kind) {
            case "lesson":
                title = title(SeedData.LESSON_PARTS, id, 2);
                if (title == null) title = title(SeedData.LESSONS, id, 3);
                break;
            case "fm":
                title = title(SeedData.FMS, id, 2);
                break;
            case "video":
                title = title(SeedData.VIDEOS, id, 2);
                break;
            case "live":
            case "record":
                title = title(SeedData.ROOMS, id, 2);
                break;
            case "word":
                title = title(SeedData.VOCABULARY, id, 1);
                break;
        }
        if (title == null) return null;
        byte[] line = (kind + " " + id + " " + title + "\n").getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 256; i++) out.write(line, 0, line.length);
        return out.toByteArray();
    }

    private static String title(String[] table, String id, int column) {
        for (String[] row : SeedData.rows(table)) if (row[0].equals(id)) return row[column];
        return null;
    }

    private static String type(String ext) {
        switch (ext) {
            case "mp3":
                return "audio/mpeg";
            case "m3u8":
                return "application/vnd.apple.mpegurl";
            default:
                return "video/mp4";
        }
    }
}
