/*
 * Names the event_category table and its columns as string constants for building SQL. Each column
 * appears twice: once bare (e.g. "name") for queries where the table is implied, and once prefixed
 * with the table name (e.g. "event_category.name") for joins with other tables in this package
 * that use the same column names. All values are compile-time constants, so callers inline them
 * and must be rebuilt after any value here changes.
 */
package com.selbero.azimov.model.table;

import android.provider.BaseColumns;

/**
 * This defines the event category
 * 
 */
public class EventCategoryTable {
   
   public final static String TABLE_NAME = "event_category";
   
   /**
    * Private, so the holder is never instantiated and only its static members are used.
    */
   private EventCategoryTable() {}
   
   /**
    * Inherits _ID ("_id") and _COUNT ("_count") from BaseColumns, so those names need no
    * declaration here.
    */
   public static final class EventCategoryColumns implements BaseColumns {
       
       private EventCategoryColumns() {}
       
       public static final String NAME = "name";
       public static final String SERIAL = "serial";
       public static final String DESCRIPTION = "description";
       
       /**
        * EVENT_CATEGORY_FILTER and EVENT_CATEGORY_FILTER_REF are two distinct columns, and each
        * has its own qualified form below.
        */
       public static final String EVENT_CATEGORY_FILTER = "event_category_filter";
       public static final String EVENT_CATEGORY_FILTER_REF = "event_category_filter_ref";
       
       public static final String SORT_ORDER = "sort_order";
       public static final String DETAIL_COLOR_THEME = "detail_color_theme";
       public static final String PICTURE = "picture";
       public static final String PICTURE_URL = "picture_url";
       public static final String PICTURE_BGROUND_URL = "picture_bground_url";
       
       public static final String PARENT_REF = "parent_ref"; 
       public static final String TOP_FILTER_REF = "top_filter_ref";

       public static final String ORANGE = "orange";
       public static final String PINK = "pink";
       public static final String BACKGROUND_COLOR = "background_color";
       public static final String JOININ = "joinin";
       public static final String PARATORCH = "paratorch";
       public static final String OLYTORCH = "olytorch";
       public static final String FESTIVAL = "festival";
       public static final String PURPLE = "purple";
       public static final String DETAIL_BACKGROUND_COLOR_RGBA = "detail_background_color_rgba";
       public static final String TEXT_COLOR = "text_color";


       /**
        * The data source of this event category
        */
       public static final String DATA_SOURCE = "data_source";

      /**
       * Each qualified name is built as TABLE_NAME + "." + column, so T_NAME is
       * "event_category.name"; changing TABLE_NAME or a bare name also changes its qualified form.
       */
      public static final String T_NAME = TABLE_NAME + "." + NAME;
      public static final String T_SERIAL = TABLE_NAME + "." + SERIAL;
      public static final String T_DESCRIPTION = TABLE_NAME + "." + DESCRIPTION;
      
      public static final String T_EVENT_CATEGORY_FILTER = TABLE_NAME + "." + EVENT_CATEGORY_FILTER;
      public static final String T_EVENT_CATEGORY_FILTER_REF = TABLE_NAME + "." + EVENT_CATEGORY_FILTER_REF;
      

      public static final String T_SORT_ORDER = TABLE_NAME + "." + SORT_ORDER;
      public static final String T_DETAIL_COLOR_THEME = TABLE_NAME + "." + DETAIL_COLOR_THEME;
      public static final String T_PICTURE = TABLE_NAME + "." + PICTURE;
      public static final String T_PICTURE_URL = TABLE_NAME + "." + PICTURE_URL;
      public static final String T_PICTURE_BGROUND_URL = TABLE_NAME + "." + PICTURE_BGROUND_URL;
      
      /**
       * "parent_ref" and "top_filter_ref" are also columns of event and venue. In a join among
       * these tables the bare names would be ambiguous in SQLite, so use these qualified forms.
       */
      public static final String T_PARENT_REF = TABLE_NAME + "." + PARENT_REF; 
      public static final String T_TOP_FILTER_REF = TABLE_NAME + "." + TOP_FILTER_REF;

      public static final String T_ORANGE = TABLE_NAME + "." + ORANGE;
      public static final String T_PINK = TABLE_NAME + "." + PINK;
      public static final String T_BACKGROUND_COLOR = TABLE_NAME + "." + BACKGROUND_COLOR;
      public static final String T_JOININ = TABLE_NAME + "." + JOININ;
      public static final String T_PARATORCH = TABLE_NAME + "." + PARATORCH;
      public static final String T_OLYTORCH = TABLE_NAME + "." + OLYTORCH;
      public static final String T_FESTIVAL = TABLE_NAME + "." + FESTIVAL;
      public static final String T_PURPLE = TABLE_NAME + "." + PURPLE;
      public static final String T_TEXT_COLOR = TABLE_NAME + "." + TEXT_COLOR;
      public static final String T_DATA_SOURCE = TABLE_NAME + "." + DATA_SOURCE;
      /**
       * Evaluates to "event_category.detail_background_color_rgba". Every bare column in this
       * class has a matching T_ form.
       */
      public static final String T_DETAIL_BACKGROUND_COLOR_RGBA = TABLE_NAME + "." + DETAIL_BACKGROUND_COLOR_RGBA;
   }
   
}
