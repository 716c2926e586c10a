package com.velsavio.diep.io;

/** Permission names of this package.
 * The values in here MUST match what is defined in AndroidManifest.xml as well!
 */
public final class Manifest
{
    public static final class permission
    {
        /**
         * Prefixed with this package name, so it must follow any package id change.
         */
        public static final String C2D_MESSAGE = "com.velsavio.diep.io.permission.C2D_MESSAGE";
    }
}
