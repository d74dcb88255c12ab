/*
 * Sends a GET through HttpUtils to the domain endpoint and waits for the listener by polling. It
 * parses the reply into DomainModel, then checks that setDomain rewrites BASE_URL and the URLs
 * derived from it.
 */
package com.jalsaza.universitystrategy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.model.interfaceModel.DomainModel;
import com.jalsaza.universitystrategy.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A request through HttpUtils reaches the backend and its reply is parsed; the domain it names is applied. */
@RunWith(ServerRunner.class)
public class HttpUtilsTest {

    @Test
    public void requestsDomainAndAppliesIt() throws Exception {
        String base = AppConstants.BASE_URL;
        // A one-element array, because the anonymous listener can only write through a captured
        // final reference.
        final String[] reply = new String[1];
        HttpUtils.getInstance().get(base + "/api-domain?", new ResponseListener() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        });
        // Waits at most 200 × 25 ms = 5 s. Idling the main looper runs anything HttpUtils posted
        // there, so a listener call made on that thread can arrive.
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        DomainModel model = HttpUtils.fromJson(reply[0], DomainModel.class);
        assertNotNull(model);
        assertEquals(base, model.res.base);

        // A different domain is set first so that the second call has to rewrite the constants;
        // without it, the checks would pass even if setDomain changed nothing.
        AppConstants.setDomain("http://127.0.0.2:1");
        AppConstants.setDomain(model.res.base);
        assertEquals(base, AppConstants.BASE_URL);
        assertTrue(AppConstants.LOGIN_URL.startsWith(base + "/api-userlogin"));
        // formatUrl fills the template with "7" and then "11", in that order.
        assertEquals(base + "/api-school_score_list?uni_id=7&prov_id=11",
                HttpUtils.formatUrl(AppConstants.SCHOOL_SCORE_INFO_URL, "7", "11"));
    }
}
