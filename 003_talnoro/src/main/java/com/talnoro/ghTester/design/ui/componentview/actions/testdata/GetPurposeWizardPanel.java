/*
 * A two-way choice page for a test data wizard. It either opens the test data of one of the test's
 * configured data-set actions for editing, or moves on to a panel that creates a new data set. The
 * two radio buttons decide the wizard buttons: hasNext is true only for the create option, and
 * canFinish is true only for the edit option with an action picked. The constructor reads the
 * test's root node from the wizard context, so that attribute must be set before this panel is
 * built.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.datasource.TestDataSets;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.DataSourceDefinitionProvider;
import com.talnoro.ghTester.gui.OpenTestDataForEditingAction;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The first panel where the test already has configured test data actions: either open the test
 * data of one of them for editing (and finish), or go on to create new test data.
 */
class GetPurposeWizardPanel extends WizardPanel {

	private static final long serialVersionUID = 1L;

	private final JRadioButton editOption = new JRadioButton("Edit the test data of an existing action"); //$NON-NLS-1$
	private final JRadioButton createOption = new JRadioButton("Create new test data"); //$NON-NLS-1$
	private final JComboBox<?> configuredActionsBox;

	GetPurposeWizardPanel(final WizardContext context) {
		super(context);
		// Only actions in CONFIGURED mode are listed. If there are none, the combo box stays
		// empty, its selection is null, and canFinish is false even while the edit option is
		// selected.
		final List<DataSetReferencer> configured = EditTestDataWizardUtils.getDataSetActionsList(
				(TestNode) context.getAttribute(EditTestDataWizard.ROOT_NODE_ATTRIB), TestDataSets.GetDataSetActionsVisitor.Mode.CONFIGURED);
		configuredActionsBox = new JComboBox<>(configured.toArray());
		configuredActionsBox.setRenderer(new ActionListCellRenderer());

		final ButtonGroup group = new ButtonGroup();
		group.add(editOption);
		group.add(createOption);
		// Edit starts selected, which matches the combo box starting enabled. No listener has run
		// yet to set that.
		editOption.setSelected(true);
		// Both buttons share this listener. It enables the combo box only for the edit option,
		// then asks the mediator to refresh the buttons so that hasNext and canFinish are checked
		// again.
		final ActionListener listener = e -> {
			configuredActionsBox.setEnabled(editOption.isSelected());
			getButtonMeditator().updateButtons();
		};
		editOption.addActionListener(listener);
		createOption.addActionListener(listener);

		// There are two columns, a 20-pixel indent and then fill. Rows are preferred-height with
		// 5-pixel gaps. The radio buttons span both columns ("0,0,1,0"), while the combo box sits
		// only in the indented column ("1,2").
		final JPanel main = new JPanel(new TableLayout(new double[][] { { 20, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		main.setBorder(GeneralGUIUtils.emptyBorder());
		main.add(editOption, "0,0,1,0"); //$NON-NLS-1$
		main.add(configuredActionsBox, "1,2"); //$NON-NLS-1$
		main.add(createOption, "0,4,1,4"); //$NON-NLS-1$
		setLayout(new BorderLayout());
		add(BannerPanel.create("Test data", "Choose whether to edit existing test data or to create new test data."), BorderLayout.NORTH); //$NON-NLS-1$ //$NON-NLS-2$
		add(main, BorderLayout.CENTER);
	}

	@Override
	public boolean hasNext() {
		return createOption.isSelected();
	}

	@Override
	public WizardPanel next() {
		return getWizardContext().getWizardPanelProvider().createNewPanel(EditTestDataWizard.WizardPanels.CREATE_DATA_SET.name());
	}

	@Override
	public boolean canFinish() {
		return editOption.isSelected() && configuredActionsBox.getSelectedItem() != null;
	}

	@Override
	public void finish() {
		// A non-null selection is what canFinish required, and the selected item is cast to
		// ActionDefinition.
		final ActionDefinition action = (ActionDefinition) configuredActionsBox.getSelectedItem();
		final Project project = (Project) getWizardContext().getAttribute(EditTestDataWizard.PROJECT_ATTRIB);
		// Builds a data-source definition from the action's root node and the project, then runs
		// the open action at once with a null event. The window owning this panel becomes its
		// parent.
		new OpenTestDataForEditingAction(DataSourceDefinitionProvider.createFromTestNode(action.getRoot(), project), project,
				GeneralGUIUtils.getWindowForParent(this)).actionPerformed(null);
	}
}
