/*
 * Routes property changes from the transitions panel and the three tab parts. A
 * "transitionSelection" event checks the chosen transition for errors, then gives every part
 * either the transition or the error HTML, shows a wait cursor meanwhile, and fires a selection
 * event for the selected tab. "dirty" events are passed up to the view, and root-entity events
 * from the input tab update the logic tab. The view calls notifyTabShown on every tab change so
 * that each part learns which tab is visible.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2.TabView;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StateTransitionErrorChecker;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StubEditorV2StateTransitionsPanel;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

final class StubConfigController implements PropertyChangeListener {
	private static final Cursor HOURGLASS_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
	private static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	private final StubConfigView m_configView;
	private final Map<TabView, AbstractStubEditorConfigViewPart> m_views;
	private final Project m_project;

	public StubConfigController(final StubConfigView view,
			final StubEditorV2StateTransitionsPanel transitions, 
			final Map<TabView, AbstractStubEditorConfigViewPart> views,
			final Project project) {
		m_configView = view;
		m_views = views;
		m_project = project;
		
		transitions.addPropertyChangeListener(this);
		for (final AbstractStubEditorConfigViewPart viewPart : m_views.values()) {
			viewPart.addPropertyChangeListener(this);
		}
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		final String propertyName = evt.getPropertyName();
		
		if ("transitionSelection".equals(propertyName)) {
			try {
				// The finally block restores the default cursor even if a part throws while taking
				// the transition.
				m_configView.setCursor(HOURGLASS_CURSOR);
				final EventHandler transition = (EventHandler) evt.getNewValue();
				final String error = StateTransitionErrorChecker.getErrorHtml(transition, m_project);
				if (error == null) {
					Set<String> entities = null;
					boolean seenInputTab = false;
					// The EnumMap iterates in TabView declaration order. The root entities are
					// read from the input part after its setTransition and handed to the logic
					// part before its own, so INPUT must come before LOGIC, which the assert
					// checks.
					for (final AbstractStubEditorConfigViewPart viewPart : m_views.values()) {
						if (viewPart instanceof BusinessLogicComponent) {
							assert seenInputTab;
							((BusinessLogicComponent) viewPart).setDataModelRootEntities(entities);
						}
						viewPart.setTransition(transition);
						if (viewPart instanceof InputComponent) {
							entities = ((InputComponent) viewPart).getDataModelRootEntities();
							seenInputTab = true;
						}
					}
				} else {
					// On an error, every part gets the same error HTML instead of the transition.
					for (final AbstractStubEditorConfigViewPart viewPart : m_views.values()) {
						viewPart.setTransition(error);
					}
				}
				
				final TabView selectedTab = m_configView.getSelectedTab();
				// Nothing is fired when no tab is selected.
				if (selectedTab!=null) m_views.get(selectedTab).fireSelectionEvent();
			} finally {
				m_configView.setCursor(DEFAULT_CURSOR);	
			}
		} else if ("dirty".equals(propertyName)) {
			m_configView.fireDirtyEvent();
		} else if (InputComponent.PROPERTIES_ROOT_ENTITIES.equals(propertyName)) {
			((BusinessLogicComponent)m_views.get(TabView.LOGIC)).setDataModelRootEntities((Collection) evt.getNewValue());
		}
	}

	/**
	 * Each part decides for itself what to do with the shown tab; InputComponent uses it to
	 * publish root entities.
	 */
	public void notifyTabShown(final TabView tabView) {
		for (final AbstractStubEditorConfigViewPart part : m_views.values()) {
			part.notifyShownTab(tabView);
		}
	}
}
