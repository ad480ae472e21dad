/*
 * Builds the stub editor's configuration area: a vertical split with the transitions panel above a
 * tabbed pane holding the input, logic and output parts. The parts live in an EnumMap keyed by
 * TabView, and m_tabNames maps each tab index back to its TabView. The constructor builds the
 * parts, adds the tabs, then wires a StubConfigController and a tab-change listener. Save, apply,
 * dispose and edit-control calls fan out to every part.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionDefinitionContainerEditor;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2.TabView;
import com.talnoro.ghTester.stub.ui.v2.output.OutputComponent;
import com.talnoro.ghTester.stub.ui.v2.stateTransition.StubEditorV2StateTransitionsPanel;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.roots.SelectionProviderSupport;
import com.talnoro.swing.EditController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.jface.viewers.ISelection;

public final class StubConfigView 
	extends JComponent 
	implements ActionDefinitionContainerEditor, EditController{

	private final JTabbedPane m_tabs = new JTabbedPane();
	/**
	 * Index i holds the TabView of tab i, filled in by addTab.
	 */
	private final List<StubEditorV2.TabView> m_tabNames = new ArrayList<StubEditorV2.TabView>(3);
	
	private final StubEditorV2StateTransitionsPanel m_transitions;
	private final SelectionProviderSupport m_selectionProvider;
	/**
	 * Kept as a field so dispose can remove it from the tabs.
	 */
	private final ChangeListener changeListener;

	private final Map<TabView, AbstractStubEditorConfigViewPart> m_views = new EnumMap<TabView, AbstractStubEditorConfigViewPart>(TabView.class);
	
	public StubConfigView(final StubEditorV2Model model,
			final Project project,
			final AbstractResourceViewer<? extends EditableResource> resourceViewer, final SelectionProviderSupport selectionProvider) {
		m_selectionProvider = selectionProvider;
		
		// buildViews must run before build, which reads the parts from m_views, and before the
		// controller, which registers itself on each part.
		m_transitions = buildViews(model, project, resourceViewer);
		
		build();
		
		final StubConfigController control = new StubConfigController(this, m_transitions, m_views, project);
		// On each tab change, every part is told which tab is now shown, and the shown part fires
		// its selection event.
		changeListener = new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				final TabView currentTab = getActiveTabName();
				control.notifyTabShown(currentTab);
				
				if (currentTab != null) {
					m_views.get(currentTab).fireSelectionEvent();
				}
			}
		};
		m_tabs.addChangeListener(changeListener);
	}
	
	/**
	 * Causes the first transition to be selected.
	 */
	void init() {
		m_transitions.selectFirstTransition();
	}
	
	private TabView getActiveTabName() {
		final int selectedIndex = m_tabs.getSelectedIndex();
		// JTabbedPane reports -1 when no tab is selected, which maps to null.
		return selectedIndex != -1 ? m_tabNames.get(selectedIndex) : null;
	}

	public void fireDirtyEvent() {
		// The old and new values differ, so the event fires on every call.
		firePropertyChange("dirty", false, true);
	}
	
	public boolean canSave() {
		// Stops at the first part that cannot save.
		for (final AbstractStubEditorConfigViewPart view : m_views.values()) {
			if (!view.canSave()) return false;
		}
		
		return true;
	}
	
	public void applyChanges() {
		for (final AbstractStubEditorConfigViewPart view : m_views.values()) {
			view.applyChanges();
		}
	}
	
	public void dispose() {
		// The transitions panel and the tab listener are released before the parts, and the map is
		// then emptied.
		m_transitions.dispose();
		m_tabs.removeChangeListener(changeListener);
		for (final AbstractStubEditorConfigViewPart view : m_views.values()) {
			view.dispose();
		}
		m_views.clear();
	}

	private StubEditorV2StateTransitionsPanel buildViews(
			final StubEditorV2Model model,
			final Project project,
			final AbstractResourceViewer<? extends EditableResource> resourceViewer) {
		
		final StubEditorV2StateTransitionsPanel panel = new StubEditorV2StateTransitionsPanel(model, project, resourceViewer, this);

		m_views.put(TabView.INPUT, new InputComponent(resourceViewer, model, project,  m_selectionProvider));

		// The logic part gets a callback that switches to the OUTPUT tab. The output part needs
		// the logic part's action definition updater, so it must be built after the logic part.
		final BusinessLogicComponent logic = new BusinessLogicComponent(resourceViewer, model, new Runnable() {
			@Override
			public void run() {
				setSelectedTab(StubEditorV2.TabView.OUTPUT);
			}
		}, m_selectionProvider);
		m_views.put(TabView.LOGIC, logic);

		m_views.put(TabView.OUTPUT, new OutputComponent(resourceViewer, model, project, m_selectionProvider, logic.getActionDefinitionUpdater()));
		
		return panel;
	}

	private void build() {
		setLayout(new BorderLayout());
		
		addTab(TabView.INPUT, m_views.get(TabView.INPUT));
		addTab(TabView.LOGIC, m_views.get(TabView.LOGIC));
		addTab(TabView.OUTPUT, m_views.get(TabView.OUTPUT));
		
		final JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_transitions.getComponent(), m_tabs);
		// The transitions panel gets 10% of any extra height, and the tabs get the rest.
		pane.setResizeWeight(0.1);
		add(pane, BorderLayout.CENTER);
	}
	
	private void addTab(final TabView title, final Component component) {
		// Pads the list so the new tab's index exists. For the first tab, the count is 0 and the
		// size is 0, so one null is added and then set at index 0.
		while (m_tabNames.size() <= m_tabs.getTabCount()) {
			m_tabNames.add(null);
		}
		
		m_tabNames.set(m_tabs.getTabCount(), title);
		m_tabs.addTab(title.toString(), component);
	}
	
	public static JScrollPane asScrollable(final JComponent view) {
		return new JScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}
	
	private void setSelectedTab(final TabView tab) {
		// indexOf gives -1 for a tab that was never added, and JTabbedPane treats -1 as clearing
		// the selection.
		m_tabs.setSelectedIndex(m_tabNames.indexOf(tab));
	}

	TabView getSelectedTab() {
		return getActiveTabName();
	}

	TestEditor<?> getTestEditor() {
		BusinessLogicComponent blc = (BusinessLogicComponent) m_views.get(TabView.LOGIC);
		return blc.getTestEditor();
	}
	
	@Override
	public void showEditor(final String actionID) {
		showEditor(actionID, null);
	}

	@Override
	public void showEditor(final String actionID, Object path) {
		// The transitions panel opens the action and reports which kind of tab it belongs to;
		// INPUT maps to the INPUT tab and everything else to LOGIC.
		m_transitions.openEditor(new Visitor<StubEditorV2.Tabs>() {
			@Override
			public void visit(final StubEditorV2.Tabs visited) {
				// The activity of a transition is edited on the LOGIC tab.
				setSelectedTab(visited == StubEditorV2.Tabs.INPUT ? TabView.INPUT : TabView.LOGIC);
			}
		}, actionID, path);
	}

	@Override
	public ActionEditor<?> getOpenEditor(final String actionId) {
		// Takes the editor from the current selection and falls back to the logic tab's test
		// editor when the selection carries none. Any other kind of selection gives null.
		final ISelection selection = m_selectionProvider.getSelection();
		if (selection instanceof StubEditorSelection) {
			final StubEditorSelection stubEditorSelection = (StubEditorSelection) selection;
			final ActionEditor<?> actionEditor = stubEditorSelection.getActionEditor();
			if (actionEditor != null) {
				return actionEditor;
			}
			return getTestEditor().getOpenEditor(actionId);
		} else {
			return null;
		}
	}

	@Override
	public boolean isEditorOpen(final ActionDefinition action) {
		// An action counts as open when it is the input tab's action or has the send-reply or
		// publish type; otherwise the logic tab's test editor decides, and false is returned when
		// there is none.
		if (action == null) {
			return false;
		}
		final InputComponent inputComponent = (InputComponent) m_views.get(TabView.INPUT);
		if(action.equals(inputComponent.getResource()))
		{
			return true;
		}else if (action.getType().equals("send_reply_action") || action.getType().equals("publish_action")){
			return true;
		}
		else {
			TestEditor<?> businessLogicTestEditor = getTestEditor();
			if (businessLogicTestEditor != null) {
				return businessLogicTestEditor.isEditorOpen(action);
			}
		}
		return false;

	}

	@Override
	public boolean stopEditing() {
		// Stops at the first part that refuses to stop editing.
		for (final EditController view : m_views.values()) {
			if (!view.stopEditing()) return false;
		}
		
		return true;
	}

	@Override
	public boolean isEditing() {
		for (final EditController view : m_views.values()) {
			if (view.isEditing()) return true;
		}
		
		return false;
	}

	@Override
	public void cancelEditing() {
		for (final EditController view : m_views.values()) {
			view.cancelEditing();
		}
	}
}
