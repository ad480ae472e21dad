/*
 * Builds the Swing form for a scenario's basic settings: name, environment, environment locking
 * and checking, parallel run, pacing, slow fail and environment tasks. The constructor creates
 * every widget, then lays them out, links the pacing controls to the parallel check box and, when
 * a property name is given, watches the name field. setValue copies a Scenario into the widgets,
 * and each getter reads one setting back. getEnvironmentTasksSelectionProperties builds a new
 * properties object on every call, and dispose passes on to the tasks panel.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.LengthTextField;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.pacing.PacingType;
import com.talnoro.ghTester.stub.ui.EnvironmentTasksPanel;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * GUI For the basic configuration info of the Scenario.
 *
 */
public class ScenarioConfigPanel extends JPanel {

	private static final int ENVIRONMENT_TASKS_PANEL_PREFERRED_HEIGHT = 250;

	/**
	 * Maps each pacing type to its display text; the same map is handed to the pacing panel in the
	 * constructor.
	 */
	public static final Map<PacingType,String> RENDERING_MAP = ExecutionPacingPanel.createPacingTypeRenderingMap(GHMessages.ScenarioConfigPanel_pauseBetween, GHMessages.ScenarioConfigPanel_runTest);
	public static final String SLOW_FAIL_TEXT = GHMessages.ScenarioConfigPanel_allowTests;
	/**
	 * Extra combo item that is always added last; getEnvironmentID turns it into null, and
	 * setValue picks it when the scenario's ID is not in the list.
	 */
	private static final String UNSPECIFIED_ENVIRONMENT = GHMessages.ScenarioConfigPanel_unspecified;

	private final JTextField nameField;
	private final JComboBox<String> environments;
	private final JCheckBox lockEnvironment;
	private final JCheckBox checkEnvironment;
	private final JCheckBox runInParallel;
	private final JCheckBox slowFail;
	private final ExecutionPacingPanel scenarioPacingPanel;
	private final Project project;
	/**
	 * May be null, in which case installListeners adds no name listener and no completion events
	 * are fired.
	 */
	private final String canCompleteProperty;

	private final EnvironmentTasksPanel environmentTaskPanel;

	public ScenarioConfigPanel(Project project, String canCompleteProperty) {
		this.project = project;
		this.canCompleteProperty = canCompleteProperty;
		// The lambda picks the field's message: an empty string when e is false, the blank-name
		// message when s is empty, otherwise the may-not-be-stored message.
		nameField = LengthTextField.encodedLengthField(1, 64, StandardCharsets.UTF_8, ((e, s) -> {
			if (!e) {
				return "";
			}
			if (s.isEmpty()) {
				return GHMessages.ScenarioConfigPanel_nameCannotBeBlank;
			}
			return GHMessages.ScenarioConfigPanel_mayNotBeStoredInDb;
		}));

		environments = createEnvironmentComboBox();
		lockEnvironment = new JCheckBox(GHMessages.ScenarioConfigPanel_lockTheEnvironment);
		checkEnvironment = new JCheckBox(GHMessages.ScenarioConfigPanel_checkEnv);
		runInParallel = new JCheckBox(GHMessages.ScenarioConfigPanel_runTestsInParallel);
		scenarioPacingPanel = new ExecutionPacingPanel(RENDERING_MAP);
		slowFail = new JCheckBox(SLOW_FAIL_TEXT);
		environmentTaskPanel = new EnvironmentTasksPanel(project);

		// Must come after all widgets exist, because layoutGUI adds them and measures the
		// resulting preferred size.
		layoutGUI();

		installMediators();
		installListeners();
	}

	private void installMediators() {
		// runInParallel is added as an inverse button to the pacing panel's own mediator and to a
		// new AND mediator over the pacing check box.
		scenarioPacingPanel.getMediator().addInverseButton(runInParallel);
		ToggleButtonEnablingMediator pacingButtonMediator = ToggleButtonEnablingMediator.createANDMediator();
		pacingButtonMediator.addInverseButton(runInParallel);
		pacingButtonMediator.addComponent(scenarioPacingPanel.getPacingCheckbox());
	}

	private void installListeners() {
		if(canCompleteProperty != null) {
			nameField.getDocument().addDocumentListener(new DocumentListener() {

				// Starts as true, so the first edit that leaves the name blank fires true to
				// false, and typing "a" then fires false to true; further typing sends equal
				// values, which firePropertyChange drops.
				private boolean oldValue = true;

				@Override
				public void removeUpdate(DocumentEvent e) {
					process();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					process();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					process();
				}

				private void process() {
					// isNotBlank counts a name of only spaces as missing, so such a name cannot
					// complete the edit.
					boolean canComplete = StringUtils.isNotBlank(nameField.getText());
					firePropertyChange(canCompleteProperty, oldValue, canComplete);
					oldValue = canComplete;
				}
			});
		}
	}
	
