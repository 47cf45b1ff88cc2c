/*
 * Holds the app's custom permission name as a string constant.
 */
package com.welnevia.mathsvideos;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.welnevia.mathsvideos.permission.C2D_MESSAGE";
    }
}
