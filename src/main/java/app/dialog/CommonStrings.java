/*
 * Holds one public int constant exposed as a fixed compile-time value.
 */
package app.dialog;

public final class CommonStrings {
    public static final int common_google_play_services_unknown_issue = 0x7F0F0045;

}
