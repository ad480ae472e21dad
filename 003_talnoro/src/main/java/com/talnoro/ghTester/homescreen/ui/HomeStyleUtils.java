/*
 * Builds home-screen fonts by scaling a base font read once from the look-and-feel's proportional
 * font preferences; for example factor 1.3 on a 10-point base gives 13 points.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.common.laf.LookAndFeelPreferences;

import java.awt.Color;
import java.awt.Font;

class HomeStyleUtils {
    public static final Color ORANGE = new Color(0xfe, 0xb6, 0x14);

    private static final Font BASE_FONT = new Font(LookAndFeelPreferences.getProportionalFontPref(), Font.PLAIN, LookAndFeelPreferences.getProportionalFontSize() );
    
    private HomeStyleUtils() {
    }
    
    public static Font getScaledFont( float factor) {
        return BASE_FONT.deriveFont( BASE_FONT.getSize() * factor );
    }
}
