/*
 * Supplies a FeedEntry that describes a feed failure: the message becomes its description and the
 * feed URI its alternate link. With a blank type, ContentEntryAdapter turns it into a LinkContent
 * pointing at the failed feed, listed on its own because its grouping is UNDEFINED.
 */
package com.talnoro.ghTester.homescreen.rome;

import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.GroupingImpl;
import com.talnoro.ghTester.homescreen.model.TileFormat;
import com.talnoro.utils.EclipseUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class ErrorEntry implements FeedEntry {
    
    private final String message;
    private final URI feedUri;

    public ErrorEntry(String message, URI feedUri, Exception e) {
        this.message = message;
        this.feedUri = feedUri;
    }

    @Override
    public URI getThumbnailUri() {
        URI uri = null;
        try {
            uri = EclipseUtils.findURL("com.talnoro.ghTester", "images/com/talnoro/ghTester/images/warning_32x32.png").toURI();
        } catch (URISyntaxException e) {
            // no thumbnail if the image location is not a valid URI
        }

        return uri;
    }

    @Override
    public Grouping getGrouping() {
        return new GroupingImpl("", Grouping.GroupType.UNDEFINED);
    }

    @Override
    public String getCondition() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return message;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public String getContent() {
        return "";
    }

    @Override
    public String getRitType() {
        return "";
    }

    @Override
    public String getAlternate() {
        // Throws NullPointerException if the entry was built with a null feed URI.
        return feedUri.toString();
    }

    @Override
    public FeedOptions getOptions() {
        return new FeedOptions();
    }

    @Override
    public TileFormat getTileFormat() {
        return TileFormat.STANDARD;
    }
    
    @Override
    public Date getDate() {
        // A new date is made on each call, so it gives the time of the call, not the time of the
        // failure.
        return new Date();
    }
}
