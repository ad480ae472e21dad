/*
 * This interface supplies the editor's data: the stub definition, its event-handler list and
 * operation IDs, and get-or-create helpers for the input and output actions of a handler and for
 * new handlers. Each default method reads straight from the StubDefinition returned by
 * getResource, so an implementation has to provide only the abstract methods. The editor listens
 * to the list from getTransitions to keep its operation IDs up to date.
 */
package com.talnoro.ghTester.stub.ui.v2;

import ca.odell.glazedlists.EventList;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.stub.session.StubSessionProperties;

import java.util.Collection;
import java.util.Set;

public interface StubEditorV2Model {
    StubDefinition getResource();
    EventList<EventHandler> getTransitions();

    Set<String> getOperationIds();

    ActionDefinition getOrCreateInputAction(EventHandler transition);
    ActionDefinition getOrCreateInputAction(EventHandler transition, boolean force);
    EventHandler createEventHandler();

    void toDefaultCase(EventHandler transition);

    void toMessageCase(EventHandler transition);

    /**
     * The send reply or publish action among the handler's activities. With create set and none
     * there, a response for operationId (the handler's own operation when null) is added first.
     */
    MessageActionDefinition getOrCreateOutputAction(EventHandler transition, String operationId, boolean create);

    /**
     * Like the other default methods, this one calls getResource on every call and keeps nothing
     * cached.
     */
    default Collection<Behaviour> getBehaviours() {
        return getResource().getBehaviours();
    }

    default DataModelRef getDataModelRef() {
        return getResource().getDataModelRef();
    }

    default boolean isDataModelSet() {
        return getResource().isDataModelSet();
    }

    default StubProperties getStubProperties() {
        return getResource().getProperties();
    }

    default StubSessionProperties getStubSessionProperties() {
        return getResource().getSessionProperties();
    }

}
