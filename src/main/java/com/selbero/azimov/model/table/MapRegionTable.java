/*
 * Names the map_region table and its twelve columns, each with a bare name and a qualified form
 * such as "map_region.zoom_level", for SQL built elsewhere.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * This defines Map Regions.
 */
public class MapRegionTable {
   
   public final static String TABLE_NAME = "map_region";
   
   private MapRegionTable() {}
   
   /**
    * Inherits _ID and _COUNT from BaseColumns; the private constructor prevents instances.
    */
   public static final class MapRegionColumns implements BaseColumns {
       
       private MapRegionColumns() {}
       
       public static final String NAME = "name";
       public static final String SERIAL = "serial";
       public static final String SUBTITLE = "subtitle";
       /**
        * ZOOM_LEVEL, MIN_ZOOM and MAX_ZOOM are three separate columns, and no constraint between
        * their values is expressed here.
        */
       public static final String ZOOM_LEVEL = "zoom_level";
       /**
        * gps_lat, gps_long, min_zoom and max_zoom are also venue column names, so a query joining
        * map_region and venue must use the qualified forms below.
        */
       public static final String GPS_LAT = "gps_lat";
       public static final String GPS_LONG = "gps_long";
       public static final String TILES_URL = "tiles_url";
       public static final String MIN_ZOOM = "min_zoom";
       public static final String MAX_ZOOM = "max_zoom";
       public static final String SORT_ORDER = "sort_order";
       public static final String OCEAN_MAP = "ocean_map";
       public static final String SHOW_MAIN_MAP = "show_main_map";

      /**
       * Each qualified form is TABLE_NAME + "." + its bare constant; for example, T_GPS_LONG is
       * "map_region.gps_long".
       */
      public static final String T_NAME = TABLE_NAME + "." + NAME;
      public static final String T_SERIAL = TABLE_NAME + "." +  SERIAL;
      public static final String T_SUBTITLE = TABLE_NAME + "." + SUBTITLE;
      public static final String T_ZOOM_LEVEL = TABLE_NAME + "." + ZOOM_LEVEL;
      public static final String T_GPS_LAT = TABLE_NAME + "." + GPS_LAT;
      public static final String T_GPS_LONG = TABLE_NAME + "." + GPS_LONG;
      public static final String T_TILES_URL = TABLE_NAME + "." + TILES_URL;
      public static final String T_MIN_ZOOM = TABLE_NAME + "." + MIN_ZOOM;
      public static final String T_MAX_ZOOM = TABLE_NAME + "." + MAX_ZOOM;
      public static final String T_SORT_ORDER = TABLE_NAME + "." + SORT_ORDER;
      public static final String T_OCEAN_MAP = TABLE_NAME + "." + OCEAN_MAP;
      public static final String T_SHOW_MAIN_MAP = TABLE_NAME + "." + SHOW_MAIN_MAP;




   }

}
