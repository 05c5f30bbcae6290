/*
 * Holds permission name constants as static strings in a nested permission class.
 */
package com.selbero.oreilly;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.selbero.toc2012.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.selbero.toc2012.permission.MAPS_RECEIVE";
    }
}
