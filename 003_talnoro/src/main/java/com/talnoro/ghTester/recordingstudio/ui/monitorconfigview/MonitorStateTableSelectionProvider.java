/*
 * Exposes the monitor table's row selection to the workbench as a JFace selection of MonitorEntry
 * objects. It listens to the table's selection model and, once a change has stopped adjusting,
 * builds the current selection and passes one event to every registered listener. The selection is
 * read-only, because setSelection does nothing.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

class MonitorStateTableSelectionProvider implements ISelectionProvider, ListSelectionListener {
    
    private final MonitorStateTable m_table;
    
    private final MonitorStateModel m_model;
    
    /**
     * Guarded by its own lock for adding, removing and notifying.
     */
    private final List<ISelectionChangedListener> m_listeners = new ArrayList<ISelectionChangedListener>();

    public MonitorStateTableSelectionProvider(MonitorStateTable table, MonitorStateModel model) {
        m_table = table;
        m_model = model;

        m_table.getSelectionModel().addListSelectionListener(this);
    }
    
    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        synchronized(m_listeners) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        synchronized(m_listeners) {
            m_listeners.remove(listener);
        }
    }
    
    @Override
    public ISelection getSelection() {
        
        // Need to convert the selected table row(s) to MonitorEntrys
        String[] ids = m_table.getSelectedIds();
        // Entries follow the order of getSelectedIds, with each id looked up in the model at the
        // time of the call; the list that is handed out is an unmodifiable view.
        List<MonitorEntry> entries = new ArrayList<MonitorEntry>();
        
        for(String id : ids) {
            entries.add(m_model.getMonitorEntry(id));
        }
        
        return new StructuredSelection(Collections.unmodifiableList(entries));
    }

    @Override
    public void setSelection(ISelection selection) {
        // Not allowed to be set    
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Events that arrive while the selection is still adjusting, such as during a drag, are
        // skipped, so listeners are told only of the final selection.
        if (e.getValueIsAdjusting() == false) {
            X_fireSelectionChangedEvent();    
        }
    }
    
    private void X_fireSelectionChangedEvent() {
        // The selection is computed once and the same event is shared by all listeners.
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        
        synchronized(m_listeners) {
            for(ISelectionChangedListener listener : m_listeners) {
                listener.selectionChanged(event);
            }
        }
    }

}
