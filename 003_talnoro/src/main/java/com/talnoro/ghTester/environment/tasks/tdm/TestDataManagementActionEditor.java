/*
 * Swing editor for a test data management definition. It builds its panel once, on the first
 * getComponent call: a label, a combo box of system types, and a titled configuration area holding
 * the Optim editor. doSave writes the selected type back to the definition's properties and
 * applies the Optim editor's changes. This means doSave depends on getComponent having built the
 * combo box first.
 */
package com.talnoro.ghTester.environment.tasks.tdm;

import com.talnoro.ghTester.environment.tasks.tdm.optim.OptimConfigurationEditor;
import com.talnoro.ghTester.gui.AbstractActionEditor;
import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TestDataManagementActionEditor extends AbstractActionEditor<TestDataManagementActionDefinition> {

	private static final String SYSTEM_OPTIM = "Optim";
	private JPanel panel;
	private JComboBox systemSelection;
	private OptimConfigurationEditor optimConfig;

	public TestDataManagementActionEditor(final TestDataManagementActionDefinition resource) {
		super(resource);
	}

	@Override
	protected JComponent getComponent(Component parent) {
		// The panel is built once and reused on later calls.
		if (panel == null) {
			TestDataManagementActionDefinition def = getResource();
			buildContents(def.getProperties());
		}

		return panel;
	}

	@Override
	public void doSave() {
		getResource().getProperties().setSystemType((String) systemSelection.getSelectedItem());
		if(optimConfig != null) {
			optimConfig.applyChanges();
		}
	}

	private void buildContents(final TestDataManagementActionProperties props) {
		panel = new JPanel();
		// Columns are preferred width, a 5-pixel gap, then fill. Rows are preferred height, a
		// 10-pixel gap, then fill.
		double[][] layout = {
				{TableLayout.PREFERRED, 5.0, TableLayout.FILL},
				{TableLayout.PREFERRED, 10.0, TableLayout.FILL}
		};
		panel.setLayout(new TableLayout(layout));

		panel.add(new JLabel(GHMessages.TestDataManagementActionEditor_testDatamanagement),"0,0");

		systemSelection = new JComboBox(new Object[] {SYSTEM_OPTIM});
		String sysType = props.getSystemType();
		// A definition with no stored type shows Optim, which doSave then persists.
		if (sysType == null) {
			sysType = SYSTEM_OPTIM;
		}
		// The combo box is not editable, so a stored type that is not in its list leaves the first
		// entry, Optim, selected.
		systemSelection.setSelectedItem(sysType);
		panel.add(systemSelection,"2,0");

		JPanel configPanel = new JPanel();
		configPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.TestDataManagementActionEditor_configuration));
		double[][] configLayout = {
				{TableLayout.FILL},
				{TableLayout.PREFERRED}
		};
		configPanel.setLayout(new TableLayout(configLayout));
		// Spans from cell 0,2 to 2,2, so the configuration area covers all three columns of the
		// last row.
		panel.add(configPanel, "0,2,2,2");

		// The Optim editor is created only for the Optim selection. It edits the live Optim
		// properties object.
		if(SYSTEM_OPTIM.equals(systemSelection.getSelectedItem())) {
			optimConfig = new OptimConfigurationEditor(this, props.getOptimProps(), getResource().getTagDataStore());
			configPanel.add(optimConfig.getPanel(),"0,0");
		}

	}

}
