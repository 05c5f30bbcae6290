/*
 * Names the venue table and its columns for SQL built elsewhere. VenueColumns pairs each column's
 * bare name with a qualified form such as "venue.gps_lat" for joins, because venue shares column
 * names like serial, name, parent_ref and gps_lat with other tables in this package. Some
 * qualified forms are concatenated from the bare constant and others are spelled with their own
 * literal, so renaming a column can mean editing two strings. A last group of N_ constants gives
 * venue-prefixed strings that are not column names of this table.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * General Venue data
 * 
 */
public class VenueTable {
    
    public final static String TABLE_NAME = "venue";

    /**
     * Private, so this holder is never instantiated.
     */
    private VenueTable(){}
    
    /**
     * BaseColumns adds _ID ("_id") and _COUNT ("_count") to the names declared here.
     */
    public static final class VenueColumns implements BaseColumns {

        public static final String NAME = "name";
        /**
         * This qualified form and the literal-built ones through T_NAME_INDEX repeat the column
         * string instead of reusing the bare constant, so a rename must change both lines of the
         * pair.
         */
        public static final String T_NAME = TABLE_NAME+ "." + "name";

        public static final String PIN_PICTURE_URL = "pin_picture_url";
        public static final String T_PIN_PICTURE_URL = TABLE_NAME+ "." + "pin_picture_url";

        public static final String SERIAL = "serial";
        public static final String T_SERIAL = TABLE_NAME+ "." + "serial";

        /**
         * Here the qualified form comes before the bare name; both refer to "overlay_map_ref".
         */
        public static final String T_OVERLAY_MAP_REF = TABLE_NAME+ "." + "overlay_map_ref";
        public static final String OVERLAY_MAP_REF = "overlay_map_ref";

        /**
         * TITLE and NAME are separate columns, each with its own qualified form; T_TITLE is
         * "venue.title".
         */
        public static final String TITLE = "title";
        public static final String NAME_INDEX = "name_index";
        public static final String SUBTITLE = "subtitle";
        public static final String DETAIL_COLOR_THEME = "detail_color_theme";
        public static final String PICTURE_URL = "picture_url";
        
        public static final String DESCRIPTION_ABOUT = "description_about";
        public static final String DESCRIPTION_VISITORINFO = "description_visitorinfo";
        public static final String DESCRIPTION_TOP_TIPS = "description_top_tips";
        
        public static final String SORT_ORDER = "sort_order";
        public static final String GPS_LAT = "gps_lat";
        public static final String GPS_LONG = "gps_long";
        public static final String DESCRIPTION = "description";
        public static final String ADDRESS_STREET = "address_street";
        public static final String ADDRESS_ZIP = "address_zip";
        public static final String ADDRESS_CITY = "address_city";
        public static final String ADDRESS_PROVINCE = "address_province";
        public static final String ADDRESS_COUNTRY = "address_country";
        public static final String WEB_LINK = "web_link";
        public static final String WEATHER_URL = "weather_url";
        public static final String PICTURE_BIG_URL = "picture_big_url";
        public static final String SPECTATOR_JOURNEY_SERIAL = "spectator_journey_serial";
        public static final String IS_FLOORPLAN = "is_floorplan";
        public static final String HASHTAG = "hashtag";
        public static final String PHONE = "phone";
        
        
        public static final String ORIGINAL_SERIAL = "original_serial";
        public static final String PARENT_REF = "parent_ref"; 
        /**
         * TOP_FILTER_REF and TOP_FILTER_VENUE_REF are two different columns. top_filter_ref also
         * exists on event, event_category and event_type, so joins need T_TOP_FILTER_REF.
         */
        public static final String TOP_FILTER_REF = "top_filter_ref";
        public static final String TOP_FILTER_VENUE_REF = "top_filter_venue_ref";


        public static final String VENUE_FILTER_REF = "venue_filter_ref";
        public static final String VENUE_CATEGORY_REF = "venue_category_ref";
        
        public static final String T_VENUE_FILTER_REF = TABLE_NAME +"." + "venue_filter_ref";
        public static final String T_VENUE_CATEGORY_REF = TABLE_NAME+"." + "venue_category_ref";
        public static final String T_WEATHER_URL = TABLE_NAME+ "." + "weather_url" ;


        /**
         * MAP Properties
         */
        public static final String MIN_ZOOM = "min_zoom";
        /**
         * min_zoom and max_zoom are also map_region columns. T_MIN_ZOOM and T_MAX_ZOOM below give
         * "venue.min_zoom" and "venue.max_zoom" for queries that read both tables.
         */
        public static final String MAX_ZOOM = "max_zoom";


        public static final String FOURSQUARE_ID = "foursquare_id";
        
