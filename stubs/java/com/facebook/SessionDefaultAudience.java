package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service): who sees what the app publishes.
 */
public enum SessionDefaultAudience {
    NONE,
    ONLY_ME,
    FRIENDS,
    EVERYONE
}
