/*
 * Opens a dialog to edit one scenario and returns the scenario built from the panel, or null when
 * the dialog is cancelled. edit collects the scenario's operation IDs, its monitorable
 * dependencies and its test references from the tree, fills a ScenarioPanel and shows it in a
 * ScenarioDialog. It reads the panel only after setVisible returns. ScenarioDialog saves the
 * panel's state and its own size and position on OK, and restores them when shown. Default size is
 * 1024 by 768, and the default position is centred on the parent.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentProperties;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

public class ScenarioEditorPane {

	public static final String CLASS_NAME = "ScenarioEditorPane";//$NON-NLS-1$
	
	/**
	 * @return the updated scenario, or <code>null</code> if the edit was cancelled.
	 */
	public static Scenario edit(final IWorkbenchWindow window, final ScenarioTree parent, final Project project, final ComponentTreeModel unfilteredModel, Scenario scenario, boolean containsContainerChildren) {
		Scenario ret = null;
		// Operation IDs come first because the monitorable-dependency lookup takes them as input.
		Set<String> operationIDs = parent.getDescendantOperationIDs(scenario);
		Set<String> monitorableDependencyIDs = parent.getMonitorableDependencies(scenario, operationIDs);
		Set<ResourceReference> resourceReferences = parent.getDescendantTestIDs(scenario);
		
		ScenarioPanel scenarioPanel = new ScenarioPanel(window, project, unfilteredModel, operationIDs, monitorableDependencyIDs, resourceReferences);
		scenarioPanel.setContainsContainerChildren(containsContainerChildren);
		GHGenericDialog dialog = new ScenarioDialog(parent, scenarioPanel, scenario.getID());
		dialog.add(scenarioPanel, BorderLayout.CENTER);
		// The panel is filled after it is added to the dialog and before the dialog is shown.
		scenarioPanel.setValue(scenario);
		
		dialog.setVisible(true);
		if (!dialog.wasCancelled()) {
			ret = scenarioPanel.getValue();
			// The panel builds a new Scenario, so the original ID is copied onto it; the panel is
			// disposed on both the OK and cancel paths.
			ret.setID(scenario.getID());
		}
		scenarioPanel.dispose();
		
		return ret;
	}
	
	static final class ScenarioDialog extends GHGenericDialog {

		private static final ComponentSerialiser SERIALISER = ComponentSerialiser.getInstance();
		private static final String KEY_NAME = "ScenarioDialog";
		private static final int DEFAULT_WIDTH = 1024;
		private static final int DEFAULT_HEIGHT = 768;

		/**
		 * These keys are static and contain no scenario ID, so every scenario dialog shares one
		 * saved size and position.
		 */
		private static final String widthKey = ComponentSerialiser.createPropertyKey(KEY_NAME, GHJFrame.WindowProps.WIDTH.toString());
		private static final String heightKey = ComponentSerialiser.createPropertyKey(KEY_NAME, GHJFrame.WindowProps.HEIGHT.toString());
		private static final String xPosKey = ComponentSerialiser.createPropertyKey(KEY_NAME, GHJFrame.WindowProps.XPOS.toString());
		private static final String yPosKey = ComponentSerialiser.createPropertyKey(KEY_NAME, GHJFrame.WindowProps.YPOS.toString());
		
		private final ScenarioPanel m_scenarioPanel;
		private final String m_scenarioId;
		
		private ScenarioDialog(Component parent, ScenarioPanel scenarioPanel, String scenarioId) {
			
			super(GeneralGUIUtils.getWindowForParent(parent), GHMessages.ScenarioEditorPane_scenarioEditor, OK_CANCEL, true);
			m_scenarioPanel = scenarioPanel;
			m_scenarioId = scenarioId;
			// The OK button follows the panel's canCompeteEdit property; the new value is cast to
			// Boolean, so it must be a Boolean.
			m_scenarioPanel.addPropertyChangeListener("canCompeteEdit", new PropertyChangeListener(){

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					boolean canComplete = (Boolean)evt.getNewValue();
					getOKButton().setEnabled(canComplete);
				}
				
			});
		}
		
		@Override
		public void onOK() {
			// Panel state is saved twice, once keyed by CLASS_NAME alone and once also by the
			// scenario ID; size and position follow, written as decimal strings that
			// X_refreshWindowState parses back.
			ComponentSerialiser.getInstance().serialiseContent(new ComponentProperties(m_scenarioPanel, false, CLASS_NAME));
			ComponentSerialiser.getInstance().serialiseContent(new ComponentProperties(m_scenarioPanel, true, CLASS_NAME, m_scenarioId));
			SERIALISER.setProperty(widthKey, new StringBuilder().append(getWidth()).toString());
			SERIALISER.setProperty(heightKey, new StringBuilder().append(getHeight()).toString());
			SERIALISER.setProperty(xPosKey, new StringBuilder().append(getX()).toString());
			SERIALISER.setProperty(yPosKey, new StringBuilder().append(getY()).toString());
			
			super.onOK();
		}
		
		@Override
		public void setVisible(boolean visible) {
			// Both restores run on every setVisible call, hiding included; the ID-keyed restore
			// runs second.
			ComponentSerialiser.getInstance().restoreContent(new ComponentProperties(m_scenarioPanel, false, CLASS_NAME));
			ComponentSerialiser.getInstance().restoreContent(new ComponentProperties(m_scenarioPanel, true, CLASS_NAME, m_scenarioId));
			
			// Size and position are reloaded only when a hidden dialog is shown, not on repeat
			// calls while it is visible.
			if(!isVisible() && visible) {
				X_refreshWindowState();
			}
			super.setVisible(visible);
		}
		
		@Override
		public final void setResizable(boolean resizable) {
			super.setResizable(resizable);
			// Turning resizing off applies the fixed default size at once.
			if(!resizable) {
				X_refreshWindowState();
			}
		}
		
		/**
		 * A dialog that cannot be resized always gets 1024 by 768. Otherwise width and height fall
		 * back together, so a stored width of 800 with no height gives 1024 by 768. A missing or
		 * unparseable x or y centres the dialog on its parent.
		 */
		private void X_refreshWindowState() {
			if(!isResizable()) {
				setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);				
			} else {
				final String widthProp = SERIALISER.getProperty(widthKey);
				final String heightProp = SERIALISER.getProperty(heightKey);
				if(widthProp == null || heightProp == null) {
					setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
				} else {
					try {
						setSize(Integer.parseInt(widthProp), Integer.parseInt(heightProp));					
					} catch (NumberFormatException e) {
						setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
					}
				}
				
				final String xPosProp = SERIALISER.getProperty(xPosKey);
				final String yPosProp = SERIALISER.getProperty(yPosKey);
				if(xPosProp == null || yPosProp == null) {
					setLocationRelativeTo(getParent());
				} else {
					try {
						setLocation(Integer.parseInt(xPosProp), Integer.parseInt(yPosProp));
					} catch (NumberFormatException e) {
						setLocationRelativeTo(getParent());
					}
				}
			}
		}
		
	}
}
