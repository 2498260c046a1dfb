/*
 * Drives RestClient end to end against PortalServer, an HTTP server run inside the test JVM on
 * PortalServer.PORT. Each test builds a request with RestClientBuilder; outcome attaches success,
 * error and failure callbacks, posts the request and pumps the main looper until one callback
 * records a tagged string, which the test compares. A server started by a test is stopped in the
 * @After hook so the next test can bind the same port, and the no-server test depends on nothing
 * listening there.
 */
package com.calnolor.framework.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.framework.core.app.FrameWorkCore;
import com.calnolor.framework.core.net.callback.IError;
import com.calnolor.framework.core.net.callback.IFailure;
import com.calnolor.framework.core.net.callback.ISuccess;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import portal.stub.PortalServer;

/** RestClient against the in-process stand-in server on the port api_host names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestClientTest {
    /**
     * Set only by tests that start a server and null otherwise, which stopServer checks.
     */
    private PortalServer server;

    @Before
    public void initCore() {
        FrameWorkCore.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the request and idles the main looper until one callback has reported. */
    private static String outcome(RestClientBuilder builder) throws InterruptedException {
        // The first callback to fire sets the value; the prefixes "success:", "error:code:msg" and
        // "failure" let one string carry which callback ran and what it got.
        final AtomicReference<String> result = new AtomicReference<>();
        builder.success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                result.set("success:" + response);
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                result.set("error:" + code + ":" + msg);
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                result.set("failure");
            }
        }).build().post();
        // Polls every 10 ms for up to 15 s, idling the main looper so callbacks posted there run;
        // a request that never reports fails at assertNotNull instead of hanging.
        long deadline = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback within 15 s", result.get());
        return result.get();
    }

    @Test
    public void success_postsFormParams_toPathWithoutLeadingSlash() throws Exception {
        server = PortalServer.start(PortalServer.PORT);
        // A path without a leading slash and a parameter with a null value must still form a
        // request the server answers.
        String r = outcome(RestClient.builder().url("portal/resources/v1/startUp.jsp")
                .params("nodeId", "417").params("absent", null));
        assertTrue(r, r.startsWith("success:"));
        JSONObject o = JSON.parseObject(r.substring("success:".length()));
        // The success prefix is stripped and the rest parsed as JSON before checking resultCode
        // and the data-URI image field.
        assertEquals("0000", o.getString("resultCode"));
        assertTrue(o.getString("imageURL").startsWith("data:image/"));
    }

    @Test
    public void httpError_givesStatusAndMessage() throws Exception {
        server = PortalServer.start(PortalServer.PORT);
        // A non-success HTTP status reaches onError with the status code and the server's message,
        // not onFailure.
        assertEquals("error:404:no such path: /portal/nothing",
                outcome(RestClient.builder().url("/portal/nothing")));
    }

    @Test
    public void noServer_isFailure() throws Exception {
        // With no server listening the connection fails, which lands in onFailure.
        assertEquals("failure", outcome(RestClient.builder().url("/portal/resources/v1/appVersion.jsp")));
    }

    /** The server knows the signed-in user only by the session cookie, so it must come back. */
    @Test
    public void sessionCookie_isSentBack() throws Exception {
        server = PortalServer.start(PortalServer.PORT);
        // The route echoes the session the server assigned; the two answers match only if the
        // cookie from the first reply is sent with the second request, so cookies must survive
        // between separate RestClient instances.
        server.route("/test/session", req -> req.session);
        String first = outcome(RestClient.builder().url("/test/session"));
        assertEquals(first, outcome(RestClient.builder().url("/test/session")));
    }
}
