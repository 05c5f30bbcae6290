/*
 * Defines the event table name and its column names as string constants used to build SQL for
 * event rows. The nested EventColumns holds each bare column name and, for most of them, a
 * table-qualified form made as TABLE_NAME + "." + name, such as "event.serial". Use the qualified
 * form whenever a query joins event with tables that share names like serial, name, parent_ref or
 * sort_order. The event_type column is marked @Deprecated in both its bare and qualified forms.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * Event
 *
 */
public class EventTable {
   
   /**
    * Private constructor keeps the class a static-only holder.
    */
   private EventTable() {}
   
   public final static String TABLE_NAME = "event";

   
   /**
    * Besides the constants below, BaseColumns supplies _ID ("_id") and _COUNT ("_count"). The
    * private constructor means this class is never instantiated.
    */
   public static final class EventColumns implements BaseColumns {
       
       private EventColumns() {}
       
       public final static String NAME = "name";
       public final static String NAME_INDEX = "name_index";
       public final static String SUBTITLE = "subtitle";
       public final static String GROUP_EVENT = "group_event";
       public final static String SERIAL = "serial";
       public final static String ORIGINAL_SERIAL = "original_serial";
       public final static String TBL_HEADER_TYPE = "tbl_header_type" ;
       public final static String DETAIL_HEADER_BACKGROUND_COLOR = "detail_header_background_color";
       
       /**
        * parent_ref and top_filter_ref are also columns of event_category and venue, so joins need
        * T_PARENT_REF and T_TOP_FILTER_REF rather than the bare names; FEEDBACK_SET_REF has its
        * own qualified form as well.
        */
       public static final String PARENT_REF = "parent_ref"; 
       public static final String TOP_FILTER_REF = "top_filter_ref";
       public static final String FEEDBACK_SET_REF = "feedback_set_ref";

       public final static String PICTURE_URL = "picture_url";
       public final static String PICTURE_BIG_URL = "picture_big_url";
       public final static String NEWS_ATOM_URL = "news_atom_url";
       public final static String WEATHER_ATOM_URL = "weather_atom_url";
       public final static String VIDEOS_ATOM_URL = "videos_atom_url";
       public final static String SHOP_ATOM_URL = "shop_atom_url";
       public final static String PHOTOS_ATOM_URL = "photos_atom_url";
       public final static String TRAFFIC_ATOM_URL = "traffic_atom_url";
       public final static String PHOTOS_UGC_ATOM_URL = "photos_ugc_atom_url";
       public final static String VENUE = "venue";
       public final static String SORT_ORDER = "sort_order";
       /**
        * TIME_START, TIME_STOP and TIME_DISPLAY are three separate columns, each with its own
        * qualified form below.
        */
       public final static String TIME_START = "time_start";
       public final static String TIME_STOP = "time_stop";
       public final static String TIME_DISPLAY = "time_display";
       public final static String DESCRIPTION = "description";
       public final static String RANK = "rank";
       public final static String PRICE = "price";
       public final static String RELATED_EVENTS = "related_events";
       public final static String SEARCH = "search";
       public final static String ACCESS_EFFECT = "access_effect";
       public final static String ACCESS_RESTRICTION = "access_restriction";
       public final static String SHOW_WHATSON = "show_whatson";
       public final static String REGISTRATION_REQUIREMENT = "registration_requirement";
       public final static String DETAIL_COLOR_THEME = "detail_color_theme";
       /**
        * DOCUMENTS has no T_ counterpart below, so a join that selects it needs TABLE_NAME + "." +
        * DOCUMENTS written out.
        */
       public final static String DOCUMENTS = "documents";
       public final static String DATA_SOURCE = "data_source";
       public static final String HASHTAG = "hashtag";
       public static final String UGC_HASHTAG = "ugc_hashtag";
       
       public final static String TICKETS_TYPE = "tickets_type";
       public final static String TICKETS_URL = "tickets_url";
       /**
        * The constant name and the column name differ: ISSTYLED holds "display_style", and its
        * qualified form is T_ISHIGHTED, "event.display_style". Search for the string rather than
        * the constant name when tracing this column.
        */
       public final static String ISSTYLED = "display_style";
       
       /**
        * Like DOCUMENTS, YOUTUBE_LINK has no qualified form in this class.
        */
       public static final String YOUTUBE_LINK = "youtube_link";
       
       @Deprecated
       public final static String EVENT_TYPE = "event_type";
       
