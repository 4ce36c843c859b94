/*
 * Checks Reporter.request against a local one-path server: the plain form returns the server's
 * echo of the posted body, and the callback form reports the HTTP status of a failed request.
 */
package com.g.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torvizo.squaredance.AppTestBase;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ReporterTest extends AppTestBase {

    @Test
    public void requestSendsBothStringsWithTheAppKeyAndReportsFailures() throws Exception {
        HttpServer http = answer("/report", body -> "got " + body);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            // The echo shows the posted body is form-encoded, with the data under "data" followed
            // by the app key.
            assertEquals("got data=hello&appkey=squaredance-appkey", Reporter.request(base + "/report", "hello", app));

            int[] code = new int[1];
            CountDownLatch failed = new CountDownLatch(1);
            // /missing matches no context on the server, so it answers 404 and the callback
            // receives that code; the latch waits up to 10 s for it.
            Reporter.request(base + "/missing", "hello", app, (status, message) -> {
                code[0] = status;
                failed.countDown();
            });
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            assertEquals(404, code[0]);
        } finally {
            http.stop(0);
        }
    }
}
