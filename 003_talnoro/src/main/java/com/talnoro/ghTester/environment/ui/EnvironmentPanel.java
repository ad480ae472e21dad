/*
 * Builds a four-tab environment editor: properties, bindings, documentation and secrets
 * configuration. Changes to the bindings table model and edits in the secrets panel are reported
 * through fireContentsChanged. applyChanges writes the secrets namespace fields, every binding
 * that has a physical value, and each variable added since the last apply into the default
 * properties. environmentPropertyChange keeps the tag tree model in line with added and deleted
 * variables. m_jbClear resets selected leaf properties to their default value and description.
 */
package com.talnoro.ghTester.environment.ui;

import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.tokenizer.TokenizerUtils;
import com.ibm.icu.text.MessageFormat;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * An implementation of a panel that allows the user to configure the environment
 * properties and the bindings to physical items.
 */
public class EnvironmentPanel extends AbstractEnvironmentPanel {

	/**
	 * The server name shown in the secrets description.
	 */
	private static final String AUTOMATION_SERVER = "Rational Test Automation Server";

	/**
	 * Button to clear user defined property values from the environment, so
	 * the default property values are shown again.
	 */
	private JButton						m_jbClear;

	/**
	 * Names added through addNewEnvironmentVariable since the last applyChanges, without
	 * duplicates. Names are dropped again when deleted, and each remaining one is committed to the
	 * default properties on apply.
	 */
	private final List<String>			m_newlyAddedVariables	= new ArrayList<String>();

	/**
	 * Supplies the documentation tab's component and name, and is applied together with this
	 * panel.
	 */
	private final PageProvider 				m_documentation;

	/**
	 * Not final, because applyChanges creates a model if this is null.
	 */
	private BindingsTableModel			m_bindingsModel;

	/**
	 * The text holds the overriding secrets namespace and the checkbox holds whether it overrides.
	 * Both are loaded from the environment in the constructor and written back in applyChanges.
	 */
	private final JTextField            m_secretsNamespace = new NonEmptyTextField();
	private final JCheckBox             m_overrideValutNamespace = new JCheckBox(GHMessages.EnvironmentPanel_overrideSecretsNamespace);


	public EnvironmentPanel(Project project, String environmentName, DefaultPropertiesEnvironment baseEnvironment, BindingEnvironment environment, PageProvider docPanel) {
		super(project,baseEnvironment,environment);
		this.m_documentation = docPanel;

		// Created before the tabs because the bindings tab is built from this model.
		m_bindingsModel = X_createBindingsModel();

		JComponent bindingsTable=buildBindingsPanel(m_bindingsModel);
		JComponent documentationComponent=m_documentation.getComponent();

		m_secretsNamespace.setText(environment.getOverridingSecretsNamespace());
        m_overrideValutNamespace.setSelected(environment.isOverridingSecretsNamespace());

		// A LinkedHashMap keeps insertion order, so the tabs appear in this order. Only the
		// properties tab is created with true.
		final Map<String, TabHolderWithMetaInfo> tabs = new LinkedHashMap<>();
		tabs.put(TAB_NAME_PROPERTIES, createTabHolder(buildSettingsPanel(), true));
		tabs.put(TAB_NAME_BINDINGS, createTabHolder(bindingsTable, false));
		tabs.put(m_documentation.getName(), createTabHolder(documentationComponent, false));
		tabs.put(TAB_NAME_SECRETS_CONFIG, createTabHolder(buildSecretsPanel(), false));

		buildPanel(tabs);
		populateEnvironmentModel(baseEnvironment, environment);
		// These calls come after buildPanel, so getComponent already holds the built panel when
		// each piece is paired with it.
		syncEnabled(getComponent(), bindingsTable);
		syncEnabled(getComponent(), documentationComponent);
		syncEnabled(getComponent(),getJbClear());
	}

	protected final JComponent buildBindingsPanel( BindingsTableModel model){
		// Combines the default properties with this environment viewed as a BindingEnvironment,
		// for the physical item renderer.
		HierarchicalEnvironment hierarchicalEnvironment=HierarchicalEnvironment.createFixed(getEnvironmentDefaultProperties(), asBindingEnvironment(getEnvironment()));
		return new EnvironmentBindingsComponent(
				getProject(),
				model,
				new BindingsTableCellRenderers.PhysicalItemCellRenderer(getProject(), hierarchicalEnvironment),
				getEnvironment()).getComponent();
	}

