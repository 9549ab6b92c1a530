package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torritix.host.server.ServerStandIn;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LoginGDCA's error path when the server does not answer, and an aborted request, which no job test reaches. */
@RunWith(RobolectricTestRunner.class)
public class LoginGDCATest {
    /**
     * The queue's capacity bounds how many deliveries can be recorded; add throws
     * IllegalStateException once it is full.
     */
    private static LoginGDCA applyingInto(BlockingQueue<String> applied) {
        return new LoginGDCA(null) {
            public void applySuccess(String httpsContent) {
                applied.add(httpsContent);
            }

            public void ensureSuccess(String value) {
            }
        };
    }

    @Test
    public void serverThatDoesNotAnswerGivesMinusTwo() throws Exception {
        BlockingQueue<String> applied = new ArrayBlockingQueue<>(1);
        LoginGDCA login = applyingInto(applied);
        ServerStandIn server = ServerStandIn.start();
        // Stopping the server right after starting it leaves a URL that nothing answers.
        server.stop();
        // okHttpPost reports the unreachable server as "-2".
        assertEquals("-2", OkHttpUtil.okHttpPost(server.url() + "/door/index.php/Interfaces",
                new HashMap<String, String>(), "UTF-8"));
        login.login("00010001", "8600000000000001", "1234567890123456");
        // For that failure the login still calls applySuccess, with the empty string; if nothing
        // arrives, poll returns null after ten seconds and the equality fails.
        assertEquals("", applied.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void anAbortedRequestIsNotDeliveredAndTheNextOneIs() throws Exception {
        BlockingQueue<String> applied = new ArrayBlockingQueue<>(2);
        LoginGDCA login = applyingInto(applied);
        ServerStandIn server = ServerStandIn.start();
        try {
            login.login("00010001", "8600000000000001", "1234567890123456");
            login.abortLogin();
            // Null after two seconds shows that the aborted request delivered nothing.
            assertNull(applied.poll(2, TimeUnit.SECONDS));
            login.login("00010001", "8600000000000001", "1234567890123456");
            assertNotNull(applied.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }
}
