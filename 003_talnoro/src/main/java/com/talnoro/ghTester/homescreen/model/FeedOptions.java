/*
 * Mutable holder of feed-wide options: whether groupings are ignored, a tile styler name, and a
 * base URI.
 */
package com.talnoro.ghTester.homescreen.model;

import java.net.URI;

/**
 * The feed level options
 *
 */
public class FeedOptions {

    /**
     * Shared instance left at field defaults: groupings not ignored, no tile styler, no base URI.
     */
    public static final FeedOptions NO_OPTIONS = new FeedOptions();
    private boolean ignoreGroupings;
    private String tileStyler;
    private URI baseUri;
    public boolean isIgnoreGroupings() {
        return ignoreGroupings;
    }

    public void setIgnoreGroupings(boolean ignoreGroupings) {
        this.ignoreGroupings = ignoreGroupings;
    }

    public String getTileStyler() {
        return tileStyler;
    }

    public void setTileStyler(String tileStyler) {
        this.tileStyler = tileStyler;
    }

    public void setBaseUri(URI baseUri) {
        this.baseUri = baseUri;
    }

    public URI getBaseUri() {
        return baseUri;
    }
}
