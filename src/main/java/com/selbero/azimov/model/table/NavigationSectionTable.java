/*
 * Names the navigation_section table and four of its columns as plain constants, with no qualified
 * forms and no BaseColumns names.
 */
package com.selbero.azimov.model.table;

public class NavigationSectionTable {

    public static final String TABLE_NAME = "navigation_section";

    public static final String NAME = "name";
    public static final String SERIAL = "serial";
    public static final String SORT_ORDER = "sort_order";
    public static final String DEVICE = "device";
    
}
