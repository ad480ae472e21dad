/*
 * Filters recorded events by the monitors selected in the monitor configuration view. Each
 * selection there builds a matcher over the selected monitor IDs and fires it to the list; an
 * empty set matches every event.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.matchers.AbstractMatcherEditor;
import ca.odell.glazedlists.matchers.Matcher;

import com.talnoro.eclipse.ui.ISelectionListener;
import com.talnoro.eclipse.ui.IWorkbenchPart;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.MonitorConfigViewPart;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class MonitorSelectionMatcherEditor extends AbstractMatcherEditor<RecordingStudioEvent> implements ISelectionListener {

    private class MonitorSelectionMatcher implements Matcher<RecordingStudioEvent> {

        private final Set<String> selectedMonitorIds;

        public MonitorSelectionMatcher(Set<String> selectedMonitorIds) {
            this.selectedMonitorIds = selectedMonitorIds;
        }

        @Override
        public boolean matches(RecordingStudioEvent e) {
            // An empty set means no filtering, so clearing the view's selection shows all events
            // again.
            return selectedMonitorIds.isEmpty() || selectedMonitorIds.contains(e.getMonitorId());
        }

    }

    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        // Selections from other parts, or of other kinds, leave the current matcher in place.
        if ((Object) part instanceof MonitorConfigViewPart && selection instanceof StructuredSelection) {
            final Iterator< ? > iterator = ((StructuredSelection) selection).iterator();

            final Set<String> selectedMonitorIds = new HashSet<>();

            while (iterator.hasNext()) {
                final Object element = iterator.next();
                // Elements other than monitor entries are skipped; if none are left, the empty set
                // matches every event.
                if (element instanceof MonitorEntry) {
                    selectedMonitorIds.add(((MonitorEntry) element).getId());
                }
            }
            fireChanged(new MonitorSelectionMatcher(selectedMonitorIds));
        }
    }

}
