// Stand-in for org.raltanix.rss.RSSFeed (an android-rss style reader under a renamed package, served by no
// Maven registry): the items of one loaded RSS channel.
package org.raltanix.rss;

import java.util.ArrayList;
import java.util.List;

public class RSSFeed {

    private final List<RSSItem> mItems = new ArrayList<RSSItem>();

    void addItem(RSSItem item) {
        mItems.add(item);
    }

    /** The channel's items, in feed order. */
    public List<RSSItem> getItems() {
        return mItems;
    }
}
