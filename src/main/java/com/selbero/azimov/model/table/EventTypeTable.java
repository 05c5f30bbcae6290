/*
 * Names the event_type table and its columns for SQL built elsewhere. EventTypeColumns lists the
 * table-qualified forms first and the bare names after. Unlike most tables in this package, each
 * qualified form is spelled with its own literal rather than built from the bare constant, so
 * renaming a column means editing both its T_ and bare entries. T_EVENT_COUNT is the one value
 * wrapped in single quotes.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * Static-only holder; its private constructor keeps it from being instantiated.
 */
public class EventTypeTable {

    
    public final static String TABLE_NAME = "event_type";

    private EventTypeTable(){}
    
    /**
     * BaseColumns adds _ID ("_id") and _COUNT ("_count") to the names below.
     */
    public static final class EventTypeColumns implements BaseColumns {
        
        // quoted so the dotted name can be used as a column alias
        public static final String T_EVENT_COUNT = "'" + TABLE_NAME+ "." + "event_count" + "'";
        /**
         * T_SERIAL evaluates to event_type.serial without quotes, so unlike T_EVENT_COUNT it
         * refers to an actual column. In an expression position SQLite would read the quoted
         * 'event_type.event_count' as a string literal, not as a column.
         */
        public static final String T_SERIAL = TABLE_NAME+ "." + "serial";
        public static final String T_ORIGINAL_SERIAL = TABLE_NAME+ "." + "original_serial";
        public static final String T_NAME_INDEX = TABLE_NAME+ "." + "name_index";
        public static final String T_NAME = TABLE_NAME+ "." + "name";
        /**
         * conf_ref is also a venue column and top_filter_ref an event and venue column, so joins
         * with those tables need T_CONF_REF and T_TOP_FILTER_REF.
         */
        public static final String T_CONF_REF = TABLE_NAME+ "." + "conf_ref";
        public static final String T_EMAIL = TABLE_NAME+ "." + "email";
        public static final String T_ADDRESS = TABLE_NAME+ "." + "address";
        public static final String T_FACEBOOK_LINK = TABLE_NAME+ "." + "facebook_link";
        public static final String T_MUSIC_LINK = TABLE_NAME+ "." + "music_link";
        public static final String T_TWITTER_LINK = TABLE_NAME+ "." + "twitter_link";
        public static final String T_WEBSITE_LINK = TABLE_NAME+ "." + "website_link";
        public static final String T_PHONE = TABLE_NAME+ "." + "phone";
        public static final String T_PICTURE_URL = TABLE_NAME+ "." + "picture_url";
        public static final String T_PICTURE_BIG_URL = TABLE_NAME+ "." + "picture_big_url";
        public static final String T_SORT_ORDER = TABLE_NAME+ "." + "sort_order";
        public static final String T_TBL_HEADER_TYPE = TABLE_NAME+ "." + "tbl_header_type";
        public static final String T_DESCRIPTION = TABLE_NAME+ "." + "description";
        public static final String T_SUBTITLE = TABLE_NAME+ "." + "subtitle";
        public static final String T_SEARCH = TABLE_NAME+ "." + "search";
        public static final String T_TMP = TABLE_NAME+ "." + "tmp";
        public static final String T_TOP_FILTER_REF = TABLE_NAME+ "." + "top_filter_ref";
        public static final String T_HASHTAG = TABLE_NAME+ "." + "hashtag";
        public static final String T_NAME_FIRST = TABLE_NAME+ "." + "name_first";
        public static final String T_NAME_LAST = TABLE_NAME+ "." + "name_last";
        public static final String T_DETAIL_HEADER_BACKGROUND_COLOR = TABLE_NAME+ "." + "detail_header_background_color";
        public static final String T_FILM_STATUS_BOARD_URL = TABLE_NAME+ "." + "film_status_board_url";
        /**
         * Gives event_type.youtube_link. The event table also has a youtube_link column, but no
         * qualified constant is declared for it.
         */
        public static final String T_YOUTUBE_LINK = TABLE_NAME + "." + "youtube_link";
        public static final String T_DISCOVER_SIZE = TABLE_NAME+ "." + "discover_size";
        public static final String T_DATA_SOURCE = TABLE_NAME+ "." + "data_source";


        /**
         * The bare names repeat the strings of the qualified forms above without the "event_type."
         * prefix. EVENT_COUNT is the only one whose qualified form differs by more than the
         * prefix, because T_EVENT_COUNT carries quotes.
         */
        public static final String EVENT_COUNT = "event_count";
        public static final String SERIAL = "serial";
        public static final String ORIGINAL_SERIAL = "original_serial";
        public static final String NAME_INDEX = "name_index";
        public static final String NAME = "name";
        public static final String CONF_REF = "conf_ref";
        public static final String EMAIL = "email";
        public static final String ADDRESS = "address";
        public static final String FACEBOOK_LINK = "facebook_link";
        public static final String MUSIC_LINK = "music_link";
        public static final String TWITTER_LINK = "twitter_link";
        public static final String WEBSITE_LINK = "website_link";
        public static final String PHONE = "phone";
        public static final String PICTURE_URL = "picture_url";
        public static final String PICTURE_BIG_URL = "picture_big_url";
        public static final String SORT_ORDER = "sort_order";
        public static final String TBL_HEADER_TYPE = "tbl_header_type";
        public static final String DESCRIPTION = "description";
        public static final String SUBTITLE = "subtitle";
        public static final String SEARCH = "search";
        public static final String TMP = "tmp";
        public static final String TOP_FILTER_REF = "top_filter_ref";
        public static final String HASHTAG = "hashtag";
        public static final String NAME_FIRST = "name_first";
        public static final String NAME_LAST = "name_last";
        public static final String DETAIL_HEADER_BACKGROUND_COLOR = "detail_header_background_color";
        public static final String FILM_STATUS_BOARD_URL = "film_status_board_url";
        public static final String YOUTUBE_LINK = "youtube_link";
        public static final String DISCOVER_SIZE = "discover_size";
        public static final String DATA_SOURCE = "data_source";


        
        /**
         * Private, so the class only groups constants.
         */
        private EventTypeColumns() {}

        
    }
    
    
}
