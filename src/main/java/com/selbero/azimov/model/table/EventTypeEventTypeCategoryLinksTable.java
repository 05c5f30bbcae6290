/*
 * Names the event_type_event_type_category_links table and its four columns, each with a qualified
 * form such as "event_type_event_type_category_links.event_type" for use in joins.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

public class EventTypeEventTypeCategoryLinksTable {

    public static final String TABLE_NAME = "event_type_event_type_category_links";

    private EventTypeEventTypeCategoryLinksTable(){}

    public static final class EventTypeEventTypeCategoryLinksColumns implements BaseColumns {

        public static final String SERIAL = "serial";
        /**
         * "event_type" is also the event_type table's name and a deprecated event column, so joins
         * should use T_EVENT_TYPE.
         */
        public static final String EVENT_TYPE = "event_type";
        public static final String EVENT_TYPE_CATEGORY = "event_type_category";
        public static final String GROUP_NAME = "group_name";

        public static final String T_SERIAL = TABLE_NAME + "." + SERIAL;
        public static final String T_EVENT_TYPE = TABLE_NAME + "." + EVENT_TYPE;
        public static final String T_EVENT_TYPE_CATEGORY = TABLE_NAME + "." + EVENT_TYPE_CATEGORY;
        public static final String T_GROUP_NAME = TABLE_NAME + "." + GROUP_NAME;

        private EventTypeEventTypeCategoryLinksColumns() {}

    }
}
