/*
 * Shared string constants: the file extension for prank call audio and keys for intent extras
 * passed between activities.
 */
package com.TeldeRia.Activities.Utils;

public final class PrankdialConstants {

    public final static String PRANK_CALL_EXTENSION = ".mp3";
    public final static String INTENT_EXTRA_FROM_CALL = "from_call";
    public final static String INTENT_EXTRA_HISTORY_OBJECT = "history_object";
    public final static String INTENT_EXTRA_LAUNCH_SPREAD_DIALOG = "launch_spread_dialog";

}
