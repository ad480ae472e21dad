/*
 * Abstract single content that adds a perspective id read from the id attribute of its config's
 * perspective child; the id is null when that child is absent.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.config.Config;

import java.net.URI;
import java.util.Date;

abstract class RITContent extends SingleContent {
    private final String perspectiveId;

    public RITContent(String id, String title, String description, String condition, Config config, Grouping grouping,
            FeedOptions options, URI image, TileFormat tileFormat, Date publishDate) {
        super(id, title, description, condition, grouping, options, image, tileFormat, publishDate);
        perspectiveId = extractPerspectiveId(config);
    }

    public String getPerspectiveId() {
        return perspectiveId;
    }

    private static String extractPerspectiveId(Config config) {
        final Config child = config.getChild("perspective");
        if (child != null) {
            return child.getString("id");
        }

        return null;
    }
}
