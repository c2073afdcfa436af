/*
 * Robolectric tests that send HttpRequester's requests to a local IdentityServer and check the
 * errorcode in each JSON answer, and that check AuthStore's config and fail-count bookkeeping.
 * start() gives the server one card and points AuthStore's config at its URL with the signature
 * the server expects. trustedLoopback() installs the loopback key store as the process-wide HTTPS
 * default, so later connections trust the server. Every test calls start() first, because the
 * @After stop uses the field it sets.
 */
package com.tencent.authsdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.SdkConfig;
import com.tencent.authsdk.state.AuthStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import identity.IdentityServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {

    static final String VERIFY = "name=%E5%BC%A0%E4%B8%89&idcard=440304199003074510";
    private IdentityServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's self-signed loopback certificate (made by the build), trusted by this run. */
    static SSLContext trustedLoopback() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // One PKCS12 store supplies both the key material and the trust anchors, so each side of
        // the connection accepts the other.
        keyStore.load(HttpRequesterTest.class.getResourceAsStream("/loopback.p12"), "loopback".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "loopback".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // Every later HttpsURLConnection in the process uses this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return context;
    }

    private IdentityServer start(SSLContext ssl) throws Exception {
        server = new IdentityServer(ssl);
        server.addCard(new IdentityServer.Card("440304199003074510", "张三", "", "", ""));
        server.setSignature("sig-1");
        AuthConfig config = new AuthConfig();
        config.serverUrl = server.getUrl();
        config.signature = "sig-1";
        AuthStore.setConfig(config);
        return server;
    }

    private static int errorcode(JSONObject body) throws Exception {
        return body.getInt("errorcode");
    }

    @Test
    public void sendPostOverHttpAndHttps() throws Exception {
        // The first pass uses no SSLContext and the second the loopback one. Each pass's start()
        // restores the signature and replaces the server that the previous pass changed and
        // stopped.
        for (SSLContext ssl : new SSLContext[]{null, trustedLoopback()}) {
            start(ssl);
            HttpRequester requester = new HttpRequester();
            assertEquals(0, errorcode(requester.sendPost(VERIFY, "verify", "test")));
            // No card on the server matches this pair.
            assertEquals(1002, errorcode(requester.sendPost("name=x&idcard=1", "verify", "test")));
            assertTrue(requester.sendPost("", "appauth", "test").has("token"));
            // Only the client's signature changes here, so the next appauth answer is 1003.
            assertTrue(AuthStore.setConfigField("signature", "sig-2"));
            assertEquals(1003, errorcode(requester.sendPost("", "appauth", "test")));
            assertEquals(-850, errorcode(requester.sendPost("", "index", "test")));
            assertEquals(500, errorcode(requester.sendPost("side=0", "ocr", "test")));
            server.stop();
            // With the server stopped, sendPost returns a body carrying -824 instead of throwing.
            assertEquals(-824, errorcode(requester.sendPost(VERIFY, "verify", "test")));
        }
    }

    @Test
    public void sendGetTakesOnlyHttps() throws Exception {
        start(trustedLoopback());
        HttpRequester requester = new HttpRequester();
        assertEquals(0, errorcode(requester.sendGet(VERIFY, server.getUrl() + "verify.php")));
        // The same URL with an http scheme is refused with -827, reported under retcode rather
        // than errorcode.
        assertEquals(-827, requester.sendGet(VERIFY, server.getUrl().replace("https", "http") + "verify.php").getInt("retcode"));
    }

    @Test
    public void authStoreKeepsConfigAndFailCount() throws Exception {
        start(null);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AuthStore.setConfigField("serverUrl", "http://localhost:1/"));
        assertEquals("http://localhost:1/", AuthStore.getConfig().serverUrl);
        // The call returns false both for a name the test never sets on AuthConfig and for a
        // String field given an int.
        assertFalse(AuthStore.setConfigField("port", "1"));
        assertFalse(AuthStore.setConfigField("name", 1));

        // With no SdkConfig, counting is on: two increments store 2 under failCount in the Authsdk
        // preferences.
        AuthStore.setSdkConfig(null);
        AuthStore.incrementFailCount(app);
        AuthStore.incrementFailCount(app);
        assertEquals(2, app.getSharedPreferences("Authsdk", Context.MODE_PRIVATE).getInt("failCount", 0));
        assertSame(AuthStore.getSdkConfig(), AuthStore.getSdkConfig());
        AuthStore.resetFailCount(app);
        // With recordFailCount(false), the increment leaves the count at the 0 that resetFailCount
        // set.
        AuthStore.setSdkConfig(new SdkConfig.Builder().recordFailCount(false).build());
        AuthStore.incrementFailCount(app);
        assertEquals(0, AuthStore.getFailCount(app));
    }
}