        public static final String REALTIME_TRAFFIC_SERIAL = "realtime_traffic_serial";


        /**
         * conf_ref is also a column of event_type, so a join of the two tables needs T_CONF_REF.
         * data_source likewise recurs on event, event_category and event_type.
         */
        public static final String CONF_REF = "conf_ref";
        public static final String DATA_SOURCE = "data_source";
        
       
        
        public static final String T_TOP_FILTER_REF = TABLE_NAME+ "." + "top_filter_ref";
        public static final String T_TOP_FILTER_VENUE_REF = TABLE_NAME+ "." + "top_filter_venue_ref";
        public static final String T_DETAIL_COLOR_THEME = TABLE_NAME + "." + "detail_color_theme";
        public static final String T_WEB_LINK = TABLE_NAME + "." + "web_link";

        public static final String T_SUBTITLE = TABLE_NAME + "." + "subtitle";
        public static final String T_IS_FLOORPLAN = TABLE_NAME+ "." + "is_floorplan";
        public static final String T_SORT_ORDER = TABLE_NAME+ "." + "sort_order";
        public static final String T_ORIGINAL_SERIAL = TABLE_NAME+ "." + "original_serial";
        public static final String T_PICTURE_URL = TABLE_NAME+ "." + "picture_url";
        public static final String T_GPS_LAT = TABLE_NAME+ "." + "gps_lat";
        public static final String T_GPS_LONG = TABLE_NAME+ "." + "gps_long";
        public static final String T_NAME_INDEX = TABLE_NAME + "." + "name_index";
        /**
         * From here on the qualified forms are built from the bare constants, so editing MIN_ZOOM
         * or ADDRESS_STREET also changes T_MIN_ZOOM and T_ADDRESS_STREET.
         */
        public static final String T_MIN_ZOOM = TABLE_NAME + "." + MIN_ZOOM;
        public static final String T_MAX_ZOOM = TABLE_NAME + "." + MAX_ZOOM;
        public static final String T_ADDRESS_STREET = TABLE_NAME + "." + ADDRESS_STREET;
        public static final String T_ADDRESS_ZIP = TABLE_NAME + "." + ADDRESS_ZIP;
        public static final String T_ADDRESS_CITY = TABLE_NAME + "." + ADDRESS_CITY;
        public static final String T_ADDRESS_PROVINCE = TABLE_NAME + "." + ADDRESS_PROVINCE;
        public static final String T_ADDRESS_COUNTRY = TABLE_NAME + "." + ADDRESS_COUNTRY;
       

        public static final String T_PARENT_REF = TABLE_NAME + "." + PARENT_REF;
        public static final String T_FOURSQUARE_ID = TABLE_NAME + "." + FOURSQUARE_ID;
        public static final String T_SPECTATOR_JOURNEY_SERIAL = TABLE_NAME + "." + SPECTATOR_JOURNEY_SERIAL;
        public static final String T_REALTIME_TRAFFIC_SERIAL = TABLE_NAME + "." + REALTIME_TRAFFIC_SERIAL;

        public static final String T_CONF_REF = TABLE_NAME + "." + CONF_REF;
        public static final String T_DESCRIPTION_ABOUT = TABLE_NAME + "." + DESCRIPTION_ABOUT;
        public static final String T_DESCRIPTION_VISITORINFO = TABLE_NAME + "." + DESCRIPTION_VISITORINFO;
        public static final String T_DESCRIPTION_TOP_TIPS = TABLE_NAME + "." + DESCRIPTION_TOP_TIPS;
        public static final String T_PICTURE_BIG_URL = TABLE_NAME + "." + PICTURE_BIG_URL;
        public static final String T_DESCRIPTION = TABLE_NAME + "." + DESCRIPTION;
        public static final String T_TITLE = TABLE_NAME + "." + TITLE;
        public static final String T_HASHTAG = TABLE_NAME + "." + HASHTAG;
        public static final String T_PHONE = TABLE_NAME + "." + PHONE;
        public static final String T_DATA_SOURCE = TABLE_NAME + "." + DATA_SOURCE;


        /**
         * The first three N_ values join two pieces with "_", so N_ADDRESS_STREET is
         * "venueaddress_street" and N_GPS_LAT is "venuegps_lat", while N_NAME is the single
         * literal "venuename". None of the four equals a column name declared in this class, and
         * none has a qualified form.
         */
        public static final String N_ADDRESS_STREET = "venueaddress"+ "_"+ "street";
        public static final String N_GPS_LAT = "venuegps"+ "_"+ "lat";
        public static final String N_GPS_LONG = "venuegps"+ "_"+ "long";
        public static final String N_NAME = "venuename";

        
        /**
         * Private, so the nested holder is never instantiated.
         */
        private VenueColumns() {}
        

         

    }
}
