// Stand-in for the legacy Facebook Android SDK (com.facebook.android, not served by Maven Central and not
// rebuilt here): an error answer of Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
