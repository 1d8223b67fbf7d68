/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.alvalix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.alvalix.permission.JPUSH_MESSAGE";
    }
}
