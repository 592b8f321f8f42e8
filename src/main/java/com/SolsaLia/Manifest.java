/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.SolsaLia;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.SolsaLia.permission.C2D_MESSAGE";
    }
}
