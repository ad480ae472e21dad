/*
 * Maps a style name to a new styler: "primary" and "video" pick their classes, and null or any
 * other name gives SecondaryTileStyler.
 */
package com.talnoro.ghTester.homescreen.ui;

public class TileStylerFactory {

    public static TileStyler createTileStyler(String styleName) {
        if (styleName != null) {
            switch (styleName) {
            case "primary":
                return new PrimaryTileStyler();
            case VideoThumbnailTileStyler.NAME:
                return new VideoThumbnailTileStyler();
            }
        }

        return new SecondaryTileStyler();
    }

}
