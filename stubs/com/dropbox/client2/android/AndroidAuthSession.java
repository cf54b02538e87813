// Stand-in for the Dropbox Android session class (missing from the served client jar): cannot sign in anywhere.
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/** Dropbox session built from an app key pair and, once linked, a stored access token pair. */
public class AndroidAuthSession extends AbstractSession {

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
        super(appKeyPair, type);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
        super(appKeyPair, type, accessTokenPair);
    }

    /** No sign-in service here: nothing is opened. */
    public void startAuthentication(Context context) {
    }

    /** False: no sign-in can have happened. */
    public boolean authenticationSuccessful() {
        return false;
    }

    /** Never reached after a failed sign-in; refuses like a cancelled one. */
    public String finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("No Dropbox sign-in here");
    }
}
