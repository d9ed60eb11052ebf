/*
 * Holds the custom cloud-to-device message permission string as a constant.
 */
package com.talvirex.candyforest;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvirex.candyforest.permission.C2D_MESSAGE";
    }
}
