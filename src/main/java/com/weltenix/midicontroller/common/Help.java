package com.weltenix.midicontroller.common;

/**
 * Addresses of the app's support page, one anchor for each help topic.
 */
public class Help {
    public static final String URL_HELP_FEATURES = "https://apps.example/djmidipads-support/#features";
    public static final String URL_HELP_SETTINGS = "https://apps.example/djmidipads-support/#settings";
}
