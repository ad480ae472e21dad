package com.talnoro.ghTester.homescreen.model;

import com.talnoro.ghTester.homescreen.ConditionEvaluator;
import com.talnoro.ghTester.homescreen.rome.FeedAggregator;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for activation of every content it loads, so that activating a sequence advances it and
 * notifies the section listeners.
 */
public class Section implements ContentActivationListener {

    /** The section's name. */
    private final String name;

    /**
     * Supplies the section id and keeps the sequence pointers, group id to content id, across
     * updates.
     */
    private final SectionState sectionState;

    /** All the home screen section listeners. */
    private final List<HomeScreenSectionListener> listeners = new ArrayList<>();

    /** All of this section's contents (visible and invisible). */
    private List<Content> allContents;

    /** This section's visible contents. */
    private Collection<Content> visibleContents;

    private final FeedAggregator feedAggregator;

    private final ConditionEvaluator conditionEvaluator;

    private final String defaultStyler;

    /** The filter used to restrict the feed content retrieved. */
    private final Predicate<Content> filter;

    /**
     * The placement property that overrides and provides more information than simply updating the orientation property.
     */
    private final String placement;

    /** The number of columns to use in the section's layout. */
    private final int columns;

    /**
     * Instantiates a new section.
     * 
     * @param name
     *            the section's name
     * @param downloader
     *            the feed downloader
     * @param sectionState
     *            the section state
     * @param contentFilter
     *            the filter used to restrict the feed content retrieved
     * @param conditionEvaluator
     *            the conditionEvaluator
     * @param defaultStyler
     *            the default styler
     * @param placement
     *            the placement of this section.
     * @param columns
     *            the number of columns in a layout.
     */
    public Section(final String name, final Resolver<URI> downloader, final SectionState sectionState, final Predicate<Content> contentFilter, final ConditionEvaluator conditionEvaluator,
            final String defaultStyler, final String placement, final int columns) {
        this.name = name;
        this.sectionState = sectionState;
        this.filter = contentFilter;
        this.conditionEvaluator = conditionEvaluator;
        this.defaultStyler = defaultStyler;
        this.placement = placement;
        this.columns = columns;
        feedAggregator = new FeedAggregator(downloader);
    }

    /**
     * Gets the identifier.
     * 
     * @return the identifier
     */
    public String getId() {
        return sectionState.getId();
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the defaultStyler
     */
    public String getDefaultStyler() {
        return defaultStyler;
    }

    /**
     * Gets the visible contents, retrieving them on first use.
     * 
     * @return a copy of the visible contents
     * @throws InterruptedException
     *             if interrupted while retrieving the contents
     */
    public synchronized List<Content> getContents() throws InterruptedException {
        // allContents stays null until the first update, so the feed is only retrieved on the
        // first call; later calls reuse that result.
        if (allContents == null) {
            update();
        }

        // Returned as a copy because visibleContents is a filtered view over an internal list.
        return new ArrayList<>(visibleContents);
    }

    /**
     * Gets the matching content.
     * 
     * @param contentId
     *            the content identifier
     * @return the matching content, or <code>null</code> if none match
     */
    public synchronized Content getContent(final String contentId) {
        // Searches all contents, including those hidden by their condition. A sequence matches
        // only by the id of its current entry.
        Content matchingContent = null;
        for (final Content content : allContents) {
            if (content.getId().equals(contentId)) {
                matchingContent = content;
                break;
            }
        }

        return matchingContent;
    }

    /**
     * Adds the feed.
     *
     * @param feedUri
     *            the feed URI
     * @param options
     *            the feed options
     */
    public void addFeed(final URI feedUri, final FeedOptions options) {
        feedAggregator.addFeed(PairValue.of(feedUri, options));
    }

    public List<PairValue<URI, FeedOptions>> getFeeds() {
        return feedAggregator.getFeeds();
    }

    @Override
    public void contentActivated(Content activatedContent) {
        // Only sequences react here: the next entry becomes current and the listeners are told the
        // section changed.
        if (activatedContent instanceof SequenceContent) {
            SequenceContent sequenceContent = (SequenceContent) activatedContent;
            sequenceContent.next();

            final Map<String, String> sequencePointers = new HashMap<>(sectionState.getSequencePointers());
            sequencePointers.put(sequenceContent.getGrouping().getId(), sequenceContent.getId());
            sectionState.setSequencePointers(sequencePointers);

            fireHomeScreenSectionChanged(this);
        }
    }

    /**
     * Adds the home screen section listener.
     * 
     * @param listener
     *            the listener
     */
    public void addHomeScreenSectionListener(HomeScreenSectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the home screen section listener.
     * 
     * @param listener
     *            the listener
     */
    public void removeHomeScreenSectionListener(HomeScreenSectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Update the section's contents.
     * 
     * @throws InterruptedException
     *             if interrupted while retrieving the contents
     */
    private void update() throws InterruptedException {
        allContents = feedAggregator.getEntries();

        // Registered on every content, visible or not.
        registerContentListeners(allContents);
        visibleContents = new ArrayList<>();
        for (Content content : allContents) {
            // This must run before updateSectionState. For a sequence it records each entry's
            // result, and setCurrentContent ignores ids without a true result. A sequence is
            // visible when its first entry's condition holds.
            if (content.evaluateCondition(conditionEvaluator)) {
                visibleContents.add(content);
            }
        }
        
        // Collections2.filter returns a live view rather than a copy. It is applied after the
        // condition check.
        visibleContents = Collections2.filter(visibleContents, filter);

        updateSectionState();
    }

    private void registerContentListeners(Collection<Content> contents) {
        for (final Content content : contents) {
            content.addActivationListener(this);

        }
    }

    private void updateSectionState() {
        // Rebuilds the pointer map from the visible sequences only. Groups that are no longer
        // visible drop out of the saved state, because the new map replaces the old one.
        final Map<String, String> sequencePointers = sectionState.getSequencePointers();
        final Map<String, String> newSequencePointers = new HashMap<>();
        for (final Content content : visibleContents) {
            if (content instanceof SequenceContent) {
                final Grouping group = content.getGrouping();
                // Only the first sequence seen for a group id sets that group's pointer.
                if (!newSequencePointers.containsKey(group.getId())) {
                    String sequencePointer = sequencePointers.get(group.getId());
                    // With no saved pointer, the sequence's own id is used. That is the id of its
                    // current entry, which is the first entry when none was set.
                    if (sequencePointer == null) {
                        sequencePointer = content.getId();
                    }

                    newSequencePointers.put(group.getId(), sequencePointer);

                    final SequenceContent sequenceContent = (SequenceContent) content;
                    // Has no effect if the saved entry's condition was not true at the last
                    // evaluation. The sequence then stays on its previous or first entry.
                    sequenceContent.setCurrentContent(sequencePointer);
                }
            }
        }
        sectionState.setSequencePointers(newSequencePointers);
    }

    /**
     * Fire home screen section changed.
     * 
     * @param section
     *            the section that changed
     */
    private void fireHomeScreenSectionChanged(Section section) {
        for (HomeScreenSectionListener l : listeners) {
            l.sectionChanged(section);
        }
    }

    /**
     * @return the placement. May be an empty string.
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * @return the columns.
     */
    public int getColumns() {
        return columns;
    }
}
