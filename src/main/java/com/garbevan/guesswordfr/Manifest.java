package com.garbevan.guesswordfr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permission name strings for this package, here C2D_MESSAGE.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.garbevan.guesswordfr.permission.C2D_MESSAGE";
    }
}
