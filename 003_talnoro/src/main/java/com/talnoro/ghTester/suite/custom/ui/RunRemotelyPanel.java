/*
 * Builds a Swing panel for choosing the engine to run on, with a resource selection panel wrapped
 * in a titled border. The constructor takes a component tree model from the given adaptable and
 * passes it to an engine builder. The resulting selector goes in the top row of a two-row table
 * layout. Selection changes are re-fired from this panel as "resourceSelected" events, and
 * enabling or disabling the panel also recolours the border title.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.project.core.Project;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.TitledBorder;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Panel that houses the run remotely options for a set of TestCases and TestSuites
 */
public class RunRemotelyPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final TitledBorder engineBorder;
	private final ResourceSelectionPanel engineSelectionPanel;
	private final Color enabledTextColour;
	/**
	 * Table layout with one filling column and three rows: a preferred-height engine area, a
	 * 5-pixel gap, and a filling row that this constructor leaves empty.
	 */
	public RunRemotelyPanel(final Project project, JRootPane rootPane, IAdaptable input, Color enabledTextColour){
		super(new TableLayout(new double[][] {
				{ TableLayout.FILL }, 
				{ TableLayout.PREFERRED, 5, TableLayout.FILL } }));
		
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		this.enabledTextColour = enabledTextColour;
		
		
		JPanel runNowOnEnginePanel = new JPanel();
		runNowOnEnginePanel.setLayout(new BorderLayout());
		engineBorder = new TitledBorder(GHMessages.RunRemotelyPanel_engine);		
		runNowOnEnginePanel.setBorder(engineBorder);
		this.engineSelectionPanel = createEngineComponent(rootPane, project, input);
		runNowOnEnginePanel.add(this.engineSelectionPanel);
		
		add(runNowOnEnginePanel, "0,0");
		// Re-fires the inner panel's change so listeners registered on this panel see it;
		// firePropertyChange sends nothing when the old and new values are equal and non-null.
		this.engineSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {		
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange("resourceSelected", evt.getOldValue(), evt.getNewValue());
			}
		});
	}
	
	private ResourceSelectionPanel createEngineComponent(Component parent, Project project, IAdaptable input) {		
		// gather the tree model from the adaptable 	
		ComponentTreeModel unfilteredModel = input.getAdapter(ComponentTreeModel.class);
		ResourceSelector.Builder resourceSelectionBuilder = AgentUtils.createEngineBuilder(parent, project, unfilteredModel, Collections.<String>emptyList());
		final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(parent, project, resourceSelectionBuilder);
		return builder.build();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		engineSelectionPanel.setEnabled(b);
		// The title colour follows the enabled state: the constructor's colour when enabled, the
		// dialog's shared disabled colour otherwise.
		if (b) {
			engineBorder.setTitleColor(this.enabledTextColour);
		}
		else {
			engineBorder.setTitleColor(RunEllipsisDialog.DISABLED_TEXT_COLOUR);
		}
	}
	
	/**
	 * Delegates to the selection panel, so the ID reflects whatever is currently selected there.
	 */
	public String getResourceID() {
		return this.engineSelectionPanel.getResourceID();
	}
	
}
