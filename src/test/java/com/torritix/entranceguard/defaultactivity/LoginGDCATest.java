package com.torritix.entranceguard.defaultactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torritix.host.server.ServerStandIn;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okio.OkHttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login's two requests through LoginGDCA against the server stand-in; the test's key pair stands in for the card. */
@RunWith(RobolectricTestRunner.class)
public class LoginGDCATest {
    private static final String CARD = "8600000000000001";
    private final BlockingQueue<String> applied = new ArrayBlockingQueue<>(1);
    private final BlockingQueue<String> ensured = new ArrayBlockingQueue<>(1);
    private final LoginGDCA login = new LoginGDCA(null) {
        public void applySuccess(String httpsContent) {
            applied.add(httpsContent);
        }

        public void ensureSuccess(String value) {
            ensured.add(value);
        }
    };
    private ServerStandIn server;
    private KeyPair card;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        card = generator.generateKeyPair();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The card's public key as the app passes it: hex of the 128-byte modulus, then the 4-byte exponent. */
    private String publicKeyHex() {
        RSAPublicKey key = (RSAPublicKey) card.getPublic();
        return String.format("%0256X%08X", key.getModulus(), key.getPublicExponent());
    }

    /** Runs GDCA.getRand for the card, signs the challenge as the card does, runs GDCA.verifySign. */
    private JSONObject login(String cardno, boolean signRight) throws Exception {
        login.login(publicKeyHex(), cardno, "1234567890123456");
        JSONObject rand = new JSONObject(applied.poll(10, TimeUnit.SECONDS)).getJSONObject("data");
        byte[] challenge = Base64.getDecoder().decode(rand.getString("random_string"));
        if (!signRight) {
            challenge[0] ^= 1;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, card.getPrivate());
        login.doEnsureLogin(rand.getString("sessionid"), cardno, Base64.getEncoder().encodeToString(cipher.doFinal(challenge)));
        return new JSONObject(ensured.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void cardSignatureLogsIn() throws Exception {
        JSONObject answer = login(CARD, true);
        assertEquals("000", answer.getJSONObject("result").getString("result_code"));
        JSONObject staff = answer.getJSONObject("data");
        assertEquals(CARD, staff.getString("casimid"));
        assertEquals("张伟", staff.getString("staffname"));
        assertEquals("3", staff.getString("jobtitle"));
        assertFalse(staff.getString("randnum").isEmpty());
    }

    @Test
    public void badSignatureOrUnknownCardIsRefused() throws Exception {
        assertEquals("MMM", login(CARD, false).getJSONObject("result").getString("result_code"));
        assertEquals("005", login("8600000000000099", true).getJSONObject("result").getString("result_code"));
    }

    @Test
    public void serverThatDoesNotAnswerGivesMinusTwo() throws Exception {
        server.stop();
        assertEquals("-2", OkHttpUtil.okHttpPost(server.url() + "/door/index.php/Interfaces",
                new HashMap<String, String>(), "UTF-8"));
        login.login(publicKeyHex(), CARD, "1234567890123456");
        assertEquals("", applied.poll(10, TimeUnit.SECONDS));
    }
}
