/*
 * Maps tile format identifiers to constants; from needs an exact, case-sensitive match.
 */
package com.talnoro.ghTester.homescreen.model;

/**
 * Possible formats of content tile
 */
public enum TileFormat {
    
    STANDARD("standard"), WIDE("wide"), WIDE_TEXT("wide_text");

    private final String id;
    
    private TileFormat(String id) {
        this.id = id;
    }
    
    public static boolean isWide(TileFormat tileFormat) {
        return tileFormat == WIDE || tileFormat == WIDE_TEXT;
    }
    
    public static TileFormat from(String id) {
        for(TileFormat format : values()) {
            if (format.id.equals(id)) {
                return format;
            }
        }
        // Unknown or null identifiers, or one differing only in case such as "Wide", end here as
        // STANDARD.
        return STANDARD;
    }
}
