/*
 * Holds one permission name as a string constant in a nested class.
 */
package com.veltavia.taxigo;

/** 类声明 */
public final class Manifest {
    /** 权限声明 */
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "com.example.maptest.permission.MAPS_RECEIVE";
    }
}
