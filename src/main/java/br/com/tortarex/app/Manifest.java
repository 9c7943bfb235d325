/*
 * Holds one permission name string, C2D_MESSAGE, in a nested permission class.
 */
package br.com.tortarex.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.tortarex.app.permission.C2D_MESSAGE";
    }
}
