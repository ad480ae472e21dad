package com.talnoro.ghTester.bpm.action.gui;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.MessageEditorPanelListener;
import com.talnoro.lang.PropertyChangeProducer;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the BPM step panels: keeps the change listeners, and turns the changes of the panel's parts (message
 * editors, and panels that fire {@value #PANEL_CHANGED_PROPERTY}) into a component change.
 */
public abstract class AbstractBPMConfigComponent implements BPMConfigComponent {

    /** The property that the BPM sub-panels fire on every edit. */
    static final String PANEL_CHANGED_PROPERTY = "panel_changed_property";

    private final List<ChangeListener> m_listeners = new CopyOnWriteArrayList<ChangeListener>();

    private final PropertyChangeListener m_partListener = evt -> fireComponentChanged();

    @Override
    public void addComponentChangeListener(ChangeListener listener) {
        m_listeners.add(listener);
    }

    /** Tells the listeners that the panel was edited. */
    protected void fireComponentChanged() {
        final ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : m_listeners) {
            l.stateChanged(event);
        }
    }

    /** Passes on the changes of a panel part that is a Swing component. */
    protected void addChangeListener(Component part) {
        part.addPropertyChangeListener(PANEL_CHANGED_PROPERTY, m_partListener);
    }

    /** Passes on the changes of a panel part. */
    protected void addChangeListener(PropertyChangeProducer part) {
        part.addPropertyChangeListener(PANEL_CHANGED_PROPERTY, m_partListener);
    }

    /** Passes on the edits of the messages in the editors. */
    protected void addMessageEditorPanelListener(MessageEditorPanel... panels) {
        for (MessageEditorPanel panel : panels) {
            panel.addMessageEditorPanelListener(new MessageEditorPanelListener() {
                @Override
                public void messageChanged() {
                    fireComponentChanged();
                }
            });
        }
    }

    /** By default there is no edit in progress. */
    @Override
    public boolean stopEditing() {
        return true;
    }
}
