/*
 * Keeps the registered listeners of a StubSessionProperties and relays each change to them, with
 * one fire method per callback. The listener set is a CopyOnWriteArraySet, so each listener is
 * registered at most once. Each fire loop walks a snapshot, so listeners can add or remove
 * listeners during a callback without disturbing that loop.
 */
package com.talnoro.ghTester.stub.session;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class StubSessionPropertiesSupport {
    private final Set<StubSessionPropertiesListener> m_listeners = new CopyOnWriteArraySet<StubSessionPropertiesListener>();

    public void addStubSessionPropertiesListener(StubSessionPropertiesListener listener) {
        m_listeners.add(listener);
    }

    public void removeStubSessionPropertiesListener(StubSessionPropertiesListener listener) {
        m_listeners.remove(listener);
    }

    public void fireKeysChanged(Collection<String> keys) {
        for (StubSessionPropertiesListener listener : m_listeners) {
            listener.keysChanged(keys);
        }
    }

    public void fireStateDeleted(String state) {
        for (StubSessionPropertiesListener listener : m_listeners) {
            listener.stateDeleted(state);
        }
    }

    public void fireStatesChanged(Collection<String> states) {
        for (StubSessionPropertiesListener listener : m_listeners) {
            listener.statesChanged(states);
        }
    }

    public void fireStateUpdated(String state, String newName) {
        for (StubSessionPropertiesListener listener : m_listeners) {
            listener.stateEdited(state, newName);
        }
    }

    public void fireInitialStateChanged() {
        for (StubSessionPropertiesListener listener : m_listeners) {
            listener.initialStateChanged();
        }
    }

    /**
     * Unlike the other fire methods it filters, sending nothing when both modes are the same
     * constant; this lets setMode call it on every change request.
     */
    public void fireModeChanged(StubSessionProperties.Mode oldValue, StubSessionProperties.Mode newValue) {
        if(oldValue != newValue){
            for (StubSessionPropertiesListener listener : m_listeners) {
                listener.modeChanged(oldValue, newValue);
            }
        }
    }
}
