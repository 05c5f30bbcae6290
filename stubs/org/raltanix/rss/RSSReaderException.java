// Stand-in for org.raltanix.rss.RSSReaderException (an android-rss style reader under a renamed package,
// served by no Maven registry): the feed could not be loaded or parsed.
package org.raltanix.rss;

public class RSSReaderException extends Exception {

    private static final long serialVersionUID = 1L;

    public RSSReaderException(String message) {
        super(message);
    }

    public RSSReaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
