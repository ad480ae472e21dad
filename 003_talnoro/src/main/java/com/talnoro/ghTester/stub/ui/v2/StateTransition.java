/*
 * A bean for one transition in the stub state diagram, holding an actor, an event name and an
 * input action. The from-state, to-state and guard are read from and written to the input action
 * when it is a CaseActionDefinition. Their getters return null when the action is missing or of
 * another type, but the matching setters throw IllegalStateException, so callers must set a
 * suitable input action first. Only inputAction changes are published to property listeners; the
 * other setters fire nothing.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.utils.GeneralUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Bean that describes a state transition in the stub state diagram.
 * 
 * 
 */
public class StateTransition implements Cloneable {
    /**
     * Name under which setInputAction fires change events; listeners added for this name receive
     * them.
     */
    public static final String PROPERTY_INPUT_ACTION = "inputAction";
    public static final String USER_ACTOR = "User";

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * Defaults to USER_ACTOR, so a new transition counts as an operation transition until setActor
     * changes it.
     */
    private String actor = USER_ACTOR;
    private ActionDefinition inputAction;
    private String event;

    /**
     * Default empty constructor.
     */
    public StateTransition() {
    }

    /**
     * Copy constructor.
     */
    public StateTransition(StateTransition copy, Project project) {
        this.actor = copy.actor;
        this.event = copy.event;
        // Only the first element of the array returned by cloneActions is kept. Actor and event
        // are plain String references. The new instance has its own PropertyChangeSupport, so
        // listeners on the source are not carried over.
        this.inputAction = ActionDefinitionUtils.cloneActions(project, copy.inputAction)[0];
    }

    public final String getActor() {
        return this.actor;
    }

    public final ActionDefinition getInputAction() {
        return this.inputAction;
    }

    public final String getEvent() {
        return this.event;
    }

    public final String getOperation() {
        // For example, actor "User" with event "getQuote" returns "getQuote"; any other actor
        // returns null.
        return this.isOperationTransition() ? this.getEvent() : null;
    }

    public final boolean isOperationTransition() {
        // Calling equals on the constant means a null actor gives false instead of throwing.
        return USER_ACTOR.equals(this.getActor());
    }

    public final void setActor(final String actor) {
        this.actor = actor;
    }

    public final void setInputAction(final ActionDefinition inputAction) {
        final ActionDefinition before = this.inputAction;
        this.inputAction = inputAction;
        // PropertyChangeSupport skips the event when old and new are equal and non-null, so
        // setting the same action again notifies no one. Replacing null with null still fires.
        this.support.firePropertyChange(PROPERTY_INPUT_ACTION, before, this.inputAction);
    }

    public final void setEvent(final String event) {
        this.event = event;
    }

    public void setOperation(final String operation) {
        // Forcing the actor to USER_ACTOR makes getOperation return this operation afterwards.
        this.setActor(USER_ACTOR);
        this.setEvent(operation);
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(name, listener);
    }

    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(name, listener);
    }

    /**
     * Gets the description.
     * 
     * @return the value.
     */
    public String getDescription() {
        // Null when there is no input action; any action type supplies a business description.
        return this.getInputAction() == null ? null : this.getInputAction().getBusinessDescription();
    }

    /**
     * Gets the from.
     * 
     * @return the value.
     */
    public String getFrom() {
        // Start states are joined with ";" in the set iterator's order, so states A and B give
        // "A;B". setFrom splits its input on semicolons to set them back.
        return this.getInputAction() instanceof CaseActionDefinition ? StringUtils.join(((CaseActionDefinition) this.getInputAction()).getStubSessionProperties().getStartStates().iterator(),
                ";") : null;
    }

    /**
     * Gets the guard.
     * 
     * @return the value.
     */
    public DecisionProperties getGuard() {
        return this.getInputAction() instanceof CaseActionDefinition ? ((CaseActionDefinition) this.getInputAction()).getFilterExpresions() : null;
    }

    /**
     * Gets the to.
     * 
     * @return the value.
     */
    public String getTo() {
        return this.getInputAction() instanceof CaseActionDefinition ? ((CaseActionDefinition) this.getInputAction()).getStubSessionProperties().getFinishState() : null;
    }

    /**
     * Sets the description.
     * 
     * @param description
     *            the new value.
     */
    public void setDescription(final String description) {
        // Unlike setFrom and setTo, any action type is accepted here; only a missing action is
        // refused.
        if (this.getInputAction() == null) {
            throw new IllegalStateException("no message case");
        }

        this.getInputAction().setBusinessDescription(description);
    }

    /**
     * Sets the from.
     * 
     * @param from
     *            the new value.
     */
    public void setFrom(final String from) {
        // Throws when the action is null or not a CaseActionDefinition. Otherwise the string is
        // split on semicolons and passed through asSet to become the start states.
        if (!(this.getInputAction() instanceof CaseActionDefinition)) {
            throw new IllegalStateException("no message case");
        }

        ((CaseActionDefinition) this.getInputAction()).getStubSessionProperties().setStartStates(GeneralUtils.asSet(GeneralUtils.splitOnSemiColon(from)));
    }

    /**
     * Sets the to.
     * 
     * @param to
     *            the new value.
     */
    public void setTo(final String to) {
        // Same type check as setFrom. The finish state is stored as given, without splitting, so a
        // value containing ";" stays one state name.
        if (!(this.getInputAction() instanceof CaseActionDefinition)) {
            throw new IllegalStateException("no message case");
        }

        ((CaseActionDefinition) this.getInputAction()).getStubSessionProperties().setFinishState(to);
    }
}
