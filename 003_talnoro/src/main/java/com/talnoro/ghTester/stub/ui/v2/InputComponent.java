/*
 * Shows the input tab for the selected stub transition: an optional guard editor above a resource
 * viewer for the transition's input action. setTransition detaches from the previous transition,
 * saves and disposes the current viewer and guard panel, rebuilds the panel, then listens for
 * "inputAction" changes so the UI is rebuilt when the action is replaced. Edits in the viewer or
 * guard surface as dirty events through one shared DirtyListener. Leaving the input tab fires a
 * "rootEntities" change carrying the viewer's data model root entities, which StubConfigController
 * passes on to the logic tab.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.behaviour.Method;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.decision.DecisionComponent;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.lang.Predicate;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.SwingFactory;
import com.talnoro.tags.TagReferencer;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.tags.user.UserTagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class InputComponent
	extends AbstractStubEditorConfigViewPart implements PropertyChangeListener {
	
	/**
	 * Property name fired by notifyShownTab; StubConfigController listens for it and pushes the
	 * new value into the LOGIC part.
	 */
	public static final String PROPERTIES_ROOT_ENTITIES = "rootEntities";
	
	public static final String DEFAULT_CASE_LABEL = GHMessages.InputComponent_noMatch;
	
	private final StubEditorV2Model m_model;
	private final Project m_project;
	/**
	 * Shared dirty relay: viewerCreate registers the viewer with it, viewerDispose removes it, and
	 * propertyChange forwards the guard panel's "dirty" events to it.
	 */
	private final DirtyListener m_dirtyListener = new DirtyListener(this);
	
	private ActionEditor<?> m_viewer;
	private GuardComponent m_guardPanel;
	/**
	 * Tab shown before the current one; null until the first notification, and that null is
	 * treated the same as having been on INPUT.
	 */
	private StubEditorV2.TabView m_previousTab = null;
	/**
	 * Cache of the last set computed by getDataModelRootEntities, used as the old value of the
	 * next root-entities event.
	 */
	private Set<String> m_previousRootEntites = null;
	
	/**
	 * Rebuilds the UI when the transition's input action changes; the event source is cast to
	 * EventHandler, so this listener must only be attached to transitions.
	 */
	private final PropertyChangeListener m_rootChange = new PropertyChangeListener() {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			rebuildUI((EventHandler)evt.getSource());
		}
	};

	private EventHandler m_transition;
	
	public InputComponent(final AbstractResourceViewer<?> editor,
			final StubEditorV2Model model,
			final Project project,
			final SelectionProviderSupport selectionProviderSupport) {
		super(editor, selectionProviderSupport, true);
		m_model = model;
		m_project = project;
		setLayout(new BorderLayout());
	}
	
	@Override
	public void notifyShownTab(final StubEditorV2.TabView tabShown) {
		// Fires only when moving off INPUT, or on a first notification to another tab. For
		// example, INPUT to LOGIC fires, but a following LOGIC to OUTPUT does not, because
		// m_previousTab is then LOGIC.
		if (tabShown != StubEditorV2.TabView.INPUT && (m_previousTab==null || m_previousTab==StubEditorV2.TabView.INPUT)) {
			// Read before getDataModelRootEntities runs, because that call overwrites the cache;
			// the event then carries the old set and the new set.
			final Set<String> previous = m_previousRootEntites;
			final Set<String> updated = getDataModelRootEntities();
			
			firePropertyChange(PROPERTIES_ROOT_ENTITIES, previous, updated);
		}
		
		m_previousTab = tabShown;
	}
	
	/**
	 * Recomputes the set from the current viewer on every call and caches it. When there is no
	 * viewer, or the viewer is not a TagReferencer, the result is an empty set.
	 */
	public Set<String> getDataModelRootEntities() {
		if (m_viewer instanceof TagReferencer) {
			m_previousRootEntites = UserTagConstants.getDataModelRootEntities((TagReferencer)m_viewer);
		} else {
			m_previousRootEntites = Collections.emptySet();
		}

		return m_previousRootEntites;
	}
	
	private void viewerDispose() {
		if (m_viewer != null) {
			m_viewer.removeResourceViewerListener(m_dirtyListener);
			m_viewer.dispose();
			m_viewer = null;
		}
	}
	
	/**
	 * When there is no case action, or it has no resource viewer, m_viewer is cleared and null is
	 * returned, so rebuildUI then shows only the guard panel, if any.
	 */
	private JComponent viewerCreate(final ActionDefinition caseAction) {
		if (caseAction != null && caseAction.hasResourceViewer()) {
			m_viewer = caseAction.getResourceViewer("stub_resource");
			m_viewer.setTagFrameProvider(getEditor().getTagDataStoreFrameProvider());

			m_viewer.addResourceViewerListener(m_dirtyListener);
			m_viewer.addSearchCapability(getFinderPanelAction());
			return m_viewer.getViewerComponent(this);
		} else {
			m_viewer = null;
			return null;
		}
	}
	
	private void viewerApplyChanges() {
		if (m_viewer != null) {
			m_viewer.doSave();
		}
	}

	@Override
	public void setTransition(final EventHandler transition) {
		if (m_transition != null) {
			m_transition.removePropertyChangeListener("inputAction", m_rootChange);
		}
		m_transition = transition;
		
		// Rebuilds only when the event needs input and either no input action exists yet or a
		// guard is set. An event with parameters and no input action is rebuilt; one that already
		// has an input action but no guard gets the error text instead.
		if (requiresInputTab(transition) && (transition.getInputAction() == null || transition.getGuard() != null)) {
			// Pending edits are saved first. dispose then detaches the old viewer, the guard panel
			// and the "inputAction" listener, so they do not outlive the rebuild.
			applyChanges();
			dispose();
			rebuildUI(transition);
			if (m_transition != null) {
				// Re-attached here because dispose has just removed the listener from
				// m_transition, which is already the new transition.
				m_transition.addPropertyChangeListener("inputAction", m_rootChange);
			}
		} else {
			showError(this, GHMessages.InputComponent_eventHasNoInput);
		}
	}

	/**
	 * Replaces every child component. The guard editor goes NORTH only when the guard option is
	 * OTHER, and the input-action viewer goes CENTER. validate and repaint are needed because the
	 * components change while the tab may already be on screen.
	 */
	private void rebuildUI(final EventHandler transition) {
		removeAll();
		
		final JPanel panel = new JPanel(new BorderLayout());
		
		if (transition.getGuard() != null && transition.getGuard().getOption() == DecisionProperties.Option.OTHER) {
			m_guardPanel = new GuardComponent(m_model, m_project, transition);
			m_guardPanel.addPropertyChangeListener("dirty", this);
			panel.add(m_guardPanel, BorderLayout.NORTH);
		}
		
		final ActionDefinition caseAction = m_model.getOrCreateInputAction(transition);
		
		final JComponent result = viewerCreate(caseAction);
		if (result != null) {
			panel.add(result, BorderLayout.CENTER);
		}
		
		add(panel, BorderLayout.CENTER);
		validate();
		repaint();
	}
	
	/**
	 * Finds the actor's event definitions whose name equals the transition's event. Input is
	 * needed when the first match declares parameters: one with no parameters gives false, and one
	 * with any parameters gives true.
	 */
	private boolean requiresInputTab(final EventHandler transition) {
		// looking for an event definitions declared for this event
		final List<Method.Event> events = BehaviourUtils.getEventsForBehaviourInstance(transition.getActor(), new Predicate<Method.Event>() {
			@Override
			public boolean matches(final Method.Event evt) {
				return evt.getName().equals(transition.getEvent());
			}
			
		}, m_model);
		
		if (!events.isEmpty()) {
			return !events.get(0).getParameters().isEmpty();
		} else {
			// no event definition found, so assume an input is needed
			return true;
		}
	}

	@Override
	public void applyChanges() {
		// The viewer is saved before the guard panel.
		viewerApplyChanges();
		if (m_guardPanel != null) {
			m_guardPanel.applyChanges();
		}
	}

	@Override
	public void dispose() {
		viewerDispose();
		if (m_guardPanel != null) {
			m_guardPanel.removePropertyChangeListener("dirty", this);
			m_guardPanel = null;
		}
		if (m_transition != null) {
			m_transition.removePropertyChangeListener("inputAction", m_rootChange);
		}
	}

	/**
	 * Receives "dirty" from the guard panel and re-fires it through the shared DirtyListener.
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		m_dirtyListener.fireDirtyEvent();
	}
	
	/**
	 * Error variant: forgets the current transition, detaching the root-change listener first, and
	 * replaces the content with the error message.
	 */
	@Override
	public void setTransition(final String error) {
		if (m_transition != null) {
			m_transition.removePropertyChangeListener("inputAction", m_rootChange);
		}
		m_transition = null;
		showError(this, error);
	}
	
	@Override
	public void fireSelectionEvent() {
		// Publishes the current viewer, which may be null, together with the ID of the edited
		// resource. The cast requires the editor's resource to be an EditableResource.
		getSelectionProvider().setSelection(new StubEditorSelection(m_viewer, ((EditableResource)getEditor().getResource()).getID()));
	}
	
	/**
	 * Guard editor: wraps a DecisionComponent for the transition's guard under a titled border.
	 * Updates from the decision panel become dirty events through this panel's own DirtyListener.
	 */
	private static class GuardComponent 
		extends JPanel implements PropertyChangeListener, ActionListener {
		private static final int EXPRESSION_BOX_HEIGHT = 115;
		
		private final DirtyListener m_dirtyListener = new DirtyListener(this);
		
		private final DecisionComponent m_decisionComponent;
		private final EventHandler m_transition;
		
		public GuardComponent(final StubEditorV2Model model, final Project project, final EventHandler transition) {
			m_transition = transition;
			final UserTagDataStore store = model.getResource().getTagDataStore();
			
			final DecisionProperties guard = m_transition.getGuard();
			// Uses a fresh DecisionProperties when the transition has no guard; InputComponent
			// only builds this panel when a guard with option OTHER exists.
			m_decisionComponent = new DecisionComponent(null, project, 
					project.getApplicationModel().getItem(model.getResource().getID()), 
					guard == null ? new DecisionProperties() : guard, store, false);
			
			final Dimension size = m_decisionComponent.getPreferredSize();
			// Keeps the preferred width but fixes the height at 115 pixels.
			m_decisionComponent.setPreferredSize(new Dimension(size.width, EXPRESSION_BOX_HEIGHT));
			
			setBorder(SwingFactory.createTitledBorder(GHMessages.InputComponent_guard));
			
			buildComponent();
			
			m_decisionComponent.addPropertyChangeListener("decision_panel_updated", this);
		}
		
		public void applyChanges() {
			// Writes the decision back only while the guard is still present with option OTHER.
			if (m_transition.getGuard() != null && m_transition.getGuard().getOption() == DecisionProperties.Option.OTHER) {
				m_decisionComponent.applyChanges();	
			}
		}
		
		private void buildComponent() {
			// One row, one column, both FILL, so the decision component takes the whole
			// panel.
			setLayout(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL}}));
			
			add(m_decisionComponent, "0,0");
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			m_dirtyListener.fireDirtyEvent();
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			m_dirtyListener.fireDirtyEvent();
		}
	}
	
	/**
	 * Action definition edited by the current viewer, or null when there is none;
	 * StubConfigView.isEditorOpen compares actions against this.
	 */
	public ActionDefinition getResource() {
		if (m_viewer != null) {
			return (ActionDefinition) m_viewer.getResource();
		}
		
		return null;
	}
	
	@Override
	public boolean stopEditing() {
		if (m_viewer != null) {
			return m_viewer.stopEditing();
		}
		
		return false;
	}
}
