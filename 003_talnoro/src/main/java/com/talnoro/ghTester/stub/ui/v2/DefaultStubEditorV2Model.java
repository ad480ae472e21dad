/*
 * Keeps a Glazed Lists list of EventHandler transitions in step with a stub's action tree. The
 * constructor first checks canRepresent. It then builds one transition per case under each
 * top-level switch, and only after that attaches a list listener, so the initial fill is not
 * written back into the stub. From then on, deleting a transition removes its case from the stub,
 * inserting one attaches a case at the position implied by earlier transitions on the same switch,
 * and updating one reorders the case nodes. A session-properties listener rewrites from/to state
 * names across all transitions when a state is renamed or deleted.
 */
package com.talnoro.ghTester.stub.ui.v2;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;

import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.SendReplyActionDefintion;
import com.talnoro.ghTester.gui.SendReplyActionMessage;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.EventSwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.session.StubSessionProperties;
import com.talnoro.ghTester.stub.session.StubSessionPropertiesAdapter;
import com.talnoro.lang.Visitor;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class DefaultStubEditorV2Model implements StubEditorV2Model {

	/**
	 * Transitions in display order; the child position of a case under its switch is derived from
	 * how many earlier transitions sit on that same switch.
	 */
	private final EventList<EventHandler> transitions;
	private final StubDefinition stub;

	public DefaultStubEditorV2Model(final StubDefinition stub) {
		// With a null reason list, canRepresent returns false at the first problem found, because
		// addReason returns false for a null collection.
		if(!canRepresent(stub, null)) {
			throw new IllegalArgumentException("This stub cannot be represented as a v2 stub");
		}

		this.stub = stub;
		// Keeps each transition's from and to states in line with state renames and deletions on
		// the stub's session properties.
		getResource().getSessionProperties().addStubSessionPropertiesListener(new StatesListener());
		this.transitions = new BasicEventList<>();

		// Switches whose resource is an EventSwitchActionDefinition give transitions keyed by
		// actor and event; every other top-level node is treated as an operation switch keyed by
		// the operation id it was generated from.
		for (final TestNode switchNode : stub.getActionTree().getChildArray()) {
			if (switchNode.getResource() instanceof EventSwitchActionDefinition) {
				createCasesForBehaviourSwitch(switchNode);
			} else {
				createCasesForOperationSwitch(switchNode);
			}
		}

		// Attached after the initial fill, so the add calls made by createCases do not reach
		// insertIntoStub.
		this.transitions.addListEventListener(new ListEventListener<EventHandler>() {
            @Override
            public void listChanged(ListEvent<EventHandler> listChanges) {
                // Each change in the batch is handled in turn; a transition with no input action
                // has no case in the stub, so inserts and updates for it are skipped.
                while (listChanges.hasNext() && listChanges.next()) {
                    final int index = listChanges.getIndex();
                    if (listChanges.getType() == ListEvent.DELETE) {
                        // After a delete the transition is no longer in the source list, so it is
                        // read from the old value rather than by index.
                        final EventHandler transition = listChanges.getOldValue();
                        final ActionDefinition removed = transition.getInputAction();
                        if (removed != null) {
                            StubV2Utils.removeCase(getResource(), removed.getID());
                        }
                    } else if (listChanges.getType() == ListEvent.INSERT) {
                        // For inserts and updates the index refers to the list after the change,
                        // so the transition is read from the source list at that index.
                        final EventHandler transition = listChanges.getSourceList().get(index);
                        if (transition.getInputAction() != null) {
                            insertIntoStub(transition, index);
                        }
                    } else if (listChanges.getType() == ListEvent.UPDATE) {
                        final EventHandler transition = listChanges.getSourceList().get(index);
                        if (transition.getInputAction() != null) {
                            // An update at an index is treated as a reorder: moveCase brings the
                            // case node to the child position matching that index.
                            moveCase(transition, index);
                        }
                    }
                }
            }
        });
	}

	@Override
	public EventHandler createEventHandler() {
		return new EventHandler(this);
	}

	@Override
	public final Set<String> getOperationIds() {
		// Null operations are skipped and duplicates collapse in the set; the result is empty when
		// no transition has an operation.
		final Set<String> ids = new HashSet<>();
		for(final EventHandler state : getTransitions()) {
			if(state.getOperation() != null) {
				ids.add(state.getOperation());
			}
		}

		return Collections.unmodifiableSet(ids);
	}


	@Override
	public ActionDefinition getOrCreateInputAction(final EventHandler transition) {
		final ActionDefinition inputAction = transition.getInputAction();
		if (inputAction == null) {
			// A response is created only when the recordable for the transition's operation has an
			// IN_OUT or IN_OUT_PUBLISH MEP type.
			return getOrCreateInputAction(transition, requiresOutput(transition));
		}
		return inputAction;
	}


	private boolean requiresOutput(EventHandler transition) {
		final Recordable recordable = StubV2Utils.getRecordable(getResource().getProject(), transition.getOperation());
		// No recordable found for the operation means no output is required.
		if(recordable != null) {
			final MEPType mepType = recordable.getProperties().getMEPType();
			if(mepType == MEPType.IN_OUT || mepType == MEPType.IN_OUT_PUBLISH) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ActionDefinition getOrCreateInputAction(final EventHandler transition, final boolean withOutput) {
		ActionDefinition inputAction = transition.getInputAction();
		if(inputAction == null) {
			// The new case is stored on the transition before any response is created under it.
			inputAction = createInputAction(transition);
			transition.setInputAction(inputAction);
			if(withOutput) {
				StubV2Utils.createResponse(getResource(), inputAction, transition.getOperation(), null);
			}
		}
		return inputAction;
	}


	@Override
	public MessageActionDefinition getOrCreateOutputAction(final EventHandler transition, final String operationId, final boolean create) {
		// Returns the first send-reply or publish child of the activity tree root. It returns null
		// when there is no root, or when none is found and create is false.
		final TestNode root = transition.getActivityTreeRoot();
		if (root == null) {
			return null;
		}
		for (final TestNode child : root.getChildArray()) {
			final String type = child.getResource().getType();
			if (SendReplyActionDefintion.DEFINITION_TYPE.equals(type) || PublishActionDefinition.DEFINITION_TYPE.equals(type)) {
				return (MessageActionDefinition) child.getResource();
			}
		}
		if (!create) {
			return null;
		}
		// The input action is fetched without output, so that step does not create a response of
		// its own before this one is made.
		return StubV2Utils.createResponse(getResource(), getOrCreateInputAction(transition, false),
				operationId != null ? operationId : transition.getOperation(), null);
	}

	@Override
	public StubDefinition getResource() {
		return stub;
	}

	@Override
	public EventList<EventHandler> getTransitions() {
		return transitions;
	}

	@Override
	public void toDefaultCase(final EventHandler transition) {
		final ActionDefinition messCase = transition.getInputAction();
		DefaultCaseActionDefinition defCase = null;

		// The case node sits directly under its switch node, so the parent of the root is the
		// switch searched for a default case.
		final TestNode switchNode = messCase.getRoot().getParent();
		if (switchNode != null) {
			//find a pre-existing default case
			for (final TestNode child : switchNode.getChildArray()) {
				if (child.getResource() instanceof DefaultCaseActionDefinition) {
					defCase = (DefaultCaseActionDefinition)child.getResource();
					break;
				}
			}
		}

		// Children move before the old case is removed, so its actions survive under the default
		// case.
		ActionDefinition.transferChildren(messCase, defCase);
		transition.setInputAction(defCase);
		StubV2Utils.removeCase(getResource(), messCase.getID());
	}

	@Override
	public void toMessageCase(final EventHandler transition) {
		final ActionDefinition defCase = transition.getInputAction();
		// A fresh message case is created and the default case's children move into it; the
		// default case node itself stays on the switch.
		final ActionDefinition messCase = createInputAction(transition);
		ActionDefinition.transferChildren(defCase, messCase);
		transition.setInputAction(messCase);
	}

	/**
	 * Only CaseActionDefinition inputs whose node parent is the given switch are counted; default
	 * cases are not. Example: preceding transitions [A on S1, B on S2, C on S1] with switch S1
	 * give 2, so the next S1 case goes at child position 2.
	 */
	private static int getNumOfTransitionsOnSameSwitch(final TestNode switchNode, final List<EventHandler> transitions) {
		int numOnSameSwitch = 0;
		for (final EventHandler transition : transitions) {
			final ActionDefinition inputAction = transition.getInputAction();
			if (inputAction instanceof CaseActionDefinition &&
					ObjectUtils.equals(switchNode, inputAction.getRoot().getParent())) {
				numOnSameSwitch++;
			}
		}
		return numOnSameSwitch;
	}

	private List<EventHandler> getPreceedingTransitions(final int index) {
		// A view of the transitions before index; index 0 gives an empty list.
		return getTransitions().subList(0, index);
	}

	void moveCase(final EventHandler transition, final int targetIndex) {
		final TestNode newNode = transition.getInputAction().getRoot();
		if (!(newNode.getResource() instanceof CaseActionDefinition)) {
			return; //only handle update events to case nodes
		}

		final TestNode parent = newNode.getParent();
		if (parent == null) {
			return;
		}

		// Example: switch children [c1, c2, c3], and c3's transition is updated at a list index
		// with one earlier transition on the same switch. That gives offset 1, so oldNode is c2,
		// and swapping positions 1 and 2 yields [c1, c3, c2].
		final int offsetTargetIndex = getNumOfTransitionsOnSameSwitch(parent, getPreceedingTransitions(targetIndex));
		final TestNode oldNode = parent.getChild(offsetTargetIndex);
		// A node at the target position that is missing or not a case (such as a default case)
		// leaves the order unchanged.
		if (oldNode != null && oldNode.getResource() instanceof CaseActionDefinition) {
			if (newNode == oldNode) {
				return; //if nodes are the same, exit early as there will be nothing to re-order
			}

			final int currentIndex = parent.getIndex(newNode);
			swap(parent, offsetTargetIndex, currentIndex);
		}
	}

	/**
	 * The higher index is removed first so the lower index still points at the same node. Example
	 * on [a, b, c] with 0 and 2: remove c gives [a, b], remove a gives [b], add c at 0 gives [c,
	 * b], add a at 2 gives [c, b, a].
	 */
	private static void swap(final TestNode node, final int child1, final int child2) {
		if (child1 == child2) {
			return;
		} else if (child1 < child2) {
			final TestNode t2 = node.removeChild(child2);
			final TestNode t1 = node.removeChild(child1);
			node.addChild(t2, child1);
			node.addChild(t1, child2);
		} else {
			// Reversed arguments recurse once with the order fixed.
			swap(node, child2, child1);
		}
	}

	private void attachCase(final EventHandler transition, final int index) {
		// Forwards to the attacher from StubV2Utils.createCase but overrides how a case is
		// attached. A default case becomes the switch's default path instead of a child, and other
		// cases are inserted at the position counted from the preceding transitions.
		CaseAttacher.execute(new CaseAttacher.Forwarding() {
			CaseAttacher delegate;
			{
				// Instance initializer: the delegate is built once, when the anonymous attacher is
				// created.
				this.delegate = StubV2Utils.createCase(DefaultStubEditorV2Model.this.getResource(), transition, DefaultStubEditorV2Model.this);
			}

			@Override
			public void attachCase(final ActionDefinition switchAction, final ActionDefinition caseAction) {
				if (caseAction instanceof DefaultCaseActionDefinition) {
					final SwitchActionDefinition switchAD = (SwitchActionDefinition)switchAction;
					switchAD.setDefaultPath(caseAction.getRoot());
				} else {
					final int insertAtIndex = getNumOfTransitionsOnSameSwitch(switchAction.getRoot(), getPreceedingTransitions(index));
					TestDefinition.addChildAction(getContainer(), switchAction.getRoot(), caseAction, insertAtIndex);

					// A moved transition's reply may still name the previous switch as its
					// receive-request action.
					if(transition.isInMove()) {
						updateReceiveRequestID(switchAction);
					}
				}
			}

			@Override
			public ActionDefinition getCase() {
				// Returns the case already held by the transition, so that case is attached rather
				// than a new one.
				return transition.getInputAction();
			}

			@Override
			protected CaseAttacher delegate() {
				return this.delegate;
			}

			private void updateReceiveRequestID(ActionDefinition switchAction) {
				// if the action of the transition moved we have to update the receiveRequestID property(if any)
				TestNode treeRoot = transition.getActivityTreeRoot();
				// Only a tree with exactly one leaf child, a message action with
				// SendReplyActionMessage properties, is updated. A null receive-request ID is left
				// unchanged.
				if(treeRoot != null && treeRoot.getChildCount() == 1) {
					TestNode child = treeRoot.getChild(0);
					if(child.getChildCount() == 0) {
						TestNodeResource resource = child.getResource();
						if(resource instanceof MessageActionDefinition) {
							MessageDefinition def = ((MessageActionDefinition)resource).getDefinitionProperties();
							if(def instanceof SendReplyActionMessage) {
								String rrId = ((SendReplyActionMessage)def).getReceiveRequestID();
								String switchId = switchAction.getID();
								if(rrId != null && !rrId.equals(switchId)) {
									((SendReplyActionMessage)def).setReceiveRequestActionID(switchId);
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Generalised case creation
	 * @param switchNode
	 *            - the switch node whose cases are read.
	 * @param visitor
	 *            - visitor to which the new transition will be accepted.
	 */
	private void createCases(final TestNode switchNode, final Visitor<EventHandler> visitor) {
		final List<TestNode> cases = switchNode.getChildArray();
		for (final TestNode caseNode : cases) {
			// An empty default case produces no transition; plain cases always do.
			if (isCase(caseNode) || isPopulatedDefaultCase(caseNode)) {
				final ActionDefinition myCase = (ActionDefinition)caseNode.getResource();
				final EventHandler transition = new EventHandler(this);
				// The visitor sets the actor/event or operation before the case is set and the
				// transition is added to the list.
				visitor.visit(transition);
				transition.setInputAction(myCase);
				getTransitions().add(transition);
			}
		}
	}

	/**
	 * Create behaviour cases
	 * @param switchNode
	 *            - the behaviour switch node to populate from
	 */
	private void createCasesForBehaviourSwitch(final TestNode switchNode) {
		final EventSwitchActionDefinition main = (EventSwitchActionDefinition) switchNode.getResource();
		createCases(switchNode, new Visitor<EventHandler>() {
			@Override
			public void visit(final EventHandler visited) {
				// Every transition from one behaviour switch shares the switch's event source and
				// callback name.
				visited.setActor(main.getEventSource());
				visited.setEvent(main.getCallbackName());
			}
		});
	}

	/**
	 * Create operation cases
	 * @param switchNode
	 *            - the operation switch node to populate from
	 */
	private void createCasesForOperationSwitch(final TestNode switchNode) {
		// The switch's generatedFrom value is read once and shared by all its transitions.
		final String operationId = getSwitchActionOperationId(switchNode);
		createCases(switchNode, new Visitor<EventHandler>() {
			@Override
			public void visit(final EventHandler visited) {
				visited.setOperation(operationId);
			}
		});
	}

	private ActionDefinition createInputAction(final EventHandler transition) {
		return CaseAttacher.execute(StubV2Utils.createCase(getResource(), transition, DefaultStubEditorV2Model.this));
	}

	private static String getSwitchActionOperationId(final TestNode switchActionNode) {
		return ((ActionDefinition)switchActionNode.getResource()).getGeneratedFrom();
	}

	void insertIntoStub(final EventHandler transition, final int index) {
		final ActionDefinition caseAction = transition.getInputAction();
		// The case is looked up by ID in the whole stub; a case already present is not attached
		// again.
		if (getResource().getActionDefinitionFromID(caseAction.getID()) != null) {
			//Don't insert stuff which already exists.
			return;
		}
		attachCase(transition, index);
	}

	private static boolean isCase(final TestNode caseNode) {
		return caseNode.getResource() instanceof CaseActionDefinition;
	}

	private static boolean isPopulatedDefaultCase(final TestNode caseNode) {
		return caseNode.getResource() instanceof DefaultCaseActionDefinition && caseNode.getChildCount() > 0;
	}

	public static boolean canRepresent(final StubDefinition stub,  List<? super String> failureReasons) {

		// Reasons already in the list are remembered by count, so only reasons added here decide
		// the result at the end.
		final int size = failureReasons == null ? 0 : failureReasons.size();

		if (stub.getInitTree().getChildCount() > 0) {
			if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereAreActions0,
					((ActionDefinition)stub.getInitTree().getResource()).getDisplayType()))){
				return false;
			}
		}

		if (stub.getTearDownTree().getChildCount() > 0) {
			if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereAreActions1,
					((ActionDefinition)stub.getTearDownTree().getResource()).getDisplayType()))){
				return false;
			}
		}

		// Cleared after the first operation switch, ad hoc or not, so any ad hoc switch (blank
		// generatedFrom) after it is reported. Example: [generated, ad hoc] reports the second.
		// Non-switch nodes and event switches continue before this point and do not clear it.
		boolean allowAdHoc = true;
		for (final TestNode switchNode : stub.getActionTree().getChildArray()) {
			final EditableResource resource = switchNode.getResource();

			if (!(resource instanceof SwitchActionDefinition)) {
				if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereIsAnAction,
						((ActionDefinition)stub.getActionTree().getResource()).getDisplayType(),
						new SwitchActionDefinition(null).getDisplayType()))){
					return false;
				}
				continue;
			}

			// Event switches skip the failure-path, transport, and ad hoc checks.
			if(resource instanceof EventSwitchActionDefinition) {
				continue;
			}

			final SwitchActionDefinition switchAction = (SwitchActionDefinition)resource;

			if (switchAction.getFailurePath() != null) {
				if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereIsA,
						switchAction.getDisplayType(), switchAction.getFailurePath().getDisplayType()))){
					return false;
				}
			}

			if (switchAction.getTransportID() == null) {
				if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereIsAnUnconfigured,
						switchAction.getDisplayType()))){
					return false;
				}
			}

			// Each direct child action of the switch is checked for a failure path.
			for (final TestNode node : switchAction.getRoot().getChildArray()) {
				if (node.getResource() instanceof ActionDefinition) {
					final ActionDefinition action = (ActionDefinition)node.getResource();
					if (action.getFailurePath() != null) {
						if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereIsAn,
								action.getDisplayType(), action.getFailurePath().getDisplayType()))){
							return false;
						}
					}
				}
			}

			if (StringUtils.isBlank(((ActionDefinition)resource).getGeneratedFrom())) {
				// ad-hoc
				if (!allowAdHoc) {
					if(!addReason(failureReasons, MessageFormat.format(GHMessages.DefaultStubEditorV2Model_thereIsMoreThanOne,
							((ActionDefinition)resource).getDisplayType(),
							((ActionDefinition)stub.getActionTree().getResource()).getDisplayType()))){
						return false;
					}
				}
			}
			allowAdHoc = false;
		}

		if(size == (failureReasons == null ? 0 : failureReasons.size())){
			return true;
		} else{
			return false;
		}

	}

	private static boolean addReason(final Collection<? super String> reasons, final String format, final Object... args) {
		// Returning false here is the signal callers use to stop at the first problem when no list
		// was given.
		if(reasons == null) {
			return false;
		}

		final String reason = String.format(format, args);
		// Duplicate reasons are added only once; a non-null collection always yields true.
		if(!reasons.contains(reason)) {
			reasons.add(reason);
		}
		return true;
	}

	private class StatesListener extends StubSessionPropertiesAdapter {

		public StatesListener() {}

		@Override
		public void stateDeleted(final String state) {
			// Deletion is treated as a rename to null, which clears the state on every transition
			// that used it.
			stateEdited(state, null);
		}

		@Override
		public void stateEdited(final String state, final String newState) {
			for (final EventHandler stateTransition : getTransitions()) {
				// From and to are checked independently, so a transition from a state to itself
				// has both changed.
				if (ObjectUtils.equals(stateTransition.getFrom(), state)) {
					stateTransition.setFrom(newState);
				}
				if (ObjectUtils.equals(stateTransition.getTo(), state)) {
					stateTransition.setTo(newState);
				}
			}
		}
	}
}
