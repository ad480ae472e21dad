/*
 * Adapts the recording studio's monitor event list to the find framework. Searches run on a
 * background thread through an RsMonitorSearchHelper that is created lazily and receives the
 * target text plus header and regex flags read from two check boxes. The latest target is kept in
 * an atomic reference, so that selecting a result or building a filter asks the helper about that
 * same search. Selecting a result first checks that its event is still in the source list, then
 * asks the helper for the position; on callback it selects the event row, switches the message
 * viewer to the header or body tree and selects the path there. Clicking either check box fires
 * "search_criteria_changed", and the filter button's enablement follows "enabled_state_changed"
 * events.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.search;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.find.AbstractSearchSource;
import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.eventview.MessageViewer;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.SearchSourceGuiHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

public class RsMonitorSearchSource extends AbstractSearchSource {

    private final SortedList<RecordingStudioEvent> sortedSourceList;
    private final EventList<RecordingStudioEvent> sourceList;
    private final JTable eventTable;
    private final SearchSourceGuiHelper guiHelper;
    private final MessageViewer messageViewer;
    private final JCheckBox searchHeaderCheckBox;
    private final JCheckBox regexCheckBox;
    private final AbstractButton addFilterButton;

    private RsMonitorSearchHelper rsMonitorSearchHelper;
    /**
     * Written by performSearch and read by result selection, the existence check and the filter
     * button, so all of them query the helper with the target of the latest search.
     */
    private final AtomicReference<String> searchTarget = new AtomicReference<String>();

    public RsMonitorSearchSource(SortedList<RecordingStudioEvent> sortedSourceList, EventList<RecordingStudioEvent> sourceList, JTable eventTable, SearchSourceGuiHelper guiHelper, MessageViewer messageViewer, JCheckBox searchHeaderCheckBox, JCheckBox regexCheckBox, AbstractButton addFilterButton) {
        this.sortedSourceList = sortedSourceList;
        this.sourceList = sourceList;
        this.eventTable = eventTable;
        this.guiHelper = guiHelper;
        this.messageViewer = messageViewer;
        this.searchHeaderCheckBox = searchHeaderCheckBox;
        this.regexCheckBox = regexCheckBox;
        this.addFilterButton = addFilterButton;
        // The button stays disabled until propertyChange receives an "enabled_state_changed" event
        // whose new value is true.
        addFilterButton.setEnabled(false);

        addListeners();
    }

    @Override
    public boolean isPerformSearchOnBackgroundThread() {
        return true;
    }

    @Override
    public void deactivateSearch() {
        // Shuts down the helper and drops it, so the next performSearch builds a fresh one through
        // getSearchHelper; nothing happens if no search has run.
        if (rsMonitorSearchHelper != null) {
            rsMonitorSearchHelper.shutdown();
            rsMonitorSearchHelper = null;
        }
    }

    @Override
    public void cancelSearch() {
        if (rsMonitorSearchHelper != null) {
            // Unlike deactivateSearch, this keeps the helper, so results already found can still
            // be selected or turned into a filter.
            rsMonitorSearchHelper.cancelSearch();
        }
    }

    @Override
    public void performSearch(String target, BlockingQueue<Integer> resultQueue, BlockingQueue<Integer> progressQueue) {
        // The target is stored before searching, so later lookups by result number use the same
        // key the helper was given.
        searchTarget.set(target);
        getSearchHelper().search(target, buildSearchCriteria(), resultQueue, progressQueue);
    }

    @Override
    public int performSearch(String target) {
        // Only the queue-based overload is supported, which matches
        // isPerformSearchOnBackgroundThread returning true.
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearResults() {
    }

    @Override
    public void selectSearchResult(int searchResult) {
        // Skips results whose event index is -1 or no longer inside the source list, for example
        // index 10 when the list now holds 8 events.
        if (eventStillExists(searchResult)) {
            rsMonitorSearchHelper.findResultPosition(searchTarget.get(), searchResult, new OnPositionFound() {
                @Override
                public void onFound(final int eventIndex, final TreePath path, final boolean isHeader) {
                    // The event row is selected first so that the message viewer shows that event
                    // before the header or body tree path is selected in it.
                    selectEventAndScrollToVisible(eventIndex);
                    setSelectedTree(isHeader);
                    AbstractTreeTableSearchSource.selectTreePath(path, getTree(isHeader), null);
                }
            });
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("enabled_state_changed".equals(evt.getPropertyName())) {
            addFilterButton.setEnabled((Boolean) evt.getNewValue());
        }
    }

    private void setSelectedTree(final boolean isHeader) {
        if (isHeader) {
            messageViewer.selectHeaderTree();
        } else {
            messageViewer.selectBodyTree();
        }
    }

    private MessageTree getTree(boolean isHeader) {
        if (isHeader) {
            return messageViewer.getHeaderTree();
        } else {
            return messageViewer.getBodyTree();
        }
    }

    private boolean isResultInNewEvent(final int eventIndex) {
        // Compares against the lead selection, so a result inside the event already selected does
        // not select that event again.
        if (eventTable.getSelectionModel().getLeadSelectionIndex() != eventIndex) {
            return true;
        }
        return false;
    }

    private void selectEventAndScrollToVisible(final int eventIndex) {
        if (isResultInNewEvent(eventIndex)) {
            guiHelper.selectEvent(eventIndex);
        }
    }

    private boolean eventStillExists(int result) {
        int eventIndex = rsMonitorSearchHelper.getEventIndex(searchTarget.get(), result);
        if (eventIndex != -1) {
            if (eventIndex < sourceList.size()) {
                return true;
            }
            return false;
        }
        return false;
    }

    private RsMonitorSearchHelper getSearchHelper() {
        if (rsMonitorSearchHelper == null) {
            // Built on first use and discarded by deactivateSearch, so each activation gets its
            // own helper over the same sorted and source lists.
            rsMonitorSearchHelper = new RsMonitorSearchHelper(sortedSourceList, sourceList);
        }
        return rsMonitorSearchHelper;
    }

    private void addListeners() {
        ActionListener searchCriteriaChangedListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The event carries old value true and new value false, with the anonymous
                // listener as its source.
                firePropertyChange(new PropertyChangeEvent(this, "search_criteria_changed", true, false));
            }
        };

        searchHeaderCheckBox.addActionListener(searchCriteriaChangedListener);
        regexCheckBox.addActionListener(searchCriteriaChangedListener);
        addFilterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Gathers the sequence numbers of the events matching the latest target and hands
                // them to the GUI helper as a filter.
                guiHelper.addSequenceNumberFilter(rsMonitorSearchHelper.getMatchedEventSequenceNumbers(searchTarget.get()));
            }

        });
    }

    private SearchCriteria buildSearchCriteria() {
        // The flags are read when each search starts, so changing a check box only affects the
        // next search.
        return new SearchCriteria(searchHeaderCheckBox.isSelected(), regexCheckBox.isSelected());
    }

    /**
     * Callback through which the helper reports where a result lies: the event row, the tree path
     * inside that event's message, and whether that path is in the header tree or the body tree.
     */
    interface OnPositionFound {
        void onFound(final int eventIndex, final TreePath path, final boolean isHeader);
    }
}
