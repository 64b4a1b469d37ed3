/*
 * Holds the app's custom permission names as string constants in the nested permission class.
 */
package com.zenvora.soop;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.zenvora.soop.locationapi.maps.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "com.zenvora.soop.permission.C2D_MESSAGE";
    }
}
