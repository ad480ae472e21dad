/*
 * Base stub editor model over one StubDefinition: behaviours, data model reference, properties and
 * session properties are all read from that stub on each call rather than cached. The constructor
 * listens to the stub's session properties, so renaming or deleting a state rewrites the from and
 * to ids on the transitions returned by getTransitions.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.datamodel.runtime.DataModelRef;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.StubProperties;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractStubEditorV2Model implements StubEditorV2Model {

    private final StubDefinition m_stub;

    protected AbstractStubEditorV2Model(StubDefinition stub) {
        this.m_stub = stub;
        // Must follow the assignment above, since getStubSessionProperties reads m_stub.
        getStubSessionProperties().addStubSessionPropertiesListener(new StatesListener());
    }

    @Override
    public Collection<Behaviour> getBehaviours() {
        return getResource().getBehaviours();
    }

    @Override
    public DataModelRef getDataModelRef() {
        return getResource().getDataModelRef();
    }

    @Override
    public boolean isDataModelSet() {
        // False when the reference name is null or empty.
        return StringUtils.isNotEmpty(getDataModelRef().getName());
    }

    @Override
    public final Set<String> getOperationIds() {
        // A HashSet drops duplicates and null operations are skipped, e.g. transitions with
        // operations "op1", "op1" and null yield {"op1"}; the fresh set is wrapped read-only.
        Set<String> ids = new HashSet<String>();
        for (EventHandler state : getTransitions()) {
            if (state.getOperation() != null) {
                ids.add(state.getOperation());
            }
        }
        return Collections.unmodifiableSet(ids);
    }

    @Override
    public StubDefinition getResource() {
        return m_stub;
    }

    @Override
    public StubProperties getStubProperties() {
        return getResource().getProperties();
    }

    @Override
    public StubSessionProperties getStubSessionProperties() {
        return getResource().getSessionProperties();
    }

    private class StatesListener extends StubSessionPropertiesAdapter {

        @Override
        public void stateDeleted(String stateId) {
            // A deletion is handled as a rename to null, which clears every from or to that
            // pointed at the state.
            stateEdited(stateId, null);
        }

        @Override
        public void stateEdited(String fromId, String toId) {
            Collection<EventHandler> transitions = getTransitions();
            for (EventHandler stateTransition : transitions) {
                // Null-safe comparison; from and to are checked separately, so a self-loop A to A
                // becomes B to B.
                if (ObjectUtils.equals(stateTransition.getFrom(), fromId)) {
                    stateTransition.setFrom(toId);
                }
                if (ObjectUtils.equals(stateTransition.getTo(), fromId)) {
                    stateTransition.setTo(toId);
                }
            }
        }

    }
}
