/*
 * Holds the values of one content item, all set once through the constructor and returned by
 * getters that override AbstractContent's accessors. Being abstract, it is used only through
 * subclasses.
 */
package com.talnoro.ghTester.homescreen.model;

import java.net.URI;
import java.util.Date;

/**
 * A home screen content which represents a simple piece of content.
 */
public abstract class SingleContent extends AbstractContent {

    /**
     * Every field is final and assigned exactly once in the constructor; null arguments are stored
     * as given, with no checks.
     */
    private final String id;
    private final String title;
    private final String description;
    private final String condition;
    private final FeedOptions options;
    /**
     * The grouping decides whether ContentEntryAdapter wraps this item in a sequence or group or
     * lists it alone, unless its options ask to ignore groupings.
     */
    private final Grouping group;
    private final URI imageUri;
    /**
     * Stored as given; TileFormat.isWide counts WIDE and WIDE_TEXT as wide.
     */
    private final TileFormat tileFormat;
    private final Date date;

    /**
     * Instantiates a new content.
     * 
     * @param id
     *            the identifier
     * @param title
     *            the title
     * @param description
     *            the description
     * @param imageUri
     *            the image URI
     * @param date
     *            the date
     */
    public SingleContent(String id, String title, String description, String condition, Grouping group, FeedOptions options, URI imageUri, TileFormat tileFormat, Date date) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.condition = condition;
        this.group = group;
        this.options = options;
        this.imageUri = imageUri;
        this.tileFormat = tileFormat;
        this.date = date;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCondition() {
        return condition;
    }

    @Override
    public Grouping getGrouping() {
        return group;
    }

    @Override
    public URI getImageUri() {
        return imageUri;
    }

    @Override
    public FeedOptions getOptions() {
        return options;
    }

    @Override
    public TileFormat getTileFormat() {
        return tileFormat;
    }

    @Override
    public Date getDate() {
        return date;
    }

}
