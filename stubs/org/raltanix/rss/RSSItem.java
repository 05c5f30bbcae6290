// Stand-in for org.raltanix.rss.RSSItem (an android-rss style reader under a renamed package, served by no
// Maven registry): one <item> of a feed, with the custom tags the reader was asked for.
package org.raltanix.rss;

import android.net.Uri;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RSSItem {

    String mTitle;
    Uri mLink;
    Date mPubDate;
    final Map<String, String> mCustomTags = new HashMap<String, String>();

    public String getTitle() {
        return mTitle;
    }

    /** The item's <link>, or null when it has none. */
    public Uri getLink() {
        return mLink;
    }

    /** The item's <pubDate>, or null when it has none or it is not an RFC 822 date. */
    public Date getPubDate() {
        return mPubDate;
    }

    /**
     * The text of the item's child element of that name, for the names given to the RSSReader; null when
     * the item has no such element.
     */
    public String getCustomTag(String name) {
        return mCustomTags.get(name);
    }
}
