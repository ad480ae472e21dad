/*
 * Exposes localised label and menu strings from GHMessages under fixed names, read once at class
 * load, so home-screen classes such as the options menu share one set of texts.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.nls.GHMessages;

public class HomeScreenConstants {
    public static final String feeds = GHMessages.Constants_0;
    public static final String stream = GHMessages.Constants_1;
    public static final String showFeeds = GHMessages.Constants_2;
    public static final String hideStream = GHMessages.Constants_3;
    public static final String failed = GHMessages.Constants_4;
    public static final String showTile = GHMessages.Constants_5;
    public static final String reload = GHMessages.Constants_6;
    public static final String reloadHomeScreen = GHMessages.HomeScreenConstants_0;
}
