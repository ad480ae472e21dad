/*
 * Merges selection changes from several JTables into one stream for SelectionListener objects.
 * addListeners hooks each table's selection model, and once a change settles every registered
 * listener gets an EventObject whose source is that table.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.util.EventObject;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Aggregate listeners on a number of JTable instances.
 *
 *
 */
public class JTableSelectionAggregator {

    /**
     * Copy-on-write, so listeners may be added or removed while a notification loop runs; each
     * listener is held once.
     */
    private final Set<SelectionListener> listeners = new CopyOnWriteArraySet<>();

    public void addSelectionListener(SelectionListener listener){
        if (listener != null) {
            listeners .add(listener);
        }
    }

    public void removeSelectionListener(SelectionListener listener){
        listeners.remove(listener);
    }

    public void addListeners(final JTable... sources) {
        for (final JTable table : sources) {
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    // Skips the in-between events of a drag, so listeners hear only the final
                    // selection.
                    if (!e.getValueIsAdjusting()){
                        notifyListeners(new EventObject(table));
                    }
                }
            });
        }
    }

    private void notifyListeners(EventObject event){
        for (SelectionListener l : listeners){
            l.selectionChanged(event);
        }
    }
}
