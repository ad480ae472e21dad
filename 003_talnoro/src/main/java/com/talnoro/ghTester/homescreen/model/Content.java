/*
 * Contract for a home-screen item: descriptive getters, a condition checked through a
 * ConditionEvaluator, and activation that notifies registered listeners.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.ConditionEvaluator;

import java.net.URI;
import java.util.Date;

public interface Content {

    String getId();

    String getTitle();

    String getDescription();

    String getCondition();

    Grouping getGrouping();

    FeedOptions getOptions();

    TileFormat getTileFormat();

    URI getImageUri();

    Date getDate();

    void activate();

    void removeActivationListener(ContentActivationListener listener);

    void addActivationListener(ContentActivationListener listener);

    /**
     * Returns whether the item should be available, using the given evaluator for its condition.
     */
    boolean evaluateCondition(ConditionEvaluator evaluator);

}
