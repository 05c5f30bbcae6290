package org.raltanix.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RSSReaderTest {

    private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
            + "<title>Gallery</title><link>http://example.org/</link>"
            + "<item><title>First &amp; best</title><link>http://example.org/p/1</link>"
            + "<pubDate>Tue, 02 Oct 2012 14:30:00 +0000</pubDate>"
            + "<description><![CDATA[<b>Stage</b> view]]></description>"
            + "<id>17</id><thumbnail_url>http://example.org/t/17.jpg</thumbnail_url><rating>4</rating></item>"
            + "<item><title>Second</title><pubDate>not a date</pubDate><id>18</id></item>"
            + "</channel></rss>";

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/feed", 200, FEED);
        serve("/broken", 200, FEED.substring(0, FEED.length() / 2));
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
                byte[] bytes = body.getBytes("UTF-8");
                ex.sendResponseHeaders(status, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
    }

    @Test
    public void itemsCarryTitleLinkDateAndTheCustomTagsAskedFor() throws Exception {
        List<String> tags = Arrays.asList("id", "description", "thumbnail_url");
        List<RSSItem> items = new RSSReader(tags).load(base + "/feed").getItems();

        assertEquals(2, items.size());
        RSSItem first = items.get(0);
        assertEquals("First & best", first.getTitle());
        assertEquals("http://example.org/p/1", first.getLink().toString());
        assertEquals(1349188200000L, first.getPubDate().getTime());
        assertEquals("17", first.getCustomTag("id"));
        assertEquals("<b>Stage</b> view", first.getCustomTag("description"));
        assertEquals("http://example.org/t/17.jpg", first.getCustomTag("thumbnail_url"));
        assertNull("not asked for", first.getCustomTag("rating"));

        RSSItem second = items.get(1);
        assertEquals("18", second.getCustomTag("id"));
        assertNull(second.getLink());
        assertNull(second.getPubDate());
        assertNull(second.getCustomTag("thumbnail_url"));
    }

    @Test
    public void aBrokenOrMissingFeedIsAnRSSReaderException() {
        for (String path : new String[] { "/broken", "/gone" }) {
            try {
                new RSSReader(null).load(base + path);
                fail(path + " should not load");
            } catch (RSSReaderException expected) {
                // the reader's caller reports a failed load
            }
        }
    }
}
