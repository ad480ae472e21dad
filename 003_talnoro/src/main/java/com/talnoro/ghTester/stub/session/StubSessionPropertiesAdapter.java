/*
 * Implements every listener callback as an empty method, so a subclass overrides only the
 * notifications it needs and silently ignores all the others.
 */
package com.talnoro.ghTester.stub.session;

import java.util.Collection;

public class StubSessionPropertiesAdapter implements StubSessionPropertiesListener {

    @Override
    public void keysChanged(Collection<String> key) {}

    @Override
    public void statesChanged(Collection<String> states) {}

    @Override
    public void stateEdited(String state, String newName) {}

    @Override
    public void stateDeleted(String state) {}

    @Override
    public void initialStateChanged() {}

    @Override
    public void modeChanged(StubSessionProperties.Mode oldValue, StubSessionProperties.Mode newValue) {}
}
