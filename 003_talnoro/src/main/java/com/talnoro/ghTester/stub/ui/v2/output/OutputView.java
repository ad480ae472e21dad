/*
 * Shows and edits the single outgoing message of a stub event handler. The message is the resource
 * of the first child under the handler's activity tree root, and it is edited in a
 * MessageActionEditorViewer created through StubMessageActionDecorator. When that resource is not
 * a message action, no viewer is built, and each editing method falls back to a fixed answer. The
 * static canRepresent decides beforehand whether a handler has the one-response shape this view
 * expects. Layout state is restored when the view is built and saved again on applyChanges, and
 * the view scrolls vertically inside a viewport.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.find.ShowFinderPanelAction;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.LinkedMessagingAction;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageActionEditorViewer;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerAdapter;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.EventHandlerView;
import com.talnoro.ghTester.stub.ui.v2.StubEditorSelection;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.utils.genericGUI.statepersistence.ComponentProperties;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.apache.commons.lang.StringUtils;

public final class OutputView extends EventHandlerView implements PropertyChangeListener, Scrollable {
	/**
	 * Persisted layout state for this view, stored under the "OutputView" key.
	 */
	private final ComponentProperties props = new ComponentProperties(this, false, new String[]{"OutputView"});
	/**
	 * Stays null when the handler has no message action, and is set back to null by dispose.
	 */
	private MessageActionEditorViewer viewer;

	public OutputView(StubEditorV2 editor, StubEditorV2Model model, Project project, SelectionProviderSupport selectionProviderSupport, EventHandler transition) {
		super(editor, selectionProviderSupport, model, transition);
		// Lets a message be dropped on the view to replace the current output message.
		setTransferHandler(new OutputViewTransferHandler(project, this));
		buildView();
	}

	@Override
	public void applyChanges() {
		// A handler that has been removed from the model is not saved.
		if(!getModel().getTransitions().contains(getTransition())) {
			return;
		}

		if(viewer != null) {
			// Saves the edits first, then clears the dirty flag, then stores the layout.
			viewer.doSave();
			viewer.clearDirty();
			ComponentSerialiser.getInstance().serialiseContent(props);
		}
	}

	@Override
	public void cancelEditing() {
		if(viewer != null) {
			viewer.cancelEditing();
		}
	}

	@Override
	public boolean canSave() {
		if(viewer != null) {
			return viewer.canSave();
		}
		return true;
	}

	@Override
	public void dispose() {
		// Components are removed before the viewer is disposed, and the reference is cleared so
		// the fallbacks apply afterwards.
		removeAll();
		if (viewer != null) {
			viewer.dispose();
		}
		viewer = null;
	}

	@Override
	public void fireSelectionEvent() {
		// Uses the current viewer, which may be null, together with the edited resource's id.
		StubEditorSelection selection = new StubEditorSelection(viewer, getEditor().getResource().getID());
		getSelectionProvider().setSelection(selection);
	}

	@Override
	public boolean isEditing() {
		if(viewer != null) {
			return viewer.isEditing();
		}
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Fires the event again with this view as the source, keeping its name and values.
		firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	/**
	 * Points the viewer at the definition's current properties, which is needed after a drop has
	 * replaced them in place.
	 */
	public void reload() {
		MessageActionDefinition messageDefinition = getOutputMessageAction();

		if (messageDefinition != null && viewer != null) {
			viewer.setMessageDefinition(messageDefinition.getDefinitionProperties());
		}
	}

	@Override
	public boolean stopEditing() {
		if(viewer != null) {
			return viewer.stopEditing();
		}
		return true;
	}

	/**
	 * The viewer is added first, so that restoring the layout can reach the child components.
	 */
	private void buildView() {
		setLayout(new BorderLayout());

		MessageActionDefinition messageAction = getOutputMessageAction();
		if (messageAction != null) {
			buildMessageViewer(messageAction);
		}

		ComponentSerialiser.getInstance().restoreContent(props);
	}

	private void buildMessageViewer(MessageActionDefinition messageAction) {
		StubMessageActionDecorator stubMessageAction = new StubMessageActionDecorator(messageAction);
		viewer = stubMessageAction.getResourceViewer(getEditor().getTagDataStoreFrameProvider());

		// Each change in the viewer is reported as a dirty property change on this view.
		viewer.addResourceViewerListener(new ResourceViewerAdapter() {
			@Override
			public void resourceChanged(ResourceViewerEvent event) {
				fireDirtyProperty();
			}
		});

		add(viewer.getViewerComponent(this));
	}

	private void fireDirtyProperty() {
		// The old and new values differ, so the change event is always delivered.
		firePropertyChange("dirty", false, true);
	}

	private MessageActionDefinition getOutputMessageAction() {
		// The output message is taken from the first child of the activity tree root.
		TestNode child = getTransition().getActivityTreeRoot().getChild(0);
		if (child != null) {
			TestNodeResource resource = child.getResource();
			if (resource instanceof MessageActionDefinition) {
				return (MessageActionDefinition) resource;
			}
		}
		return null;
	}

	MessageActionEditorViewer getViewer() {
		return viewer;
	}

	/**
	 * Checks that the child's resource has the expected action type, is a message action, and uses
	 * the expected transport. StringUtils.equals counts two nulls as equal.
	 */
	private static boolean matchesMEP(TestNode child, MEPType.Action action, MEPProperties.EndpointGetter endpointGetter) {
		TestNodeResource resource = child.getResource();

		String expectedType = action.getActionTypeID();
		String actualType = resource.getType();
		if(!StringUtils.equals(expectedType, actualType)) {
			return false;
		}

		//the type id says the action is a MessageAction, but does
		//the implementation match?
		if(!(resource instanceof MessageActionDefinition)) {
			return false;
		}

		MessageActionDefinition messageAction = (MessageActionDefinition) resource;
		String expectedTransport = endpointGetter.getTransportID();
		String actualTransport = messageAction.getDefinitionProperties().getTransportID();
		// When no transport is set on the definition, a linked messaging action supplies its
		// linked transport id instead.
		if(actualTransport == null && messageAction instanceof LinkedMessagingAction) {
			actualTransport = ((LinkedMessagingAction) resource).getLinkedTransportId();
		}

		if(!StringUtils.equals(expectedTransport, actualTransport)) {
			return false;
		}

		return true;
	}

	/**
	 * True only for a handler whose tree root has exactly one leaf child that is enabled, whose
	 * operation has a recordable with a two-step MEP that does not begin with a consumer step, and
	 * whose child matches the complement of step 1 and the stub endpoint of step 1.
	 */
	public static boolean canRepresent(EventHandler transition) {
		//check root node
		TestNode treeRoot = transition.getActivityTreeRoot();
		if(treeRoot == null) {
			return false;
		}

		//has only one child
		if(treeRoot.getChildCount() != 1) {
			return false;
		}

		//child has no children
		TestNode child = treeRoot.getChild(0);
		if(child.getChildCount() != 0) {
			return false;
		}

		//child must be an active ActionDefinition
		if(!((ActionDefinition) child.getResource()).isEnabled()) {
			return false;
		}

		//look for the recordable for the operation
		Recordable recordable = StubV2Utils.getRecordable(transition.getModel().getResource().getProject(), transition.getOperation());
		if(recordable == null) {
			return false;
		}

		//the operation must have exactly two steps, the first not a consumer
		MEPProperties mep = recordable.getProperties();
		MEPType mepType = mep.getMEPType();
		if(mepType.size() != 2) {
			return false;
		}
		if(mepType.isConsumer(0)) {
			return false;
		}

		//the action must match the expected response
		MEPType.Action action = mep.getMEPType().get(1).getCompliment();
		MEPProperties.EndpointGetter endpointGetter = mep.getStubEndpointGetter(1);
		if(!matchesMEP(child, action, endpointGetter)) {
			return false;
		}

		return true;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Unit and block scrolling both move by 20 pixels.
		return 20;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 20;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Follows the viewport width, so there is no horizontal scrolling.
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		if(getParent() instanceof JViewport) {
			// Stretches to fill a viewport taller than its preferred height; otherwise it keeps
			// that height and scrolls.
			if (((JViewport)getParent()).getHeight() > getPreferredSize().height) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public ShowFinderPanelAction getFinderPanelAction() {
		// Adds the viewer's search to the inherited find bar, if a viewer exists.
		ShowFinderPanelAction findBar = super.getFinderPanelAction();
		if(viewer != null) {
			viewer.addSearchCapability(findBar);
		}
		return findBar;
	}
}