	private BindingsTableModel X_createBindingsModel() {
		BindingsTableModel model = new BindingsTableModel(getProject().getApplicationModel(), getEnvironment());

		// Every change in the bindings table model is forwarded as a contents change of the panel.
		model.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// A change in the underlying table model means the content of
				// the
				// environment has changed.
				fireContentsChanged();
			}
		});
		return model;
	}

	private BindingEnvironment asBindingEnvironment(Environment environment) {
		// Returns null instead of failing with a cast exception when the environment is not a
		// BindingEnvironment.
		return environment instanceof BindingEnvironment ? (BindingEnvironment) environment : null;
	}

	@Override
	protected boolean confirmDeleteBase() {
		return true;
	}

	@Override
	public void environmentPropertyChange(int changeType, String variableName, Environment environment) {
		super.environmentPropertyChange(changeType, variableName, environment);
		// 1 = variable added, 3 = variable deleted
		if (changeType == 1 || changeType == 3) {
			// Builds a separate node chain by splitting the name on "/" and walks to its leaf. For
			// example, "a/b/c" gives root, a, b, c with leaf c, and that path is then looked up in
			// the real tag model.
			EnvNode node = new EnvNode(ROOT_NAME);
			TokenizerUtils.generateTokenisedStructure(this, node, variableName, "/"); //$NON-NLS-1$
			while (!node.isLeaf()) {
				node = node.getChild(0);
			}
			ArrayList<EnvNode> path = getEnvironmentTagsModel().createPath(node);
			EnvNode mNode = X_getModelNodeForPath((EnvNode) getEnvironmentTagsModel().getRoot(), path, 0);

			// On add, a property already held by the environment only has its existing node marked
			// status 0 and refreshed. Otherwise the new chain is inserted with status 1.
			if (changeType == 1) {
				if (getEnvironment().containsProperty(variableName)) {
					mNode.setStatus(0);
					getEnvironmentTagsModel().fireNodeValueChanged(mNode);
				} else {
					node.setStatus(1);
					getEnvironmentTagsModel().addNodes(node);
				}
			} else if (changeType == 3) {
				// On delete, nothing happens unless a matching node was found. The property is
				// removed from the environment if present, then the node is removed from the tree.
				if (mNode != null) {
					if (getEnvironment().containsProperty(variableName)) {
						getEnvironment().removeProperty(variableName);
					}

					getEnvironmentTagsModel().removeNode(mNode);
				}
			}
		}
	}

	@Override
	public void applyChanges() {
		super.applyChanges();

		// The documentation page applies its own edits before the bindings and secrets are
		// written.
		m_documentation.applyChanges();

		// Falls back to a fresh model built from the application model and environment, so the
		// loop below always has entries to read.
		if (m_bindingsModel == null) {
			m_bindingsModel = new BindingsTableModel(getProject().getApplicationModel(), getEnvironment());
		}
		List<BindingsModel> tableEntries = m_bindingsModel.getEntries();

		getEnvironment().setOverridingSecretsNamespace(m_secretsNamespace.getText());
		getEnvironment().setIsOverridingSecretsNamespace(m_overrideValutNamespace.isSelected());

		for (BindingsModel bModel : tableEntries) {
			// Logical items left without a physical item add no binding. Bindings are stored as a
			// logical ID to physical ID pair.
			if (bModel.getPhysicalValue() != null) {
				getEnvironment().addBinding(bModel.getLogicalValue().getID(), bModel.getPhysicalValue().getID());
			}
		}

		for (String variableName : m_newlyAddedVariables) {
			X_commitToBase(variableName);
		}
		// Cleared after committing so that the next apply does not commit the same names again.
		m_newlyAddedVariables.clear();

		// Refreshes the button states for the selection as it is after the apply.
		updateButtonStates(getJtTagValues().getSelectedRows());
	}

	@Override
	public void dispose() {
		super.dispose();

		if (m_bindingsModel != null) {
			m_bindingsModel.dispose();
		}
	}

	protected final JComponent buildSettingsPanel() {
		// Fifteen columns separated by 5-pixel gaps. The table spans columns 0 to 14 in the FILL
		// row 2, and the four buttons sit in row 4 at columns 8, 10, 12 and 14. The FILL column 2
		// takes the spare width, which pushes the buttons to the right.
		final double[][] size = { { 
				TableLayout.PREFERRED, 5, TableLayout.FILL, // col 0-2
				5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, // col 3-6
				5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, // col 	7-10
				5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, // col11-14
				}, { 
				TableLayout.PREFERRED, 5, TableLayout.FILL,
				5, TableLayout.PREFERRED } };

		final JComponent settings = new JPanel();
		settings.setLayout(new TableLayout(size));

		final JScrollPane pane = new JScrollPane(getJtTagValues());
		settings.add(pane, "0,2,14,2"); //$NON-NLS-1$

		settings.add(getJbNew(), "8,4"); //$NON-NLS-1$
		settings.add(getJbEdit(), "10,4"); //$NON-NLS-1$

		settings.add(getJbClear(), "12,4"); //$NON-NLS-1$

		settings.add(getJbDelete(), "14,4"); //$NON-NLS-1$

		return settings;
	}

    private final JPanel buildSecretsPanel() {
        // The description spans row 0 across all three columns, and the checkbox and namespace
        // field share row 2.
        JPanel ret = new JPanel(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL}, 
            {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}}));
        ToggleButtonEnablingMediator mediator = ToggleButtonEnablingMediator.createANDMediator();
        mediator.addButton(m_overrideValutNamespace);
        mediator.addComponent(m_secretsNamespace);
        ret.add(m_overrideValutNamespace, "0,2");
        ret.add(m_secretsNamespace, "2,2");
        // Edits inside the secrets panel reach fireContentsChanged, like bindings model changes.
        EditNotifier.create(this::fireContentsChanged, ret);
        
        JTextArea description = new JTextArea();
        description.setWrapStyleWord(true);
        description.setLineWrap(true);
        // A read-only, wrapping text area with the panel's colours, used to show the formatted
        // description.
        description.setBackground(ret.getBackground());
        description.setForeground(ret.getForeground());
        description.setEditable(false);
        // The server name constant is inserted into the localized description.
        description.setText(MessageFormat.format(GHMessages.EnvironmentPanel_secretsDescription, AUTOMATION_SERVER));
        ret.add(description, "0,0,2,0");
        return ret;
    }
	/**
	 * @see com.talnoro.ghTester.environment.ui.AbstractEnvironmentPanel#buildMenu(javax.swing.JPopupMenu,
	 *      java.awt.Component)
	 */
	@Override
	protected void buildMenu(JPopupMenu menu, final Component component) {

		// copy
		final JMenuItem copy = createCopyMenuItem();

		// paste
		final JMenuItem paste = createPasteMenuItem();

		// Copy and paste come first, separated from the property actions below.
		menu.add(copy);
		menu.add(paste);
		menu.addSeparator();

		// insert new property
		final JMenuItem mNew = createNewMenuItem();

		// edit property
		final JMenuItem mEdit = createEditMenuItem();

		// remove user defined property
		final JMenuItem mClear = new JMenuItem(GHMessages.EnvironmentPanel_clear1);
		// Takes the button's enabled state as it is when the menu is built, and uses doClick so
		// the menu item and the button run the same action.
		mClear.setEnabled(getJbClear().isEnabled());
		mClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getJbClear().doClick();
			}
		});

		// delete property
		final JMenuItem mDelete = createDeleteMenuItem();

		menu.add(mNew);
		menu.add(mEdit);
		menu.add(mClear);
		menu.add(mDelete);
	}

	@Override
	protected void addNewEnvironmentVariable(String variableName, String value, String description) {
		super.addNewEnvironmentVariable(variableName, value, description);
		if (!m_newlyAddedVariables.contains(variableName)) {
			m_newlyAddedVariables.add(variableName);
		}
	}

	@Override
	protected ArrayList<String> deleteEnvironmentVariable() {
		ArrayList<String> variableNames = super.deleteEnvironmentVariable();
		m_newlyAddedVariables.removeAll(variableNames);
		return variableNames;
	}

	/**
	 * @see com.talnoro.ghTester.environment.ui.AbstractEnvironmentPanel#updateButtonStates(int[])
	 */
	@Override
	protected void updateButtonStates(int[] rows) {
		// button states are only updated while the panel is enabled
		if (getComponent().isEnabled()) {
			// The base states are set first, then the Clear button's state is decided here.
			super.updateButtonStates(rows);

			// set the user defined properties button's state

			boolean isClearSelection = false;
			// Clear is enabled as soon as one selected leaf has a default property. For example, a
			// selected folder row plus a leaf with a default enables it, and the loop stops at
			// that leaf.
			for (int i = 0; i < rows.length; i++) {
				EnvNode node = (EnvNode) getJtTagValues().getValueAt(rows[i], 0);

				if (node.isLeaf()) {
					if (getEnvironmentDefaultProperties().containsProperty(node.getVariableName())) {
						isClearSelection = true;
						break;
					}
				}
			}

			getJbClear().setEnabled(isClearSelection);
		}
		
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.talnoro.ghTester.environment.ui.AbstractEnvironmentPanel#canDeleteValues
	 * (int[])
	 */
	@Override
	protected boolean canDeleteValues(int[] rows) {
		// Stays false for an empty selection or one that holds only non-leaf rows.
		boolean isDeletableSelection = false;
		// any selected leaf property can be deleted
		for (int i = 0; i < rows.length; i++) {
			EnvNode node = (EnvNode) getJtTagValues().getValueAt(rows[i], 0);

			if (node.isLeaf()) {
				isDeletableSelection = true;
				break;
			}
		}
		return isDeletableSelection;
	}

	JButton getJbClear() {
		// Created lazily and starts disabled until updateButtonStates finds a clearable selection.
		if (m_jbClear == null) {
			m_jbClear = new JButton(GHMessages.EnvironmentPanel_clear2);
			m_jbClear.setToolTipText(GHMessages.EnvironmentPanel_clear_tooltip);
			m_jbClear.setEnabled(false);
			// The mnemonic is the first character of the localized mnemonic string.
			m_jbClear.setMnemonic(GHMessages.EnvironmentPanel_clear2_mnemonic.charAt(0));
			m_jbClear.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					int[] rows = getJtTagValues().getSelectedRows();
					// Sorted ascending so that rows[0] is the topmost selected row, which is
					// reselected after the loop.
					Arrays.sort(rows);

					for (int i = 0; i < rows.length; i++) {
						EnvNode node = (EnvNode) getJtTagValues().getModel().getValueAt(rows[i], 0);
						// Drops the user value, marks the node status 1, and shows the default
						// value in column 1 and the default description in column 2.
						getEnvironment().removeProperty(node.getVariableName());
						node.setStatus(1);
						getJtTagValues().getModel().setValueAt(getEnvironmentDefaultProperties().getProperty(node.getVariableName()), rows[i], 1);
						getJtTagValues().getModel().setValueAt(getEnvironmentDefaultProperties().getDescription(node.getVariableName()), rows[i], 2);
					}
					getJtTagValues().requestFocusInWindow();
					getJtTagValues().setRowSelectionInterval(rows[0], rows[0]);
					fireContentsChanged();
				}
			});
		}
		return m_jbClear;
	}

	private EnvNode X_getModelNodeForPath(EnvNode modelNode, ArrayList<EnvNode> path, int index) {
		// The root entry of the path has no parent and matches the model root passed in, so it is
		// skipped. Children below the root always have parents, so this skip only applies to the
		// root entry.
		EnvNode pathNode = path.get(index);
		if (pathNode.getParent() == null) {
			index = index + 1;
			pathNode = path.get(index);
		}

		for (int i = 0; i < modelNode.getChildCount(); i++) {
			EnvNode child = modelNode.getChild(i);

			// Matches children by equals. A matching leaf is returned, and a matching folder is
			// searched with the next path entry. For example, path root, a, b finds a, then
			// returns leaf b; a missing entry gives null.
			if (child.equals(pathNode)) {
				if (child.isLeaf()) {
					return child;
				}
				index = index + 1;
				return X_getModelNodeForPath(child, path, index);
			}
		}
		return null;
	}

	private void X_commitToBase(String variableName) {
		// Only names missing from the defaults are committed, with an empty value and description.
		// The tree node is then marked status 0 and refreshed.
		if (!getEnvironmentDefaultProperties().containsProperty(variableName)) {
			getEnvironmentDefaultProperties().setProperty(variableName, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
			EnvNode envNode = getEnvironmentTagsModel().getNode(variableName);
			envNode.setStatus(0);
			getEnvironmentTagsModel().fireNodeValueChanged(envNode);
		}
	}
}
