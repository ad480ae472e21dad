package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageFromProjectPathStrategy;
import com.talnoro.ghTester.gui.messagerepair.RepairUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContextEnvelope;
import com.talnoro.tags.TagDataStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A {@link ListIterator} of {@link ComparatorDataSource} instances.
 *
 * @param <T>
 *            the <code>ActionDefinition</code> type
 *
 */
public class DefaultComparatorDataSourceProvider<T extends ActionDefinition> implements ComparatorDataSourceProvider<T> {

    /** a <code>PropertyChangeSupport</code> */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /** the expected nodes */
    private final List<ExpectedHandler<T>> expectedHandlers;

    /** the received data */
    private final FieldUpdateContextEnvelope received;

    private final Project project;

    private final DefaultFieldActionProcessingContext messageProcessingContext;
    private final TagDataStore tds;

    /** a cursor over the item index */
    private int cursor;

    /**
     * Keyed by list index. Each data source is built on first visit and reused, so returning to an
     * index gives the same instance.
     */
    private final Map<Integer, ComparatorDataSource<T>> cachedDataSources = new HashMap<>();


    /**
     * Creates a new <code>DefaultComparatorDataSourceProvider</code>.
     *
     * @param expectedHandlers
     *            the handlers of the expected nodes
     * @param received
     *            the received data
     * @param selectedActionId
     *            the ID of the initially selected action, possibly <code>null</code>
     * @param project
     *            the project
     * @param tds
     *            the tag data store
     */
    public DefaultComparatorDataSourceProvider(final List<ExpectedHandler<T>> expectedHandlers,
                                               final FieldUpdateContextEnvelope received,
                                               final String selectedActionId,
                                               final Project project,
                                               final TagDataStore tds) {
        this.expectedHandlers = expectedHandlers;
        this.received = received;

        this.project = project;
        this.tds = tds;
        // The cursor is -1 when no ID is given or none matches, so the first next() returns index
        // 0.
        cursor = getCursorInitValue(expectedHandlers, selectedActionId);
        this.messageProcessingContext = new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, new ProjectTagDataStore(project), new MessageFromProjectPathStrategy(project));
    }


    @Override
    public int size() {
        return expectedHandlers.size();
    }

    @Override
    public ListIterator<ComparatorDataSource<T>> iterator() {
        // The new iterator shares this handler list and received envelope but starts with cursor
        // -1 and an empty cache.
        return new DefaultComparatorDataSourceProvider<>(expectedHandlers, received, null,  project, tds);
    }

    @Override
    public boolean hasNext() {
        // The cursor is the index of the last item returned. With 3 handlers, this is true for
        // cursors -1, 0 and 1.
        if (cursor + 1 < size()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true when there is no next item, so the end counts as visited.
     */
    @Override
    public boolean hasNextBeenVisited() {
        if (hasNext()){
            ComparatorDataSource<T> ds = cachedDataSources.get(cursor + 1);
            if (ds != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public ComparatorDataSource<T> next() {
        // incrementCursor fires has_next and has_previous before the "next" event below.
        ComparatorDataSource<T> ds = cachedDataSources.get(incrementCursor());
        if(ds == null){
            ds = buildDataSource(cursor);
            cachedDataSources.put(cursor, ds);
        }

        // The old value is null, so PropertyChangeSupport always delivers this event.
        changeSupport.firePropertyChange("next", null, ds);
        return ds;
    }

    @Override
    public boolean hasPrevious() {
        if (cursor > 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean hasPreviousBeenVisited() {
        // Returns true when there is no previous item, so the start counts as visited.
        if (hasPrevious()){
            ComparatorDataSource<T> ds = cachedDataSources.get(cursor - 1);
            if (ds != null) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public ComparatorDataSource<T> previous() {
        ComparatorDataSource<T> ds = cachedDataSources.get(decrementCursor());
        if(ds == null){
            ds = buildDataSource(cursor);
            cachedDataSources.put(cursor, ds);
        }
        changeSupport.firePropertyChange("previous", null, ds);
        return ds;
    }

    @Override
    public int nextIndex() {
        // When there is nothing further, returns size(), as the ListIterator contract requires.
        return hasNext() ? cursor + 1 : size();
    }

    @Override
    public int previousIndex() {
        return hasPrevious() ? cursor - 1 : -1;
    }


    @Override
    public void remove() {
        // Removes the item at the cursor, then steps back one so that next() returns the item that
        // moved into this index.
        cachedDataSources.remove(Integer.valueOf(cursor));
        expectedHandlers.remove(cursor);
        for (int i = cursor + 1; i <= expectedHandlers.size(); i++) {
            ComparatorDataSource<T> moved = cachedDataSources.remove(Integer.valueOf(i));
            if (moved != null) {
                cachedDataSources.put(i - 1, moved);
            }
        }
        cursor--;
    }

    @Override
    public void set(final ComparatorDataSource<T> e) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(final ComparatorDataSource<T> e) {
        throw new UnsupportedOperationException();
    }


    /**
     * If there is no current cursor then the current cursor is considered to be the first item.
     * @return the ComparatorDataSource at the current cursor, or the first item if there is no current cursor.
     */
    @Override
    public ComparatorDataSource<T> getCurrent() {
        // A cursor of -1 means nothing has been visited; index 0 is built without moving the
        // cursor. An empty list gives NoSuchElementException.
        int current = cursor == -1 ? 0 : cursor;
        ComparatorDataSource<T> ds = cachedDataSources.get(current);
        if (ds == null) {
            ds = buildDataSource(current);
            cachedDataSources.put(current, ds);
        }
        return ds;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * @return the initial value of the cursor
     */
    private int getCursorInitValue(final List<ExpectedHandler<T>> expectedHandlers,
                                   final String selectedActionId) {
        int index = -1;

        if (selectedActionId != null) {
            for (int i = 0; i < expectedHandlers.size(); i++) {
                ExpectedHandler<T> child = expectedHandlers.get(i);

                // The first match wins. Every handler's action definition must have a non-null ID.
                if (child.getActionDefinition().getID().equals(selectedActionId)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Increments the cursor and fires a {@link PropertyChangeEvent}.
     *
     * @return the value of the incremented cursor
     */
    private int incrementCursor() {
        // The old flags are read before the change so that fireCursorChanged can tell which ones
        // flipped.
        final boolean oldNext = hasNext();
        final boolean oldPrevious = hasPrevious();

        cursor++;
        fireCursorChanged(oldNext, oldPrevious);
        return cursor;
    }

    /**
     * Decrements the cursor and fires a {@link PropertyChangeEvent}.
     *
     * @return the value of the decremented cursor
     */
    private int decrementCursor() {
        final boolean oldNext = hasNext();
        final boolean oldPrevious = hasPrevious();

        cursor--;
        fireCursorChanged(oldNext, oldPrevious);
        return cursor;
    }

    /**
     * Fires a {@link PropertyChangeEvent} that the cursor has changed.
     *
     * @param oldNext
     *            the old {@link #hasNext()} value
     * @param oldPrevious
     *            the old {@link #hasPrevious()} value
     */
    private void fireCursorChanged(final boolean oldNext, final boolean oldPrevious) {
        // Events fire only on transitions. With 2 handlers, moving from 0 to 1 turns has_next from
        // true to false.
        if (oldNext != hasNext()) {
            changeSupport.firePropertyChange("has_next", oldNext, hasNext());
        }

        if (oldPrevious != hasPrevious()) {
            changeSupport.firePropertyChange("has_previous", oldPrevious, hasPrevious());
        }
    }

    /**
     * Builds a data source.
     *
     * @param expectedIndex
     *            the index of the expected node
     * @return the data source
     */
    private ComparatorDataSource<T> buildDataSource(final int expectedIndex) {
        ExpectedHandler<T> expectedHandler;

        try {
            expectedHandler = expectedHandlers.get(expectedIndex);
        } catch (final IndexOutOfBoundsException e) {
            throw new NoSuchElementException(MessageFormat.format(GHMessages.DefaultComparatorDataSourceProvider_noElementExist,expectedIndex));
        }

        return new DefaultComparatorDataSource<>(expectedHandler,
        		prepareReceived(expectedHandler.getExpected()));
    }

    /**
     * Prepares received data to be presented in the comparator.
     *
     * @param expected
     *            the expected node
     * @return the prepared received data
     */
    private Envelope<MessageFieldNode> prepareReceived(final FormattedEnvelope expected) {
        // The one shared received envelope is rebuilt and then expanded against this expected node
        // before field actions run. This order is kept for each data source built.
        received.rebuildNode();
        RepairUtils.expandExpectedNodes(expected, received, project, tds);

        ComparatorUtils.processExpansion(received, messageProcessingContext);

        return Envelopes.create(received.getHeader(), received.getBody());
    }
}
