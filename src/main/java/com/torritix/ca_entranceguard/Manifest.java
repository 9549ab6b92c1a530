package com.torritix.ca_entranceguard;

/**
 * Holds the custom permission name as a string constant so code can refer to it without repeating
 * the literal.
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.torritix.ca_entranceguard.permission.JPUSH_MESSAGE";
    }
}
