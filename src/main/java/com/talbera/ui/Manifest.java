/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.talbera.ui;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talbera.ui.permission.C2D_MESSAGE";
    }
}
