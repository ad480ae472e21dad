package com.talnoro.ghTester.stub.ui.v2;

import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;

import java.util.Set;

/**
 * Source of the stub and its handlers. StubEditorV2 listens to getTransitions and reads it under
 * its read lock.
 */
public interface StubEditorV2Model {
    StubDefinition getResource();
    EventList<EventHandler> getTransitions();

    Set<String> getOperationIds();

    ActionDefinition getOrCreateInputAction(EventHandler transition);
    ActionDefinition getOrCreateInputAction(EventHandler transition, boolean force);
    EventHandler createEventHandler();

    void toDefaultCase(EventHandler transition);

    void toMessageCase(EventHandler transition);

}
