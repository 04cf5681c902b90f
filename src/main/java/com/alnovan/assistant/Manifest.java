/*
 * Holds a single permission name constant, nested under a permission class.
 */
package com.alnovan.assistant;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.alnovan.assistant.permission.C2D_MESSAGE";
    }
}
