/*
 * Thumbnail styler: keeps the inherited styling, but scales non-wide images to the full tile and
 * draws them at the origin, so text paints over the image.
 */
package com.talnoro.ghTester.homescreen.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class VideoThumbnailTileStyler extends SecondaryTileStyler {

    public static final String NAME = "video";

    @Override
    protected Dimension getImageSize() {
        return new Dimension(getTile().getWidth(), getTile().getHeight());
    }

    @Override
    public void paintImage(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.drawImage(getTile().getImage(), 0, 0, getTile());
        g2.dispose();
    }

}
