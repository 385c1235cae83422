/*
 * Holds the names of the app's two custom permissions as string constants, each built from the
 * package name plus ".permission.".
 */
package com.zenravel.argos;

public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final java.lang.String C2D_MESSAGE = "com.zenravel.argos.permission.C2D_MESSAGE";
        public static final java.lang.String MAPS_RECEIVE = "com.zenravel.argos.permission.MAPS_RECEIVE";
    }
}
