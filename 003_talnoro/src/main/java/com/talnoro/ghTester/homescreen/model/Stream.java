package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.rome.FeedAggregator;
import com.talnoro.utils.PairValue;

import java.net.URI;

/**
 * The stream class represent a collection of 1 or more feed's content.
 *
 */
public class Stream {

    /**
     * Unlike Section, a stream applies no conditions, filter or sequence handling. Entries come
     * straight from the aggregator.
     */
    private final String name;
    private final FeedAggregator feedAggregator;

    /**
     * @param name
     *            stream's name
     * @param downloader
     *            feed downloader to retrieve the feed entries from the feed URIs.
     */
    public Stream(final String name, final Resolver<URI> downloader) {
        this.name = name;
        this.feedAggregator = new FeedAggregator(downloader);
    }

    /**
     * Adds a feed to the stream.
     *
     * @param feedUri
     *            the feed URI
     * @param options
     *            the feed options
     */
    public void addFeed(URI feedUri, FeedOptions options) {
        feedAggregator.addFeed(PairValue.of(feedUri, options));
    }

    public String getName() {
        return name;
    }

    /**
     * Each call asks the aggregator again; nothing is cached here.
     */
    public Iterable<Content> getContent() throws InterruptedException {
        return feedAggregator.getEntries();
    }
}
