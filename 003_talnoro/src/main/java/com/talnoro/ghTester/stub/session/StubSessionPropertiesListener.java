/*
 * Callbacks fired after a StubSessionProperties change; stateEdited carries a renamed state's old
 * and new name.
 */
package com.talnoro.ghTester.stub.session;

import java.util.Collection;

public interface StubSessionPropertiesListener {
    void statesChanged(Collection<String> states);
    void stateEdited(String state, String newName);
    void stateDeleted(String state);
    void keysChanged(Collection<String> keys);
    void initialStateChanged();
    void modeChanged(StubSessionProperties.Mode oldValue, StubSessionProperties.Mode newValue);
}
