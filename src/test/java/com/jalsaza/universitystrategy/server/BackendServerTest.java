/*
 * Starts BackendServer once for the class and drives it over real HTTP. Each call is a
 * form-encoded POST, and its JSON reply is parsed. The first test chains calls so that each one
 * relies on what the previous one left in the server's store: code, register, login, profile
 * update, then profile read. The second test places an order and checks that nothing counts as
 * bought. Tokens come from Req.token, and the auth code is read straight from the store, with no
 * call to fetch it.
 */
package com.jalsaza.universitystrategy.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The replacement backend keeps what one call sends for the next: register, then log in. */
public class BackendServerTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = BackendServer.start();
    }

    @Test
    public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
        String mobile = "13912345678";
        JsonObject code = post("/api-authcode", "username=" + mobile + "&type=205");
        assertEquals("1", code.get("state").getAsString());
        // No SMS here: the test reads the code the server sent, and types it as the user would.
        String typed = BackendServer.store.authCodes.get(mobile);
        // Registration sends Req.md5 of the code rather than the code itself.
        JsonObject reg = post("/api-user_register", "username=" + mobile + "&password=secret1&type=205&authcode="
                + Req.md5(typed));
        String userId = reg.getAsJsonObject("res").get("user_id").getAsString();

        JsonObject login = post("/api-userlogin", "username=" + mobile + "&password=secret1");
        assertEquals("1", login.get("state").getAsString());
        assertEquals(userId, login.getAsJsonObject("res").get("user_id").getAsString());

        // The nickname is URL-encoded because it goes into a form body. The profile read below
        // expects province 33 to come back named 浙江.
        post("/api-user_fullinfo", "uid=" + userId + "&gkptoken=" + Req.token(userId) + "&nickname="
                + URLEncoder.encode("小明", "UTF-8") + "&prov_id=33");
        JsonObject mine = post("/api-user_myinfo", "uid=" + userId + "&gkptoken=" + Req.token(userId));
        // Takes the first element of the "center" array as this user's record.
        JsonObject me = mine.getAsJsonObject("res").getAsJsonArray("center").get(0).getAsJsonObject();
        assertEquals("小明", me.get("nickname").getAsString());
        assertEquals("浙江", me.get("prov_name").getAsString());

        // Logging in to the same account with a wrong password must give state "0" with a
        // non-empty errmsg.
        JsonObject wrong = post("/api-userlogin", "username=" + mobile + "&password=nope");
        assertEquals("0", wrong.get("state").getAsString());
        assertNotEquals("", wrong.get("errmsg").getAsString());
    }

    @Test
    public void anOrderStaysUnpaidAndNothingIsBought() throws Exception {
        // A fixed user id with a token from Req.token; no login call is made for it.
        String me = "uid=1003&gkptoken=" + Req.token("1003");
        JsonObject order = post("/api-pay_order", me + "&lessonid=2");
        assertEquals("1", order.get("state").getAsString());
        assertEquals(9900, order.getAsJsonObject("res").get("mhtOrderAmt").getAsInt());
        // After an order, buying is refused, the bought list is empty and is_buy is 0, so creating
        // an order never marks the lesson as bought.
        assertEquals("0", post("/api-video_buy", me + "&vid=2").get("state").getAsString());
        assertEquals(0, post("/api-lesson_bought", me + "&break_count=0").getAsJsonArray("res").size());
        assertEquals(0, post("/api-lesson_detail", me + "&sku_id=2").getAsJsonObject("res").get("is_buy").getAsInt());
    }

    /**
     * setDoOutput(true) makes HttpURLConnection send a POST. The output stream is closed before
     * the reply is read. getInputStream throws on an HTTP error status, so a failed call fails the
     * test instead of returning JSON. getAsJsonObject throws if the reply is not a JSON object.
     */
    private static JsonObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        return new JsonParser().parse(new String(body.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
