/*
 * Tests that RSSReader.load throws RSSReaderException for a feed it cannot use, served by a local
 * HTTP server on a free loopback port. Both paths are registered before the server starts. /broken
 * answers 200 with XML cut off inside an open title element, and /gone answers 404. The server is
 * created for each test and stopped in stopServer.
 */
package org.raltanix.rss;

import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSSReaderTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/broken", 200, "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>First");
        serve("/gone", 404, "not here");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, final int status, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The length is that of the UTF-8 bytes, not of the string, so the declared length
                // matches what is written.
                byte[] bytes = body.getBytes("UTF-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    /** No job test loads a broken or missing feed (RssUtil then reports onRssFeedLoadFailed). */
    @Test
    public void aBrokenOrMissingFeedIsAnRSSReaderException() {
        for (String path : new String[] { "/broken", "/gone" }) {
            try {
                // The constructor gets null here; each path only has to make load throw.
                new RSSReader(null).load(base + path);
                // Reached only if load returned normally.
                fail(path + " should not load");
            } catch (RSSReaderException expected) {
                // the reader's caller reports a failed load
            }
        }
    }
}
