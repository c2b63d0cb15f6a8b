/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.pelvatix.visual411.FiOS;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelvatix.visual411.FiOS.permission.C2D_MESSAGE";
    }
}
