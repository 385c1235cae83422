/*
 * Debug aid: an activity the login screen would open at once instead of itself, which the
 * invitations and gallery presenters also recognise. It is null, so no shortcut is ever taken.
 */
package com.zenravel.argos;

public class DebugHelper {

    public static final Class<?> SHORTCUT_ACTIVITY = null;
}
