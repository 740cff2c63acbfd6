/*
 * Holds ProfileDisplayMode, whose constant name is sent as the posts call's mode.
 */
package com.wellaren.context;

public final class DisplayMode {

    /** What a profile's posts tab lists: the topics the user started, or the user's replies. */
    public enum ProfileDisplayMode {
        StartedBy, RepliedBy
    }
}
