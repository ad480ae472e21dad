package com.talnoro.ghTester.homescreen.rome;

import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.TileFormat;

import java.net.URI;
import java.util.Date;

/**
 * One entry of a home-screen feed, as ContentEntryAdapter turns it into a tile.
 */
public interface FeedEntry {

    URI getThumbnailUri();

    Grouping getGrouping();

    String getCondition();

    String getTitle();

    String getDescription();

    String getId();

    String getContent();

    /** @return what kind of content the tile holds; blank for a plain link */
    String getRitType();

    /** @return the link of the entry */
    String getAlternate();

    FeedOptions getOptions();

    TileFormat getTileFormat();

    Date getDate();
}
