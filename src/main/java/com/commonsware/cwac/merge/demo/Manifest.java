/*
 * Holds two permission name strings as constants in a nested permission class, so code can refer
 * to them by field.
 */
package com.commonsware.cwac.merge.demo;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.selbero.toc2012.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "com.selbero.toc2012.permission.MAPS_RECEIVE";
    }
}
