/*
 * Holds a content item that carries only a text string, returned as its description. Title, id and
 * condition are empty, there are no options or image, and activating it does nothing.
 */
package com.talnoro.ghTester.homescreen.ui;

import com.talnoro.ghTester.homescreen.model.AbstractContent;
import com.talnoro.ghTester.homescreen.model.FeedOptions;
import com.talnoro.ghTester.homescreen.model.Grouping;
import com.talnoro.ghTester.homescreen.model.GroupingImpl;

import java.net.URI;
import java.util.Date;

public class PlaceHolderContent extends AbstractContent {

    private String text;

    public PlaceHolderContent(String text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public FeedOptions getOptions() {
        return FeedOptions.NO_OPTIONS;
    }

    @Override
    public URI getImageUri() {
        return null;
    }

    @Override
    public String getId() {
        return "";
    }

    @Override
    public Grouping getGrouping() {
        // A new undefined grouping is built on every call, so two calls return different
        // instances.
        return new GroupingImpl("", Grouping.GroupType.UNDEFINED);
    }

    @Override
    protected void doActivate() {
    }

    @Override
    public String getDescription() {
        return getText();
    }

    @Override
    public String getCondition() {
        return "";
    }

    @Override
    public Date getDate() {
        // The date is the time of each call, so it changes every time it is read.
        return new Date();
    }
}
