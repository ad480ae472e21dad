/*
 * Presents several content items as one, picking the first whose last evaluated condition held and
 * delegating every getter and activation to it. evaluateCondition must run before any getter,
 * because it fills the per-id results the selection reads.
 */
package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.ConditionEvaluator;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Models a `Group`, this is a collection of mutually exclusive {@link Content} elements within one {@link Grouping}.
 *
 */
public class GroupContent extends AbstractContent {

    /**
     * Keyed by id in insertion order; adding a second item with an existing id replaces the first
     * but keeps its original position.
     */
    private final Map<String, Content> contents = new LinkedHashMap<>();
    private final Map<String, Boolean> conditionResults = new HashMap<>();

    public void addContent(Content content) {
        contents.put(content.getId(), content);
    }

    public Content getCurrentContent() {
        for (Content content : contents.values()) {
            // Each looked-up result is unboxed, so every item must have been evaluated since it
            // was added. Example: results A=false, B=true, C=true give B.
            if (conditionResults.get(content.getId())) {
                return content;
            }
        }
        // Thrown when no item's condition held.
        throw new IllegalStateException();
    }

    @Override
    public String getId() {
        return getCurrentContent().getId();
    }

    @Override
    public String getTitle() {
        return getCurrentContent().getTitle();
    }

    @Override
    public String getDescription() {
        return getCurrentContent().getDescription();
    }

    @Override
    public String getCondition() {
        return getCurrentContent().getCondition();
    }

    @Override
    public Grouping getGrouping() {
        return getCurrentContent().getGrouping();
    }

    @Override
    public URI getImageUri() {
        return getCurrentContent().getImageUri();
    }

    @Override
    public Date getDate() {
        return getCurrentContent().getDate();
    }

    @Override
    public FeedOptions getOptions(){
        return getCurrentContent().getOptions();
    }

    @Override
    public TileFormat getTileFormat() {
        return getCurrentContent().getTileFormat();
    }

    @Override
    protected void doActivate() {
        // The chosen child fires its own listeners, then AbstractContent.activate fires this
        // group's.
        getCurrentContent().activate();
    }

    @Override
    public boolean evaluateCondition(ConditionEvaluator evaluator) {
        boolean any = false;
        for (Content content : contents.values()) {
            boolean evaluateCondition = content.evaluateCondition(evaluator);
            conditionResults.put(content.getId(), evaluateCondition);
            // Non-short-circuit or, so every item is still evaluated and recorded after one
            // passes.
            any |= evaluateCondition;
        }
        return any;
    }
}
