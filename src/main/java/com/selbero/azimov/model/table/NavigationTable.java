/*
 * Names the navigation table and its columns as plain constants, without qualified forms or
 * BaseColumns names.
 */
package com.selbero.azimov.model.table;

public class NavigationTable {

    public static final String TABLE_NAME = "navigation";

    public static final String CLASSNAME = "classname";
    public static final String ICON = "icon";
    public static final String TITLE = "title";
    public static final String SERIAL = "serial";
    public static final String OPTIONS = "options";
    /**
     * The constant is SECTION_REF, but the column it names is "navigation_section_ref".
     */
    public static final String SECTION_REF = "navigation_section_ref";
    public static final String SORT_ORDER = "sort_order";
    public static final String DEVICE = "device";

}
