// Stand-in for org.raltanix.rss.RSSReader (an android-rss style reader under a renamed package, served by no
// Maven registry): loads an RSS 2.0 feed over HTTP and parses its items with SAX. Besides title, link and
// pubDate it keeps, per item, the text of the child elements named in the custom tag list.
package org.raltanix.rss;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSReader {

    private static final int TIMEOUT_MS = 15000;

    /** RFC 822 date forms seen in feeds: with or without the day name and the seconds. */
    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm zzz" };

    private final List<String> mCustomTags;

    /** @param customTags names of item child elements to keep (readable through RSSItem.getCustomTag); may be null */
    public RSSReader(List<String> customTags) {
        mCustomTags = customTags != null ? new ArrayList<String>(customTags) : new ArrayList<String>();
    }

    /** Fetches and parses the feed at the URL. */
    public RSSFeed load(String uri) throws RSSReaderException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setInstanceFollowRedirects(true);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new RSSReaderException("HTTP " + status + " for " + uri);
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RSSReaderException("Cannot load " + uri, e);
        } catch (ClassCastException e) {
            throw new RSSReaderException("Not an http(s) URL: " + uri, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private RSSFeed parse(InputStream in) throws RSSReaderException, IOException {
        FeedHandler handler = new FeedHandler();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.newSAXParser().parse(in, handler);
        } catch (SAXException e) {
            throw new RSSReaderException("Malformed feed", e);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new RSSReaderException("No XML parser", e);
        }
        if (!handler.mSawChannel) {
            throw new RSSReaderException("No RSS channel in the document");
        }
        return handler.mFeed;
    }

    static Date parseDate(String text) {
        for (String format : DATE_FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** Element name without a namespace prefix ("media:thumbnail" gives "thumbnail"). */
    private static String name(String localName, String qName) {
        String n = localName != null && localName.length() > 0 ? localName : qName;
        int colon = n.indexOf(':');
        return colon >= 0 ? n.substring(colon + 1) : n;
    }

    private class FeedHandler extends DefaultHandler {
        final RSSFeed mFeed = new RSSFeed();
        boolean mSawChannel;
        private RSSItem mItem;
        /** Depth below the current <item>: only its direct children are fields. */
        private int mDepth;
        private final StringBuilder mText = new StringBuilder();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            String n = name(localName, qName);
            if (mItem == null) {
                if ("channel".equals(n)) {
                    mSawChannel = true;
                } else if ("item".equals(n)) {
                    mItem = new RSSItem();
                    mDepth = 0;
                }
                return;
            }
            mDepth++;
            mText.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            if (mItem != null) {
                mText.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            if (mItem == null) {
                return;
            }
            String n = name(localName, qName);
            if (mDepth == 0) {
                // </item>
                mFeed.addItem(mItem);
                mItem = null;
                return;
            }
            if (mDepth == 1) {
                String text = mText.toString().trim();
                if ("title".equals(n)) {
                    mItem.mTitle = text;
                } else if ("link".equals(n)) {
                    mItem.mLink = Uri.parse(text);
                } else if ("pubDate".equals(n)) {
                    mItem.mPubDate = parseDate(text);
                }
                String full = qName != null && qName.length() > 0 ? qName : n;
                if (mCustomTags.contains(full)) {
                    mItem.mCustomTags.put(full, text);
                } else if (mCustomTags.contains(n)) {
                    mItem.mCustomTags.put(n, text);
                }
            }
            mDepth--;
            mText.setLength(0);
        }
    }
}
