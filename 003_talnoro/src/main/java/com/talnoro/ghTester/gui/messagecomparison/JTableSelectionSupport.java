/*
 * Turns list selection changes of any number of tables into one stream of SelectionListener calls,
 * each carrying the changed table as the event source.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.util.EventObject;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Convenience class to detect selection change events on JTables.
 *
 */
public class JTableSelectionSupport {

    /**
     * Copy-on-write set: a listener added during notification does not disturb the loop already
     * running, and adding the same listener twice keeps one copy.
     */
    private final Set<SelectionListener> m_listeners = new CopyOnWriteArraySet<SelectionListener>();

    public JTableSelectionSupport(final JTable... sources) {

        for (final JTable table : sources) {
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(final ListSelectionEvent e) {
                    // Intermediate events sent while a selection is still being dragged are
                    // dropped, so listeners hear only the settled change.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    X_notifyListeners(new EventObject(table));
                }

                private void X_notifyListeners(final EventObject event) {
                    for (final SelectionListener l : m_listeners) {
                        l.selectionChanged(event);
                    }
                }
            });
        }
    }

    public void addSelectionListener(final SelectionListener listener) {

        if (listener != null) {
            m_listeners.add(listener);
        }
    }
}
