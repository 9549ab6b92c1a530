package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;

import com.torritix.host.server.ServerStandIn;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.OkHttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LoginGDCA's error path when the server does not answer, which no job test reaches. */
@RunWith(RobolectricTestRunner.class)
public class LoginGDCATest {
    @Test
    public void serverThatDoesNotAnswerGivesMinusTwo() throws Exception {
        BlockingQueue<String> applied = new ArrayBlockingQueue<>(1);
        LoginGDCA login = new LoginGDCA(null) {
            public void applySuccess(String httpsContent) {
                applied.add(httpsContent);
            }

            public void ensureSuccess(String value) {
            }
        };
        ServerStandIn server = ServerStandIn.start();
        server.stop();
        assertEquals("-2", OkHttpUtil.okHttpPost(server.url() + "/door/index.php/Interfaces",
                new HashMap<String, String>(), "UTF-8"));
        login.login("00010001", "8600000000000001", "1234567890123456");
        assertEquals("", applied.poll(10, TimeUnit.SECONDS));
    }
}
