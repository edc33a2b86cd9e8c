/*
 * Holds the application's C2D_MESSAGE permission name as a string constant.
 */
package com.altalor.Telugu_Khristhava_Keerthanalu;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE = "com.altalor.Telugu_Khristhava_Keerthanalu.permission.C2D_MESSAGE";
    }
}