	public String getScenaroName() { return this.nameField.getText(); }
	public String getEnvironmentID() { 
		// The sentinel text comes back as null, so callers never see it as an environment ID.
		if (UNSPECIFIED_ENVIRONMENT.equals(environments.getSelectedItem())) {
			return null;
		}
		return (String)environments.getSelectedItem(); }
	public boolean isCheckEnvironments() { return checkEnvironment.isSelected(); }
	public boolean isEnvironmentLockingRequired(){ return lockEnvironment.isSelected(); }

	public boolean isSlowFail() {
		return slowFail.isSelected();
	}

	public boolean isRunInParallel() {
		return runInParallel.isSelected();
	}

	public boolean isPacing() {
		return scenarioPacingPanel.isPacing();
	}
	
	public String getPacingTime() {
		return scenarioPacingPanel.getPacingTime();
	}

	public PacingType getPacingType() {
		return scenarioPacingPanel.getPacingType();
	}
	
	public EnvironmentTasksSelectionProperties getEnvironmentTasksSelectionProperties() {
		final EnvironmentTasksSelectionProperties newProps = new EnvironmentTasksSelectionProperties();
		environmentTaskPanel.applyChanges(newProps);
		return newProps;
	}
	
	//disables the run in parallel property if the scenario contains containers
	public void setContainsContainerChildren(boolean contains) {
		if(contains) {
			runInParallel.setEnabled(false);
			// The tooltip gives the reason while the box is disabled and is cleared with null when
			// it is enabled again.
			runInParallel.setToolTipText(GHMessages.ScenarioConfigPanel_scenarioNotRunParallel);
		} else {
			runInParallel.setEnabled(true);
			runInParallel.setToolTipText(null);
		}
	}

	public void setValue(Scenario scenario) {
		nameField.setText(scenario.getName());
		// Focus plus selectAll leaves the whole name selected, so typing replaces it.
		nameField.requestFocusInWindow();
		nameField.selectAll();

		lockEnvironment.setSelected(scenario.isEnvironmentLockingRequired());
		checkEnvironment.setSelected(scenario.isCheckEnvironments());
		runInParallel.setSelected(scenario.isRunInParallel());

		// The cast holds because createEnvironmentComboBox uses the no-argument JComboBox
		// constructor, which creates a DefaultComboBoxModel; an unknown or null ID gives -1 and
		// selects the sentinel.
		if (((DefaultComboBoxModel<String>)environments.getModel()).getIndexOf(scenario.getEnvironmentID()) != -1) {
			environments.setSelectedItem(scenario.getEnvironmentID());
		} else {
			environments.setSelectedItem(UNSPECIFIED_ENVIRONMENT);
		}

		scenarioPacingPanel.setUsePacing(scenario.isUsePacing());
		scenarioPacingPanel.setPacingType(scenario.getPacingType());
		scenarioPacingPanel.setPacingTime(scenario.getPacingTime());
		slowFail.setSelected(scenario.isSlowFail());

		// Loads the task selections last, after all the simple fields are set.
		environmentTaskPanel.init(scenario.getEnvironmentTaskSelectionProperties());
	}

	public void dispose() {
		this.environmentTaskPanel.dispose();
	}
	
	private void layoutGUI() {
		// 5 is a pixel gap. Seven preferred rows with gaps are followed by a filling row for the
		// tasks panel.
		setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
										  		   { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL } }));

		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		add(new JLabel(GHMessages.ScenarioConfigPanel_name), "0,0");
		add(nameField, "2,0");
		add(new JLabel(GHMessages.ScenarioConfigPanel_environment), "0,2");
		add(environments, "2,2");
		// From row 4 on, each component spans columns 0 to 2 and so takes the full width; only the
		// name and environment rows use a separate label column.
		add(lockEnvironment, "0,4,2,4");
		add(runInParallel, "0,6,2,6");
		add(scenarioPacingPanel, "0,8,2,8");
		add(slowFail, "0,10,2,10");
		add(checkEnvironment, "0,12,2,12");
		add(environmentTaskPanel, "0,14,2,14");
		
		// Sets only a preferred height of 250 pixels; the zero width leaves the width to the fill
		// column.
		environmentTaskPanel.setPreferredSize( new Dimension(0, ENVIRONMENT_TASKS_PANEL_PREFERRED_HEIGHT) );
		
		// Runs after every component has been added, so the measured width includes them; a
		// measured 400 by 300 becomes 600 by 300.
		setPreferredSize(new Dimension((int) (getPreferredSize().width * 1.5), getPreferredSize().height));
	}

	/**
	 * Items follow the registry's visible environment IDs in order, with the sentinel last and
	 * selected, so a new panel starts with no environment.
	 */
	private JComboBox<String> createEnvironmentComboBox() {
		JComboBox<String> ret = new JComboBox<>();
		ret.setRenderer(new EnvironmentRenderer(project.getEnvironmentRegistry()));
		ret.removeAllItems();
		for( String envID : project.getEnvironmentRegistry().getVisibleEnvironmentIDs() ){
			ret.addItem( envID );
		}
		ret.addItem(UNSPECIFIED_ENVIRONMENT);
		ret.setSelectedItem(UNSPECIFIED_ENVIRONMENT);
		return ret;
	}
}
