// Stand-in for the legacy Facebook Android SDK (com.facebook.android, not served by Maven Central and not
// rebuilt here): a Facebook dialog could not be shown (e.g. no network).
package com.facebook.android;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
