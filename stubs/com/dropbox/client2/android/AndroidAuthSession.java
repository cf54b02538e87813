// Stand-in for the Dropbox Android session class (missing from the served client jar): a sign-in that links at once,
// and a client that reaches the Dropbox replacement on this machine (stubs/server/BookstoreServer.java, routes /1/).
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.util.Properties;
import java.util.UUID;

/**
 * Dropbox session built from an app key pair and, once linked, a stored access token pair. The server is the
 * setting {@code server} of {@code dropbox.properties} beside this class (or the system property
 * {@code dropbox.server}): the client's {@code https://HOST:443/1/...} requests are sent there over plain http.
 */
@SuppressWarnings("deprecation")
public class AndroidAuthSession extends AbstractSession {

    private static final URI SERVER = URI.create(System.getProperty("dropbox.server", setting("server")));
    private HttpClient client;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /** No sign-in page here: the user is signed in at once and the session linked with a token pair made for it. */
    public void startAuthentication(Context context) {
        setAccessTokenPair(new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString()));
    }

    /**
     * Returns true for any linked session, including one built with a stored token pair, while the
     * Dropbox SDK checks the result of its sign-in activity.
     */
    public boolean authenticationSuccessful() {
        return isLinked();
    }

    /** The signed-in user's id (here the token's key); refuses when no sign-in happened. */
    public String finishAuthentication() throws IllegalStateException {
        if (!isLinked()) {
            throw new IllegalStateException("Dropbox sign-in not finished");
        }
        return getAccessTokenPair().key;
    }

    @Override
    public String getAPIServer() {
        // Gives the configured server's host where the Dropbox SDK names its own API host.
        return SERVER.getHost();
    }

    @Override
    public String getContentServer() {
        return SERVER.getHost();
    }

    @Override
    public synchronized HttpClient getHttpClient() {
        if (client == null) {
            DefaultHttpClient http = new DefaultHttpClient(new PoolingClientConnectionManager());
            HttpRoute route = new HttpRoute(new HttpHost(SERVER.getHost(), SERVER.getPort(), SERVER.getScheme()));
            http.setRoutePlanner((target, request, context) -> route);
            client = http;
        }
        return client;
    }

    private static String setting(String name) {
        Properties p = new Properties();
        try (InputStream in = AndroidAuthSession.class.getResourceAsStream("dropbox.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p.getProperty(name);
    }
}
