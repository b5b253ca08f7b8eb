/*
 * Holds the app's two custom permission names as string constants, one for C2D messages and one
 * for JPush messages.
 */
package com.wellarel.hotel;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.wellarel.hotel.permission.C2D_MESSAGE";
        public static final java.lang.String JPUSH_MESSAGE="com.wellarel.hotel.permission.JPUSH_MESSAGE";
    }
}
