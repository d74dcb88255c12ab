/*
 * Part of the stand-in for the app's backend (see BackendServer): the images the app loads
 * (school logos and photos, news pictures, avatars, anything on the image host) as small
 * placeholder PNGs drawn in code, one solid colour per path, sized by width/height when given;
 * a file sent (form upload) to a path is kept and served at that path from then on.
 */
package com.jalsaza.universitystrategy.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {

    static final BackendServer.Api API = new BackendServer.Api() {
        @Override
        public Object handle(Req req) throws IOException {
            if (!req.files.isEmpty()) {
                KEPT.put(req.path, req.files.values().iterator().next());
                return BackendServer.ok("上传成功");
            }
            if (KEPT.containsKey(req.path)) return KEPT.get(req.path);
            int w = clamp(req.num("width", 64));
            int h = clamp(req.num("height", w));
            String key = req.path + "?" + req.str("uni_id", "news_id", "id");
            return png(w, h, 0x404040 | (key.hashCode() & 0xbfbfbf));
        }
    };

    /** Uploaded pictures by path, e.g. "/img/mobile/face/post/2024/06/01/thumb/x.jpg". */
    static final Map<String, byte[]> KEPT = new HashMap<>();

    private Images() {
    }

    /** The API image paths and every picture path on the image host. */
    static boolean isImagePath(String path) {
        String p = path.toLowerCase();
        return p.startsWith("/api-slogo") || p.startsWith("/api-sch_img") || p.startsWith("/api-news_img")
                || p.startsWith("/img/") || p.startsWith("/rq/") || p.startsWith("/sch_img/")
                || p.startsWith("/college_header/") || p.startsWith("/static/")
                || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(v <= 0 ? 64 : v, 256));
    }

    /** A w x h PNG of one RGB colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
