package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContext;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModelAdapter;
import com.talnoro.wizard.WizardContext;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Wizard panel allowing the user to choose which tests and stubs to create for
 * the operations of an application, validating that each selected asset has a
 * non-empty name
 */
public class OperationAssetsWizardPanel extends AbstractSyncSourceWizardPanel {

	private static final long serialVersionUID = 1L;

	/** Model used for the treetable */
	private OperationAssetsTreeTableModel model;

	/**
	 * Flags indicating the finish button is enabled, depending on whether the
	 * user has checked off any items
	 */
	private boolean canFinish = true;

	/** Button/Checkbox to choose whether the user wants to generate contract tests */
	private JRadioButton contractTestsButton;
	
	/** Button/Checkbox to choose whether the user wants to generate GH tests */
	private JRadioButton testsButton;

	@SuppressWarnings("boxing")
	public OperationAssetsWizardPanel() {
		super("operations.panel"); //$NON-NLS-1$

		initUI();
	}

	// builds UI for displaying the panel that actually displays the list of
	// model items available from the application
	private void initUI() {
		setLayout(new BorderLayout());

		final BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.OperationAssetsWizardPanel_bannerTitle);
		builder.text(GHMessages.OperationAssetsWizardPanel_bannerDescription);
		add(builder.build(), BorderLayout.NORTH);
	}

	// builds UI for displaying the panel itself
	@SuppressWarnings("boxing")
	private Component buildOperationsPanel() {
		// The model is assigned only on the branch with an application item.
		IApplicationItem rootItem = getWizardController().getApplicationItem();
		if (rootItem != null) 
			return createTreeTable(rootItem);
		else 
			// no application selected so just an empty label needed
			return new JLabel();
	}

	// creates the treetable displaying the list of model items available from
	// the application
	@SuppressWarnings("boxing")
	private Component createTreeTable(IApplicationItem rootItem) {
		// A bare checkbox's width pins the checkbox and spacer columns so they never grow wider
		// than the box.
		final int cbWidth = new JCheckBox().getPreferredSize().width;

		// create the model from the application
		model = new OperationAssetsTreeTableModel(rootItem);

		final JTreeTable treeTable = new OperationAssetsTable(model);
		treeTable.getTree().setCellRenderer(new OperationAssetsRenderer());

		final JTree tree = treeTable.getTree();
		// The whole tree is expanded so every operation row is visible without the user opening
		// folders.
		GeneralGUIUtils.expandAllNodes(tree);

		// listen for changes to selection; finishing is only allowed while
		// nothing is selected
		model.addSelectionChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Any ticked test or stub disables Finish, so a selection must go through Next and
				// validateNext.
				canFinish = (int) evt.getNewValue() < 1;
				getButtonMeditator().updateButtons();
			}
		});

		// column stuff here
		final TableColumn headerColumn = treeTable.getColumnModel().getColumn(
				OperationAssetsTreeTableModel.COL_TREE);

		JPanel selector = new JPanel();

		contractTestsButton = new JRadioButton(GHMessages.OperationAssetsWizardPanel_contractTests);
		contractTestsButton.setBorder(BorderFactory.createEmptyBorder());

		testsButton = new JRadioButton(GHMessages.OperationAssetsWizardPanel_tests);
		testsButton.setBorder(BorderFactory.createEmptyBorder());
		testsButton.setSelected(true);

		ButtonGroup group = new ButtonGroup();
		group.add(contractTestsButton);
		group.add(testsButton);

		selector.add(contractTestsButton);
		selector.add(testsButton);

		// The radio buttons sit inside the tree column header. The header cell border makes the
		// panel look like a normal header cell.
		selector.setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		headerColumn.setHeaderRenderer(new JComponentTableCellRenderer());
		headerColumn.setHeaderValue(selector);

		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_TREE).setPreferredWidth(250);

		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_TEST).setMinWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_TEST).setMaxWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_TEST).setResizable(false);
		final OperationAssetsHeaderRenderer testRenderer = new OperationAssetsHeaderRenderer(model,
				true);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_TEST)
				.setHeaderRenderer(testRenderer);

		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_SPACER).setMinWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_SPACER).setMaxWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_SPACER).setResizable(false);

		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_STUB).setMinWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_STUB).setMaxWidth(cbWidth);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_STUB).setResizable(false);
		final OperationAssetsHeaderRenderer stubRenderer = new OperationAssetsHeaderRenderer(model,
				false);
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_CREATE_STUB)
				.setHeaderRenderer(stubRenderer);

		// not required; just take all remaining space
		treeTable.getColumnModel()
				.getColumn(OperationAssetsTreeTableModel.COL_STUB_NAME).sizeWidthToFit();

		// Header renderers only paint and receive no mouse events, so clicks on the header
		// checkboxes and radio buttons are mapped here by hand.
		treeTable.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				final int column = treeTable.columnAtPoint(e.getPoint());
				// columnAtPoint returns -1 when the point is outside every column.
				if (column > -1)
					switch (column) {
					case OperationAssetsTreeTableModel.COL_CREATE_TEST:
						// doClick toggles the header checkbox. Its item listener then applies the
						// new state to every operation in that column.
						testRenderer.doClick();
						break;
					case OperationAssetsTreeTableModel.COL_CREATE_STUB:
						stubRenderer.doClick();
						break;
					}
				
				if (contractTestsButton.getBounds().contains(e.getPoint())) {
					contractTestsButton.setSelected(true);
				} else if (testsButton.getBounds().contains(e.getPoint())) {
					testsButton.setSelected(true);
				}
			}
		});

		return treeTable;
	}

	/** Next is always allowed */
	public boolean hasNext() {
		return true;
	}

	/** No going back */
	public boolean canBack() {
		return false;
	}

	public void initialiseFromWizardContext(final WizardContext context) {
		// The tree can only be built once the wizard controller holds the application item, so the
		// content is added here rather than in initUI.
		add(new JScrollPane(buildOperationsPanel()), BorderLayout.CENTER);
	}

	/**
	 * Overriding to ensure all validation occurs only on next
	 */
	@Override
	public boolean validateFinish(final List<String> list) {
		return true;
	}

	/** Validate what the user is wanting to create */
	@Override
	public boolean validateNext(final List<String> list) {
		boolean passed = false;
		// Errors already in the list belong to others. This panel passes only if this call adds
		// none.
		int errorCount = list.size();
		boolean emptyNamesFound = false;
		
		// No application item means no operations model, so there is nothing to validate.
		if (model == null)
			return true;

		final OperationSelection selection = model.getSelection();

		for(PairValue<String,IApplicationItem> test: selection.getSelectedTests()) {
			if(test.getFirst().isEmpty()) {
				emptyNamesFound = true;
				break;
			}
		}

		if(!emptyNamesFound) {
			for(PairValue<String,IApplicationItem> stub: selection.getSelectedStubs()) {
				if(stub.getFirst().isEmpty()) {
					emptyNamesFound = true;
					break;
				}
			}
			
		}
		
		// The contract-test choice is recorded on every Next, even when validation fails.
		if(this.contractTestsButton.isSelected()) {
			selection.generateContractTests(true);
		} else {
			selection.generateContractTests(false);
		}
		
		if(emptyNamesFound) {
			list.add(GHMessages.OperationAssetsWizardPanel_validationErrorEmptyName);
		}
	
		// The selection is stored on the controller even when an empty name was found.
		getWizardController().setOperationSelection(selection);

		passed = (list.size() == errorCount);

		return passed;
	}

	public boolean canFinish() {
		return canFinish;
	}

    public void registerGuideAccessibles(RegistrationContext context) {
    }

	// Renders items in the tree representing the application and each asset
	// beneath it
	private static class OperationAssetsRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;
		private static final String UNKNOWN_ICON = "com/talnoro/ghTester/images/document.gif"; //$NON-NLS-1$

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
				boolean expanded, boolean leaf, int row, boolean hasFocus) {
			IApplicationItem item = (IApplicationItem) ((DefaultMutableTreeNode) value)
					.getUserObject();

			// The item name is passed rather than the node, so the label shows the name and not
			// the node's toString.
			Component component = super.getTreeCellRendererComponent(tree, item.getName(), sel,
					expanded, leaf, row, hasFocus);

			String iconURL = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
			// Types with no registered icon fall back to a generic document icon.
			if (iconURL == null)
				iconURL = UNKNOWN_ICON;

			setIcon(GeneralGUIUtils.getIcon(iconURL));

			return component;
		}
	}

	// renderer faking up a header column for a checkbox selector
	static class OperationAssetsHeaderRenderer extends JCheckBox implements TableCellRenderer {
		private static final long serialVersionUID = 1L;

		final OperationAssetsTreeTableModel model;
		final boolean tests;

		public OperationAssetsHeaderRenderer(final OperationAssetsTreeTableModel model,
				final boolean tests) {
			this.model = model;
			this.tests = tests;

			// The checkbox is non-opaque so the header background shows through it.
			setOpaque(false);

			addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// This fires on every state change, including the toggle from doClick in the
					// header mouse listener.
					model.setAllAssetsSelected(tests, isSelected());
				}
			});
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The same instance is used for every header paint. Its ticked state persists between
			// paints and does not follow changes to single rows.
			return this;
		}
	}

	// custom treetable not rendering checkboxes on rows for non-operation
	// asset types, where create test/stub columns are concerned
	private static class OperationAssetsTable extends JTreeTable {
		private static final long serialVersionUID = 1L;

		public OperationAssetsTable(TreeTableModel treeTableModel) {
			super(treeTableModel);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			switch (column) {
			// for non-operation types, render as plain strings instead of checkboxes
			case OperationAssetsTreeTableModel.COL_CREATE_TEST:
			case OperationAssetsTreeTableModel.COL_CREATE_STUB:
				final TreeTableModelAdapter model = (TreeTableModelAdapter) this.getModel();
				final DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.nodeForRow(row);
				// Non-operation rows use a string renderer, so their null value shows as an empty
				// cell instead of an unticked checkbox.
				if (!"operation_resource".equals( //$NON-NLS-1$
						((IApplicationItem) node.getUserObject()).getType()))
					return this.getDefaultRenderer(String.class);
			}

			return super.getCellRenderer(row, column);
		}
	}

	// Renderer returning the header value itself, which is a component, for
	// display in the table header
	static class JComponentTableCellRenderer implements TableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			// The header value must be a JComponent; the selector panel set on the tree column is
			// one.
			return (JComponent) value;
		}
	}

}