       /**
        * Each qualified form is exactly TABLE_NAME + "." + its bare constant, so T_NAME is
        * "event.name" and T_NAME_INDEX is "event.name_index"; editing a bare name changes its
        * qualified form with it.
        */
       public static final String T_NAME = TABLE_NAME + "." + NAME;
       public static final String T_NAME_INDEX = TABLE_NAME + "." + NAME_INDEX;
       public static final String T_SUBTITLE = TABLE_NAME + "." + SUBTITLE;
       public static final String T_GROUP_EVENT = TABLE_NAME + "." + GROUP_EVENT;

       public static final String T_SERIAL = TABLE_NAME + "." + SERIAL;
       public static final String T_ORIGINAL_SERIAL = TABLE_NAME + "." + ORIGINAL_SERIAL;
       public static final String T_TBL_HEADER_TYPE = TABLE_NAME + "." + TBL_HEADER_TYPE;
       public static final String T_DETAIL_HEADER_BACKGROUND_COLOR = TABLE_NAME + "." + DETAIL_HEADER_BACKGROUND_COLOR;
       
       
       public static final String T_PARENT_REF = TABLE_NAME + "." + PARENT_REF; 
       public static final String T_TOP_FILTER_REF = TABLE_NAME + "." + TOP_FILTER_REF;
       public static final String T_FEEDBACK_SET_REF = TABLE_NAME + "." + FEEDBACK_SET_REF;


       /**
        * These evaluate to values such as "event.photos_ugc_atom_url". Being compile-time
        * constants, they are inlined into callers, which must be rebuilt after any value here
        * changes.
        */
       public final static String T_PICTURE_URL = TABLE_NAME + "." + PICTURE_URL;
       public final static String T_PICTURE_BIG_URL = TABLE_NAME + "." + PICTURE_BIG_URL;
       public final static String T_NEWS_ATOM_URL = TABLE_NAME + "." + NEWS_ATOM_URL;
       public final static String T_WEATHER_ATOM_URL = TABLE_NAME + "." + WEATHER_ATOM_URL;
       public final static String T_VIDEOS_ATOM_URL = TABLE_NAME + "." + VIDEOS_ATOM_URL;
       public final static String T_SHOP_ATOM_URL = TABLE_NAME + "." + SHOP_ATOM_URL;
       public final static String T_PHOTOS_ATOM_URL = TABLE_NAME + "." + PHOTOS_ATOM_URL;
       public final static String T_TRAFFIC_ATOM_URL = TABLE_NAME + "." + TRAFFIC_ATOM_URL;
       public final static String T_PHOTOS_UGC_ATOM_URL = TABLE_NAME + "." + PHOTOS_UGC_ATOM_URL;

       public final static String T_VENUE = TABLE_NAME + "." + VENUE;
       public final static String T_SORT_ORDER = TABLE_NAME + "." + SORT_ORDER;
       public final static String T_TIME_START = TABLE_NAME + "." + TIME_START;
       public final static String T_TIME_STOP = TABLE_NAME + "." + TIME_STOP;
       public final static String T_TIME_DISPLAY = TABLE_NAME + "." + TIME_DISPLAY;
       public final static String T_DESCRIPTION = TABLE_NAME + "." + DESCRIPTION;
       public final static String T_RANK = TABLE_NAME + "." + RANK;
       public final static String T_PRICE = TABLE_NAME + "." + PRICE;
       public final static String T_RELATED_EVENTS = TABLE_NAME + "." + RELATED_EVENTS;
       public final static String T_SEARCH = TABLE_NAME + "." + SEARCH;
       public final static String T_ACCESS_EFFECT = TABLE_NAME + "." + ACCESS_EFFECT;
       public final static String T_ACCESS_RESTRICTION = TABLE_NAME + "." + ACCESS_RESTRICTION;
       public final static String T_SHOW_WHATSON = TABLE_NAME + "." + SHOW_WHATSON;
       public final static String T_REGISTRATION_REQUIREMENT = TABLE_NAME + "." + REGISTRATION_REQUIREMENT;
       public final static String T_DETAIL_COLOR_THEME = TABLE_NAME + "." + DETAIL_COLOR_THEME;
       public final static String T_DATA_SOURCE = TABLE_NAME + "." + DATA_SOURCE;
       public static final String T_HASHTAG = TABLE_NAME + "." + HASHTAG;
       public static final String T_UGC_HASHTAG = TABLE_NAME + "." + UGC_HASHTAG;
       public static final String T_ISHIGHTED = TABLE_NAME + "." + ISSTYLED;
       
       public final static String T_TICKETS_TYPE = TABLE_NAME + "." + TICKETS_TYPE;
       public final static String T_TICKETS_URL = TABLE_NAME + "." + TICKETS_URL;

       
       /**
        * Qualified twin of EVENT_TYPE, "event.event_type", deprecated along with it.
        */
       @Deprecated
       public static final String T_EVENT_TYPE = TABLE_NAME + "." + EVENT_TYPE;

   }   
}
