package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.ConditionEvaluator;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a group of contents one at a time; the Content getters all delegate to the current entry.
 * Entries keep their insertion order.
 */
public class SequenceContent extends AbstractContent {

    /** The content within this sequence. */
    private final Map<String, Content> contents = new LinkedHashMap<>();

    /**
     * Results of the last evaluateCondition, by entry id. setCurrentContent only accepts ids
     * recorded as true here.
     */
    private final Map<String, Boolean> conditionResults = new HashMap<>();

    /** The activated sequence pointer. */
    private String contentPointer;

    /**
     * Adds the content.
     * 
     * @param content
     *            the content to add
     */
    public void addContent(Content content) {
        // Adding an id that is already present replaces the old entry but keeps its original
        // position.
        contents.put(content.getId(), content);
    }

    /**
     * Sets the current content. This method is a no-op unless the specified content identifier's condition was last
     * evaluated as true.
     * 
     * @param contentId
     *            the specified content identifier
     */
    public void setCurrentContent(String contentId) {
        Boolean conditionResult = conditionResults.get(contentId);
        if (conditionResult != null && conditionResult.booleanValue()) {
            contentPointer = contentId;
        }
    }

    /**
     * Gets the currently active content within this sequence.
     * 
     * @return the activated content identifier, or the first content in the sequence if no content has been active yet
     */
    public Content getCurrentContent() {
        if (contentPointer != null) {
            Content content = contents.get(contentPointer);
            if (content != null) {
                return content;
            }
        }

        // Falls back to the first entry when no pointer is set or the pointer names no entry.
        // Throws NoSuchElementException when the sequence is empty.
        return contents.values().iterator().next();
    }

    /**
     * Makes the next content in the sequence active. If the current content is the last in the sequence, it stays
     * active.
     */
    public void next() {
        // Moves one step at most. If the following entry's condition was not last evaluated as
        // true, or the current entry is last, the pointer stays where it is.
        Content current = getCurrentContent();
        for (Iterator<Content> iter = contents.values().iterator(); iter.hasNext();) {
            Content content = iter.next();
            if (content.getId().equals(current.getId())) {
                if (iter.hasNext()) {
                    setCurrentContent(iter.next().getId());
                }
            }
        }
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
    public FeedOptions getOptions() {
        return getCurrentContent().getOptions();
    }

    @Override
    public TileFormat getTileFormat() {
        return getCurrentContent().getTileFormat();
    }

    @Override
    protected void doActivate() {
        getCurrentContent().activate();
    }

    @Override
    public boolean evaluateCondition(ConditionEvaluator conditionEvaluator) {
        // Every entry is evaluated so that conditionResults is complete, but the sequence's own
        // result is its first entry's result.
        Boolean sequenceResult = null;
        for (Content content : contents.values()) {
            boolean conditionResult = content.evaluateCondition(conditionEvaluator);
            if (sequenceResult == null) {
                sequenceResult = conditionResult;
            }
            conditionResults.put(content.getId(), conditionResult);
        }

        return sequenceResult;
    }

}
