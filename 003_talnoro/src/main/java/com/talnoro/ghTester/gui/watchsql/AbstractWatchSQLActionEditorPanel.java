/*
 * Builds a four-tab Swing editor for a watch-SQL action definition: a configuration tab with
 * database server selection, schema, table, an optional values table, an optional where clause, a
 * field-action table and timeouts, plus filter, assert and store tabs over the same data. The
 * constructor clones the schema, table and where-clause FieldNodes and each value node from the
 * properties. Every text field, checkbox and values table edits those working copies, and
 * applyChanges hands them, the selected server and any changed timeouts back to the properties.
 * The config and assert tabs edit the same validation settings, so their fields mirror each other
 * under a thread-local guard that stops the mirroring from re-triggering listeners. Every edit
 * fires a boolean property change named by changeProperty, and the ConfigType passed in decides
 * whether the where-clause and values rows exist.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.a3.a3GUI.FieldActionValueTableModel;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditorFrame;
import com.talnoro.a3.a3GUI.editor.fieldeditor.TypeMediator;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.gui.CellEditorFactory;
import com.talnoro.fieldactions.gui.DelegateCellEditor;
import com.talnoro.fieldactions.gui.FieldActionGroupTable;
import com.talnoro.fieldactions.gui.NodeReferenceComponent;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.gui.SubscriberTimeoutComponent;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.FilterFieldEditor;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareCellEditor;
import com.talnoro.tags.gui.components.TagAwareTextField;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.TypeSet;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.ColumnHeaderToolTips;
import com.talnoro.utils.genericGUI.PopupAdapter;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * As a JTabbedPane, its tabs are indexed in the order the build methods add them: 0 configuration,
 * 1 filter, 2 assert, 3 store, and ClickListener relies on index 0. The values table models
 * receive this panel as their ValuesChangeHandler, through which updateToolbar,
 * setIgnoreToolbarUpdates and handleValuesModified are reached.
 */
public abstract class AbstractWatchSQLActionEditorPanel extends JTabbedPane implements ValuesChangeHandler{

	/**
	 * Indicates the type of configuration that is available
	 */
	protected enum ConfigType {
		/**
		 * ALL builds both the values table and the where clause. NO_WHERE leaves out the
		 * where-clause fields, checkboxes and listeners, so those fields stay null. NO_VALUES
		 * leaves out the values toolbar and table, so the four values tables stay null.
		 */
		ALL, NO_WHERE, NO_VALUES;

		/**
		 * Columns are label, 5-pixel gap, stretching editor, 5-pixel gap, checkbox. The rows must
		 * match the indices buildConfigTab computes. For ALL: schema 0, table 2, toolbar 4, values
		 * 6 (the stretching row), where clause 8, actions 10. NO_WHERE drops the where row, so
		 * actions sit at 8. NO_VALUES drops the toolbar and values, so where is at 4 and actions
		 * at 6. Adding a row here means shifting layoutRow there.
		 */
		private double[][] getConfigLayout() {
    		switch (this) {
    		case ALL:
    			return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
    		case NO_WHERE:
    			return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED}};
    		case NO_VALUES:
    			return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
    		// Reached only by a constant with no case above; all three current constants are
    		// covered.
    		default:
    			return null;
    		}
        }

        /**
         * Same columns as the config layout but with no actions row, and the values row (index 6)
         * is PREFERRED rather than FILL, so the values pane keeps its 200-pixel preferred height.
         * Rows for ALL: schema 0, table 2, toolbar 4, values 6, where 8. NO_WHERE ends at values
         * 6, and NO_VALUES puts where at 4.
         */
        private double[][] getFilterLayout() {
        	switch (this) {
        	case ALL:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	case NO_WHERE:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
        	case NO_VALUES:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	default:
        		return null;
        	}
        }

        /**
         * Identical to getFilterLayout in every case; buildAssertTab places its rows at the same
         * indices as buildFilterTab, so the two must change together.
         */
        private double[][] getAssertLayout() {
        	switch (this) {
        	case ALL:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	case NO_WHERE:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
        	case NO_VALUES:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	default:
        		return null;
        	}
        }

        /**
         * Also identical to the filter and assert layouts, matching the row indices buildStoreTab
         * uses.
         */
        private double[][] getStoreLayout() {
        	switch (this) {
        	case ALL:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	case NO_WHERE:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED}};
        	case NO_VALUES:
        		return new double[][]{{TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED}};
        	default:
        		return null;
        	}
        }
    }

	// TRUE if we set a value and need to prevent endless recursion
	private static ThreadLocal<Boolean> inUpdate = new ThreadLocal<Boolean>() {
		// The flag starts FALSE on each thread, so the first check lets the listener run. Because
		// the field is static, one flag per thread is shared by every instance of this panel. It
		// is set around each programmatic write that would echo back through a listener and
		// cleared in finally blocks.
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};

	/**
	 * Used to build the resource selection panel and its infrastructure filter.
	 */
	private final Project project;
	private final TagDataStore tagStore;
	/**
	 * Unfiltered component tree handed both to the resource selection builder and to the
	 * infrastructure filter model.
	 */
	private final ComponentTreeModel unfilteredModel;
	private final ApplicationModelUIStateModel stateModel;
	private final String containingTestID;
	/**
	 * Property name fired as a false-to-true change after every edit; because the old and new
	 * values differ, Component.firePropertyChange notifies listeners every time.
	 */
	private final String changeProperty;
	/**
	 * Fixed at construction; it chooses the tab layouts and which optional components are built,
	 * populated and wired.
	 */
	private final ConfigType configType;
	/**
	 * Source of the initial values and target of applyChanges. Tab edits go to the cloned nodes
	 * below, not to these properties, until applyChanges runs.
	 */
	private final WatchSQLActionProperties props;

    //Configuration tab components
    private ResourceSelectionPanel resourceSelectionPanel;
    /**
     * The config and assert text fields for the same node both show and edit its validation text;
     * TextListener.updateNode copies each edit to the partner field.
     */
    private ScrollingTagAwareTextField schemaConfigText;
	/**
	 * Paired with validateSchema on the assert tab; the checkbox listener keeps both selected
	 * states equal, and likewise for the table and where-clause pairs.
	 */
	private JCheckBox validateSchemaConfig;
	private ScrollingTagAwareTextField tableConfigText;
    private JCheckBox validateTableConfig;
	/**
	 * The where-clause components here and in the other tabs are created only when configType is
	 * not NO_WHERE and otherwise stay null.
	 */
	private ScrollingTagAwareTextField whereClauseConfigText;
    private JCheckBox validateWhereClauseConfig;

    //Assert tab components
    private ScrollingTagAwareTextField schemaAssertText;
    private JCheckBox validateSchema;
    private ScrollingTagAwareTextField tableAssertText;
    private JCheckBox validateTable;
    private ScrollingTagAwareTextField whereClauseAssertText;
    private JCheckBox validateWhereClause;

    //Filter tab components
    private ScrollingTagAwareTextField schemaFilterText;
    /**
     * Filter and store checkboxes have no partner; each toggles only its own node's filter or
     * store flag.
     */
    private JCheckBox filterSchema;
    private ScrollingTagAwareTextField tableFilterText;
    private JCheckBox filterTable;
    private ScrollingTagAwareTextField whereClauseFilterText;
    private JCheckBox filterWhereClause;

    //Store tab components
    private ScrollingTagAwareTextField schemaStoreText;
    private JCheckBox storeSchema;
    private ScrollingTagAwareTextField tableStoreText;
    private JCheckBox storeTable;
    private ScrollingTagAwareTextField whereClauseStoreText;
    private JCheckBox storeWhereClause;

    //Table components
    private JTable configValuesTable;
    /**
     * These tables are created only when configType is not NO_VALUES. All four show the same
     * values list through different model classes.
     */
    private JTable assertValuesTable;
    private JTable filterValuesTable;
    private JTable storeValuesTable;

    /**
     * One holder of add, delete, up and down actions per values table, chosen by table identity in
     * updateToolbar.
     */
    private final ValuesToolBar configToolBar = new ValuesToolBar();
    private final ValuesToolBar assertToolBar = new ValuesToolBar();
    private final ValuesToolBar filterToolBar = new ValuesToolBar();
    private final ValuesToolBar storeToolBar = new ValuesToolBar();

    /**
     * While true, updateToolbar returns at once and the buttons keep their current enabled state;
     * it is written through setIgnoreToolbarUpdates.
     */
    private volatile boolean ignoreToolbarUpdates = false;

    /**
     * Created in buildConfigTab; applyChanges copies its timeout and tolerance to the properties
     * only when it reports them changed.
     */
    private SubscriberTimeoutComponent toutPanel;

    /**
     * Working copies cloned from the properties in the constructor. EditHandlerImpl, ClickListener
     * and the text and checkbox listeners hold or compare these exact instances, so they must stay
     * the same objects for the panel's life.
     */
    private final FieldNode schemaNode;
    private final FieldNode tableNode;
    private final FieldNode whereClauseNode;
    /**
     * Cloned value nodes. The same list instance is given to every values table model and to props
     * in applyChanges. ClickListener and handleValuesModified read values.get(row) for a table
     * row, which depends on each model listing the nodes in list order.
     */
    private final List<FieldNode> values = new ArrayList<FieldNode>();

    //Actions table components
	private FieldActionValueTableModel actionsTableModel;
	/**
	 * Holds only the native string type, added in the constructor; showFieldNodeEditor's
	 * TypeMediator returns this set for every node.
	 */
	private final TypeSet supportedValueTypes = new TypeSet();

	/**
	 * The order of steps matters. Nodes are cloned before the tabs are built because each
	 * EditHandlerImpl captures those node instances. Tabs are built before populateGUI because it
	 * writes into their components. Listeners are attached last, so the initial setText and
	 * setSelected calls neither write back into the nodes nor fire change events.
	 */
	public AbstractWatchSQLActionEditorPanel(WatchSQLActionDefinition resource, ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel, ConfigType layout, String changeProperty) {
		this.unfilteredModel = unfilteredModel;
		this.stateModel = stateModel;
		// The containing test's ID later becomes the selection panel's referenced ID.
		this.containingTestID = resource.getContainingTest().getID();
		this.project = resource.getProject();
		this.tagStore = resource.getTagDataStore();
		this.configType = layout;
		this.props = resource.getProperties();
		this.changeProperty = changeProperty;

		// Every control below edits these clones, and applyChanges hands them to props.
		this.schemaNode = WatchSQLActionUtils.cloneFieldNode(props.getSchemaNode());
		this.tableNode = WatchSQLActionUtils.cloneFieldNode(props.getTableNode());
		this.whereClauseNode = WatchSQLActionUtils.cloneFieldNode(props.getWhereClauseNode());
		List<FieldNode> valuesFromProps = props.getValues();
		for (FieldNode n : valuesFromProps) {
			this.values.add(WatchSQLActionUtils.cloneFieldNode(n));
		}

		// Only strings are offered as value types in the field editor.
		supportedValueTypes.add(NativeTypes.STRING.getInstance());

		buildConfigTab();
		buildFilterTab();
		buildAssertTab();
		buildStoreTab();

		populateGUI();
		setupListeners();
	}

	/**
	 * Hands the working nodes and the values list themselves to the properties, together with the
	 * server chosen in the selection panel. Timeouts are copied only when the timeout component
	 * reports a change, so an untouched timeout leaves the stored values as they are.
	 */
	public void applyChanges() {
		//Configuration tab changes
		props.setDBServerReference(resourceSelectionPanel.getResourceReference());
		props.setSchemaNode(schemaNode);
		props.setTableNode(tableNode);
		props.setWhereClauseNode(whereClauseNode);
		props.setValues(values);

		if (toutPanel.hasTimeoutChanged()) {
			props.setTimeout(toutPanel.getTimeout());
		}
		if (toutPanel.hasTimeoutToleranceChanged()) {
			props.setTimeoutTolerance(toutPanel.getTimeoutTolerance());
		}

		//Filter tab changes are all handled immediately

		//Assert tab changes are all handled immediately

		//Store tab changes are all handled immediately
	}

	/**
	 * Populate each tab on the gui from the underlying properties
	 */
	private void populateGUI() {
		populateConfigTab();
		populateFilterTab();
		populateAssertTab();
		populateStoreTab();
	}

	/**
	 * The config text fields show each node's validation text and the checkboxes its
	 * validation-enabled flag, the same values the assert tab shows. fireTableDataChanged makes
	 * the values and actions models re-read the shared nodes, and updateToolbar then sets the
	 * buttons from the table's current selection.
	 */
	private void populateConfigTab() {
		//Config tab
		resourceSelectionPanel.setResourceReference(props.getDBServerReference());
		schemaConfigText.setText(WatchSQLActionUtils.getValidationText(schemaNode));
		validateSchemaConfig.setSelected(WatchSQLActionUtils.isValidationEnabled(schemaNode));
		tableConfigText.setText(WatchSQLActionUtils.getValidationText(tableNode));
		validateTableConfig.setSelected(WatchSQLActionUtils.isValidationEnabled(tableNode));
		// Under NO_WHERE the where-clause components were never built, so they are skipped here
		// and in every other populate method; the NO_VALUES check guards the values table the same
		// way.
		if (configType != ConfigType.NO_WHERE) {
			whereClauseConfigText.setText(WatchSQLActionUtils.getValidationText(whereClauseNode));
			validateWhereClauseConfig.setSelected(WatchSQLActionUtils.isValidationEnabled(whereClauseNode));
		}
		if (configType != ConfigType.NO_VALUES) {
			((AbstractTableModel)configValuesTable.getModel()).fireTableDataChanged();
			updateToolbar(configValuesTable);
		}
		actionsTableModel.fireTableDataChanged();
		toutPanel.setTimeout(props.getTimeout());
		toutPanel.setTimeoutTolerance(props.getTimeoutTolerance());
	}

	/**
	 * Filter fields show each node's filter text and filter flag; unlike validation, no second tab
	 * shares these settings.
	 */
	private void populateFilterTab() {
		//Filter tab
		schemaFilterText.setText(WatchSQLActionUtils.getFilterText(schemaNode));
		filterSchema.setSelected(WatchSQLActionUtils.isFilterEnabled(schemaNode));
		tableFilterText.setText(WatchSQLActionUtils.getFilterText(tableNode));
		filterTable.setSelected(WatchSQLActionUtils.isFilterEnabled(tableNode));
		if (configType != ConfigType.NO_WHERE) {
			whereClauseFilterText.setText(WatchSQLActionUtils.getFilterText(whereClauseNode));
			filterWhereClause.setSelected(WatchSQLActionUtils.isFilterEnabled(whereClauseNode));
		}
		if (configType != ConfigType.NO_VALUES) {
			((AbstractTableModel)filterValuesTable.getModel()).fireTableDataChanged();
			updateToolbar(filterValuesTable);
		}
	}

	/**
	 * Reads the same validation text and flags as populateConfigTab, so after any refresh the two
	 * tabs agree.
	 */
	private void populateAssertTab() {
		//Assert tab
		schemaAssertText.setText(WatchSQLActionUtils.getValidationText(schemaNode));
		validateSchema.setSelected(WatchSQLActionUtils.isValidationEnabled(schemaNode));
		tableAssertText.setText(WatchSQLActionUtils.getValidationText(tableNode));
		validateTable.setSelected(WatchSQLActionUtils.isValidationEnabled(tableNode));
		if (configType != ConfigType.NO_WHERE) {
			whereClauseAssertText.setText(WatchSQLActionUtils.getValidationText(whereClauseNode));
			validateWhereClause.setSelected(WatchSQLActionUtils.isValidationEnabled(whereClauseNode));
		}
		if (configType != ConfigType.NO_VALUES) {
			((AbstractTableModel)assertValuesTable.getModel()).fireTableDataChanged();
			updateToolbar(assertValuesTable);
		}
	}

	/**
	 * A store text containing a comma is shown read-only; any other text, including null, leaves
	 * the field editable. For example "a,b" locks the field while "a" does not. Each refresh
	 * recomputes the lock, so a change made elsewhere, such as in the field editor, can unlock it
	 * again.
	 */
	private void populateStoreTab() {
		//Store tab
		String s = WatchSQLActionUtils.getStoreText(schemaNode);
		schemaStoreText.setText(s);
		if (s != null && s.contains(",")) {
			schemaStoreText.setEditable(false);
		}
		else {
			schemaStoreText.setEditable(true);
		}
		storeSchema.setSelected(WatchSQLActionUtils.isStoreEnabled(schemaNode));
		s = WatchSQLActionUtils.getStoreText(tableNode);
		tableStoreText.setText(s);
		if (s != null && s.contains(",")) {
			tableStoreText.setEditable(false);
		}
		else {
			tableStoreText.setEditable(true);
		}
		storeTable.setSelected(WatchSQLActionUtils.isStoreEnabled(tableNode));
		if (configType != ConfigType.NO_WHERE) {
			s = WatchSQLActionUtils.getStoreText(whereClauseNode);
			whereClauseStoreText.setText(s);
			if (s != null && s.contains(",")) {
				whereClauseStoreText.setEditable(false);
			}
			else {
				whereClauseStoreText.setEditable(true);
			}
			storeWhereClause.setSelected(WatchSQLActionUtils.isStoreEnabled(whereClauseNode));
		}
		if (configType != ConfigType.NO_VALUES) {
			((AbstractTableModel)storeValuesTable.getModel()).fireTableDataChanged();
			updateToolbar(storeValuesTable);
		}
	}

	/**
	 * Same four steps as populateGUI. It is used after the actions table or the field editor has
	 * changed a node, so that every tab re-reads the nodes.
	 */
	private void refreshAllTabs() {
		populateConfigTab();
		populateFilterTab();
		populateAssertTab();
		populateStoreTab();
	}

	/**
	 * Must run after the build methods, since it attaches to the components they create. The
	 * NO_WHERE and NO_VALUES checks mirror those in the build methods, so no listener is added to
	 * a component that was never built.
	 */
	private void setupListeners() {
		setupChangeHandling(resourceSelectionPanel);
		setupChangeHandling(schemaConfigText);
        setupChangeHandling(validateSchemaConfig);
        setupChangeHandling(tableConfigText);
        setupChangeHandling(validateTableConfig);
        if (configType != ConfigType.NO_WHERE) {
            setupChangeHandling(whereClauseConfigText);
            setupChangeHandling(validateWhereClauseConfig);
        }
        setupChangeHandling(schemaFilterText);
        setupChangeHandling(filterSchema);
        setupChangeHandling(tableFilterText);
        setupChangeHandling(filterTable);
        if (configType != ConfigType.NO_WHERE) {
            setupChangeHandling(whereClauseFilterText);
            setupChangeHandling(filterWhereClause);
        }
        setupChangeHandling(schemaAssertText);
        setupChangeHandling(validateSchema);
        setupChangeHandling(tableAssertText);
        setupChangeHandling(validateTable);
        if (configType != ConfigType.NO_WHERE) {
            setupChangeHandling(whereClauseAssertText);
            setupChangeHandling(validateWhereClause);
        }
        setupChangeHandling(schemaStoreText);
        setupChangeHandling(storeSchema);
        setupChangeHandling(tableStoreText);
        setupChangeHandling(storeTable);
        if (configType != ConfigType.NO_WHERE) {
            setupChangeHandling(whereClauseStoreText);
            setupChangeHandling(storeWhereClause);
        }

        // Table listeners carry no fixed node: the node is the row under the pointer. The config
        // and assert tables use VALIDATE, the filter table FILTER and the store table STORE,
        // matching the category each tab edits.
        if (configType != ConfigType.NO_VALUES) {
        	configValuesTable.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE));
        	filterValuesTable.addMouseListener(new ClickListener(FieldActionCategory.FILTER));
        	assertValuesTable.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE));
        	storeValuesTable.addMouseListener(new ClickListener(FieldActionCategory.STORE));
        }

    	// Text-field listeners are bound to their own node, so a double-click opens that node in
    	// the field editor with its name locked.
    	schemaConfigText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, schemaNode));
    	tableConfigText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, tableNode));
    	if (configType != ConfigType.NO_WHERE) {
    		whereClauseConfigText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, whereClauseNode));
    	}

    	schemaFilterText.addMouseListener(new ClickListener(FieldActionCategory.FILTER, schemaNode));
    	tableFilterText.addMouseListener(new ClickListener(FieldActionCategory.FILTER, tableNode));
    	if (configType != ConfigType.NO_WHERE) {
    		whereClauseFilterText.addMouseListener(new ClickListener(FieldActionCategory.FILTER, whereClauseNode));
    	}

    	schemaAssertText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, schemaNode));
    	tableAssertText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, tableNode));
    	if (configType != ConfigType.NO_WHERE) {
    		whereClauseAssertText.addMouseListener(new ClickListener(FieldActionCategory.VALIDATE, whereClauseNode));
    	}

    	schemaStoreText.addMouseListener(new ClickListener(FieldActionCategory.STORE, schemaNode));
    	tableStoreText.addMouseListener(new ClickListener(FieldActionCategory.STORE, tableNode));
    	if (configType != ConfigType.NO_WHERE) {
    		whereClauseStoreText.addMouseListener(new ClickListener(FieldActionCategory.STORE, whereClauseNode));
    	}


    	actionsTableModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// Only cell-level UPDATE events from editing the actions table get past
				// this test. fireTableDataChanged, which refreshAllTabs and the listeners here
				// call, reports ALL_COLUMNS and is skipped, so writing the group back and
				// refreshing cannot loop.
				if (e.getColumn() != TableModelEvent.ALL_COLUMNS && e.getType() == TableModelEvent.UPDATE && actionsTableModel.getEditingNode() instanceof FieldNode) {
					// The editing node was set by a config-tab click, by selection in the config
					// values table or by PostEdit. Its group is read back from the model after the
					// cell edit and stored on the node, and then every tab re-reads it.
					FieldNode node = (FieldNode) actionsTableModel.getEditingNode();
					node.setFieldActionGroup(actionsTableModel.getFieldActionGroup());
					refreshAllTabs();
				}
			}
		});

        // Each selection change refreshes the enabled state of that table's delete, up and down
        // buttons.
        if (configType != ConfigType.NO_VALUES) {
        	configValuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateToolbar(configValuesTable);
				}
			});
        	filterValuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateToolbar(filterValuesTable);
				}
			});
        	assertValuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateToolbar(assertValuesTable);
				}
			});
        	storeValuesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateToolbar(storeValuesTable);
				}
			});
        }
	}

	/**
	 * Build up the gui components for the Configuration tab
	 * Depending on which category we are playing with there are differences for what is available
	 * checking to see if we have a where clause and if we have values and what layout we go for
	 */
	private void buildConfigTab() {
		// Outer column: row 0 holds the server selection, row 2 the stretching data panel and row
		// 4 the timeouts, with 15-pixel gaps between them.
		JPanel configPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 15.0, TableLayout.FILL, 15.0, TableLayout.PREFERRED}}));
		configPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		// Only database connection resources can be chosen; the same type name feeds the
		// infrastructure filter below.
		Set<String> selectableTypes = Collections.singleton("database_connection_resource");
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);
		builder.setInfrastructureComponent(true);
		builder.setShowOptions(true);
		builder.setUnfilteredModel(unfilteredModel);
		builder.setStateModel(stateModel);
		builder.setSelectableTypes(selectableTypes);
		builder.setReferencedId(containingTestID);
		// The anonymous filter supplier builds a fresh one-element list on each call.
		builder.setAdditionalFilters(new ResourceSelectionAdditionalFilters() {

			@Override
			public List<FilterModel> getFilterModels() {
				FilterModel fm = new InfrastructureComponentResourceFilterModel(project, unfilteredModel, "database_connection_resource");
				List<FilterModel> list = new ArrayList<FilterModel>();
				list.add(fm);
				return list;
			}
		});
		resourceSelectionPanel = builder.build();
		// Label in column 0, with the selection panel stretching in column 2.
		JPanel selectionPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5.0, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        selectionPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_dbServer), "0,0");
        selectionPanel.add(resourceSelectionPanel, "2,0");
        configPanel.add(selectionPanel, "0,0");


        // The row indices used below must exist in this layout; see getConfigLayout.
        JPanel dataPanel = new JPanel(new TableLayout(configType.getConfigLayout()));

		dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_schema), "0,0");
		// The false flag means the editor launched from this field keeps the node's name
		// read-only; schema, table and where clause are fixed nodes.
		schemaConfigText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(schemaNode, FieldActionCategory.VALIDATE, false)));
		dataPanel.add(schemaConfigText, "2,0");
    	validateSchemaConfig = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate1);
    	validateSchemaConfig.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateSchema);
        dataPanel.add(validateSchemaConfig, "4,0");
        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_table1), "0,2");
        tableConfigText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(tableNode, FieldActionCategory.VALIDATE, false)));
        dataPanel.add(tableConfigText, "2,2");
    	validateTableConfig = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate2);
    	validateTableConfig.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateName);
        dataPanel.add(validateTableConfig, "4,2");

        // Next free row. Worked example for ALL: it starts at 4, the values block takes rows 4 and
        // 6 and moves it to 8, the where clause takes 8 and moves it to 10, and the actions table
        // goes there. Under NO_VALUES the where clause lands on 4 and the actions on 6.
        int layoutRow = 4;
        if(configType != ConfigType.NO_VALUES) {
        	//Add values toolbar
            CommandBar toolBar = new CommandBar();
            toolBar.setFloatable(false);
            // The constraint "2,4,4,4" spans columns 2 to 4 of row 4, covering both the editor and
            // checkbox columns.
            dataPanel.add(toolBar, "2,4,4,4");

	    	dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_values1), "0,6");

			// The config tab reuses the assert model class over the shared values list.
			AbstractWatchSQLValuesTableModel model = new WatchSQLValuesAssertTableModel(values, this);
			configValuesTable = new JTable(model);

			// Registering with ToolTipManager enables cell tooltips. ColumnHeaderToolTips listens
			// to header mouse motion and shows each column's description taken from the model.
			ToolTipManager.sharedInstance().registerComponent(configValuesTable);
	        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
	        configValuesTable.getTableHeader().addMouseMotionListener(tips);
	        for (int c = 0; c < configValuesTable.getColumnCount(); c++) {
	            TableColumn col = configValuesTable.getColumnModel().getColumn(c);
	            tips.setToolTip(col, model.getColumnDescription(c));
	        }
	        JScrollPane valuesPane = new JScrollPane(configValuesTable);
	        // 200-pixel preferred height for the values pane; in the config layout its row is FILL
	        // and can grow beyond that.
	        valuesPane.setPreferredSize(new Dimension(-1, 200));
            dataPanel.add(valuesPane, "2,6,4,6");

            // These actions are bound to configValuesTable; updateToolbar enables and disables
            // them through configToolBar.
            configToolBar.add = new AddValueAction(configValuesTable);
            configToolBar.delete = new DeleteValuesAction(configValuesTable);
            configToolBar.up = new MoveUpValuesAction(configValuesTable);
            configToolBar.down = new MoveDownValuesAction(configValuesTable);
            toolBar.add(configToolBar.add);
            toolBar.add(configToolBar.delete);
            toolBar.add(configToolBar.up);
            toolBar.add(configToolBar.down);

            layoutRow += 4;
        }

        if (configType != ConfigType.NO_WHERE) {
	        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_where1), "0," + layoutRow);
	        // Unlike the filter and store tabs, the config and assert tabs show the where clause
	        // in a text pane inside a 100-pixel-high scroll pane.
	        whereClauseConfigText = new ScrollingTagAwareTextField(new EditableTextPane(tagStore, new EditHandlerImpl(whereClauseNode, FieldActionCategory.VALIDATE, false)));
	        JScrollPane wherePane = new JScrollPane(whereClauseConfigText);
	        wherePane.setPreferredSize(new Dimension(-1, 100));
	        dataPanel.add(wherePane, "2," + layoutRow);
	        validateWhereClauseConfig = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate3);
	        validateWhereClauseConfig.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateClause);
	        dataPanel.add(validateWhereClauseConfig, "4," + layoutRow);
	        layoutRow += 2;
        }

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_action), "0," + layoutRow);
        // contextInfo is an empty map handed to the actions table.
        ObservableMap contextInfo = new ObservableMap();
        actionsTableModel = new FieldActionValueTableModel(tagStore);
        // openActionEditor opens the field editor on whichever node the actions table is showing,
        // in the VALIDATE category. Name editing is allowed only when that node is a value, not
        // the schema, table or where clause. The remaining callbacks report no editing and no
        // selected node.
        FieldActionGroupTable actionsTable = new FieldActionGroupTable(actionsTableModel, new NodeReferenceComponent() {
			public void openActionEditor(FieldAction action) {
            	FieldNode n = (FieldNode) actionsTableModel.getEditingNode();
            	showFieldNodeEditor(n, FieldActionCategory.VALIDATE, (n != schemaNode && n != tableNode && n != whereClauseNode));
            }

			public void objectUpdated(MessageFieldNode node) { }

			public boolean isObjectEditing(MessageFieldNode node) { return false; }

			public boolean isEditing() { return false; }

			public TagDataStore getTagDataStore() {
				return tagStore;
			}

			public MessageFieldNode getSelectedNode() {
				return null;
			}}, contextInfo, new DelegateCellEditor() {

            // Column 2 holds the action value; its editor comes from CellEditorFactory for the
            // FieldAction in that row. For other columns this delegate returns null.
            public TableCellEditor getCellEditor(int row, int column) {

                if ( column == 2 ) {
                    FieldAction fa = actionsTableModel.getFieldActionGroup().get( row );
                    return CellEditorFactory.newInstance(fa, tagStore);
                }
                return null;
            }} );

        ScrollingTagAwareTextField tagField = new ScrollingTagAwareTextField(tagStore);
        TagAwareCellEditor tagAwareCellEditor = new TagAwareCellEditor(tagField);
        // Column 2 renders through FieldActionValueRenderer, which shows only a value's first
        // line.
        actionsTable.getColumnModel().getColumn(2).setCellRenderer(new FieldActionValueRenderer(tagStore));
        actionsTable.getColumnModel().getColumn(2).setCellEditor(tagAwareCellEditor);

        ToolTipManager.sharedInstance().registerComponent(actionsTable);
        ColumnHeaderToolTips tips1 = new ColumnHeaderToolTips();
        actionsTable.getTableHeader().addMouseMotionListener(tips1);

        for ( int c = 0; c < actionsTable.getColumnCount(); c++ )
        {
            TableColumn col = actionsTable.getColumnModel().getColumn( c );
            tips1.setToolTip( col, actionsTableModel.getColumnDescription(c) );
        }

        // Column 0 is capped at 25 pixels wide.
        actionsTable.getColumnModel().getColumn(0).setMaxWidth(25);

        // Until a click, a selection or PostEdit changes it, the actions table shows the schema
        // node's actions.
        actionsTableModel.setEditingNode(schemaNode);
        JScrollPane actionsPane = new JScrollPane(actionsTable);
        actionsPane.setPreferredSize(new Dimension(-1, 100));
        dataPanel.add(actionsPane, "2," + layoutRow + ",4," + layoutRow);

        configPanel.add(dataPanel, "0,2");

        // The timeouts sit on row 4 of the outer panel, below the data panel.
        toutPanel = new SubscriberTimeoutComponent(tagStore);
        configPanel.add(toutPanel.getComponent(), "0,4");

        // Added first, so this is tab index 0, the index ClickListener checks.
        addTab(MultipageConstants.CONFIG_PAGE, configPanel);
	}


	/**
	 * Uses the same row scheme as the config tab with the FILTER category, but without server
	 * selection, actions table or timeouts. The where clause here is a single-line field.
	 */
	private void buildFilterTab() {
		JPanel filterPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 15.0, TableLayout.FILL, 15.0, TableLayout.PREFERRED}}));
		filterPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel dataPanel = new JPanel(new TableLayout(configType.getFilterLayout()));

		dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_schema), "0,0");
		schemaFilterText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(schemaNode, FieldActionCategory.FILTER, false)));
		dataPanel.add(schemaFilterText, "2,0");
    	filterSchema = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_enableFilter);
    	filterSchema.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_enableFiltering);
        dataPanel.add(filterSchema, "4,0");

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_table2), "0,2");
        tableFilterText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(tableNode, FieldActionCategory.FILTER, false)));
        dataPanel.add(tableFilterText, "2,2");
    	filterTable = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_enableFilter1);
    	filterTable.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_enableFilteringTableName);
        dataPanel.add(filterTable, "4,2");

        int layoutRow = 4;
        if(configType != ConfigType.NO_VALUES) {
	    	dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_values2), "0,6");

			// Filter model over the same values list as the other three tables.
			AbstractWatchSQLValuesTableModel model = new WatchSQLValuesFilterTableModel(values, this);
			filterValuesTable = new JTable(model);

	        ToolTipManager.sharedInstance().registerComponent(filterValuesTable);
	        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
	        filterValuesTable.getTableHeader().addMouseMotionListener(tips);
	        for (int c = 0; c < filterValuesTable.getColumnCount(); c++) {
	            TableColumn col = filterValuesTable.getColumnModel().getColumn(c);
	            tips.setToolTip(col, model.getColumnDescription(c));
	        }
	        JScrollPane valuesPane = new JScrollPane(filterValuesTable);
	        valuesPane.setPreferredSize(new Dimension(-1, 200));
            dataPanel.add(valuesPane, "2,6,4,6");

	        //Add values toolbar
            CommandBar toolBar = new CommandBar();
            toolBar.setFloatable(false);
            filterToolBar.add = new AddValueAction(filterValuesTable);
            filterToolBar.delete = new DeleteValuesAction(filterValuesTable);
            filterToolBar.up = new MoveUpValuesAction(filterValuesTable);
            filterToolBar.down = new MoveDownValuesAction(filterValuesTable);
            toolBar.add(filterToolBar.add);
            toolBar.add(filterToolBar.delete);
            toolBar.add(filterToolBar.up);
            toolBar.add(filterToolBar.down);
            // The toolbar goes on row 4, above the values table on row 6, as in the config tab.
            dataPanel.add(toolBar, "2,4,4,4");

            layoutRow += 4;
        }

        if (configType != ConfigType.NO_WHERE) {
	        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_where2), "0," + layoutRow);
	        whereClauseFilterText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(whereClauseNode, FieldActionCategory.FILTER, false)));
	        dataPanel.add(whereClauseFilterText, "2," + layoutRow);
	        filterWhereClause = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_enableFilter2);
	        filterWhereClause.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_enableFilteringWhereClause);
	        dataPanel.add(filterWhereClause, "4," + layoutRow);
	        layoutRow += 2;
        }

        filterPanel.add(dataPanel, "0,2");

        addTab(MultipageConstants.FILTER_PAGE, filterPanel);
	}

	/**
	 * The assert fields and checkboxes edit the same validation text and flags as the config
	 * tab's, on the same nodes, and the listeners mirror the two tabs.
	 */
	private void buildAssertTab() {
		JPanel assertPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 15.0, TableLayout.FILL, 15.0, TableLayout.PREFERRED}}));
		assertPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel dataPanel = new JPanel(new TableLayout(configType.getAssertLayout()));

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_schema1), "0,0");
        schemaAssertText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(schemaNode, FieldActionCategory.VALIDATE, false)));
        dataPanel.add(schemaAssertText, "2,0");
    	validateSchema = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate4);
    	validateSchema.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateSchemaValue);
        dataPanel.add(validateSchema, "4,0");

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_table3), "0,2");
        tableAssertText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(tableNode, FieldActionCategory.VALIDATE, false)));
        dataPanel.add(tableAssertText, "2,2");
    	validateTable = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate5);
    	validateTable.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateNameValue);
        dataPanel.add(validateTable, "4,2");

        int layoutRow = 4;
        if(configType != ConfigType.NO_VALUES) {
	    	dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_values3), "0,6");

			AbstractWatchSQLValuesTableModel model = new WatchSQLValuesAssertTableModel(values, this);
			assertValuesTable = new JTable(model);

	        ToolTipManager.sharedInstance().registerComponent(assertValuesTable);
	        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
	        assertValuesTable.getTableHeader().addMouseMotionListener(tips);
	        for (int c = 0; c < assertValuesTable.getColumnCount(); c++) {
	            TableColumn col = assertValuesTable.getColumnModel().getColumn(c);
	            tips.setToolTip(col, model.getColumnDescription(c));
	        }
	        JScrollPane valuesPane = new JScrollPane(assertValuesTable);
	        valuesPane.setPreferredSize(new Dimension(-1, 200));
            dataPanel.add(valuesPane, "2,6,4,6");

            //Add values toolbar
            CommandBar toolBar = new CommandBar();
            toolBar.setFloatable(false);
            assertToolBar.add = new AddValueAction(assertValuesTable);
            assertToolBar.delete = new DeleteValuesAction(assertValuesTable);
            assertToolBar.up = new MoveUpValuesAction(assertValuesTable);
            assertToolBar.down = new MoveDownValuesAction(assertValuesTable);
            toolBar.add(assertToolBar.add);
            toolBar.add(assertToolBar.delete);
            toolBar.add(assertToolBar.up);
            toolBar.add(assertToolBar.down);
            dataPanel.add(toolBar, "2,4,4,4");

            layoutRow += 4;
        }

        if (configType != ConfigType.NO_WHERE) {
	        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_where3), "0," + layoutRow);
	        whereClauseAssertText = new ScrollingTagAwareTextField(new EditableTextPane(tagStore, new EditHandlerImpl(whereClauseNode, FieldActionCategory.VALIDATE, false)));
	        JScrollPane wherePane = new JScrollPane(whereClauseAssertText);
	        wherePane.setPreferredSize(new Dimension(-1, 100));
	        dataPanel.add(wherePane, "2," + layoutRow);
	        validateWhereClause = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_validate6);
	        validateWhereClause.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_validateClauseValue);
	        dataPanel.add(validateWhereClause, "4," + layoutRow);
	        layoutRow += 2;
        }

        assertPanel.add(dataPanel, "0,2");

        addTab(MultipageConstants.ASSERT_PAGE, assertPanel);
	}

	/**
	 * The store fields edit the STORE settings of the same nodes; text from these fields is
	 * written through setStoreText together with the tag store.
	 */
	private void buildStoreTab() {
		JPanel storePanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.PREFERRED, 15.0, TableLayout.FILL, 15.0, TableLayout.PREFERRED}}));
		storePanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel dataPanel = new JPanel(new TableLayout(configType.getStoreLayout()));

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_schema2), "0,0");
        schemaStoreText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(schemaNode, FieldActionCategory.STORE, false)));
        dataPanel.add(schemaStoreText, "2,0");
    	storeSchema = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_storeValue1);
    	storeSchema.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_storeSchemaValue);
        dataPanel.add(storeSchema, "4,0");

        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_table4), "0,2");
        tableStoreText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(tableNode, FieldActionCategory.STORE, false)));
        dataPanel.add(tableStoreText, "2,2");
    	storeTable = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_storeValue2);
    	storeTable.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_storeTableName);
        dataPanel.add(storeTable, "4,2");

        int layoutRow = 4;
        if(configType != ConfigType.NO_VALUES) {
	    	dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_values4), "0,6");

			// Store model over the shared values list.
			AbstractWatchSQLValuesTableModel model = new WatchSQLValuesStoreTableModel(values, this);
			storeValuesTable = new JTable(model);

	        ToolTipManager.sharedInstance().registerComponent(storeValuesTable);
	        ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
	        storeValuesTable.getTableHeader().addMouseMotionListener(tips);
	        for (int c = 0; c < storeValuesTable.getColumnCount(); c++) {
	            TableColumn col = storeValuesTable.getColumnModel().getColumn(c);
	            tips.setToolTip(col, model.getColumnDescription(c));
	        }
	        JScrollPane valuesPane = new JScrollPane(storeValuesTable);
	        valuesPane.setPreferredSize(new Dimension(-1, 200));
            dataPanel.add(valuesPane, "2,6,4,6");

            //Add values toolbar
            CommandBar toolBar = new CommandBar();
            toolBar.setFloatable(false);
            storeToolBar.add = new AddValueAction(storeValuesTable);
            storeToolBar.delete = new DeleteValuesAction(storeValuesTable);
            storeToolBar.up = new MoveUpValuesAction(storeValuesTable);
            storeToolBar.down = new MoveDownValuesAction(storeValuesTable);
            toolBar.add(storeToolBar.add);
            toolBar.add(storeToolBar.delete);
            toolBar.add(storeToolBar.up);
            toolBar.add(storeToolBar.down);
            dataPanel.add(toolBar, "2,4,4,4");

            layoutRow += 4;
        }

        if (configType != ConfigType.NO_WHERE) {
	        dataPanel.add(new JLabel(GHMessages.AbstractWatchSQLActionEditorPanel_where4), "0," + layoutRow);
	        whereClauseStoreText = new ScrollingTagAwareTextField(new EditableTextField(tagStore, new EditHandlerImpl(whereClauseNode, FieldActionCategory.STORE, false)));
	        dataPanel.add(whereClauseStoreText, "2," + layoutRow);
	        storeWhereClause = new JCheckBox(GHMessages.AbstractWatchSQLActionEditorPanel_storeValue3);
	        storeWhereClause.setToolTipText(GHMessages.AbstractWatchSQLActionEditorPanel_storeVlauseValue);
	        dataPanel.add(storeWhereClause, "4," + layoutRow);
	        layoutRow += 2;
        }

        storePanel.add(dataPanel, "0,2");

        addTab(MultipageConstants.STORE_PAGE, storePanel);
	}

	/**
	 * Attaches one listener chosen by component type. A null component is skipped, and a component
	 * of any other type gets nothing.
	 */
	private void setupChangeHandling(final JComponent comp) {

        if( comp == null) {
            return;
        }

        if(comp instanceof ResourceSelectionPanel) {
            // Only the "resourceSelected" property is watched. The chosen server is read from the
            // panel in applyChanges, so here only a change event is fired.
            comp.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    firePropertyChange(changeProperty, false, true);
                }
            });
        }
        else if (comp instanceof JCheckBox) {
        	((JCheckBox)comp).addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Mirroring below calls setSelected on the partner checkbox, which raises
					// another item event on this thread. That nested call sees the flag and
					// returns, so the node is written once and the change fires once. Worked
					// example: ticking validateSchemaConfig enables validation on schemaNode, then
					// ticks validateSchema (whose event returns here), refreshes the actions table
					// and fires one change event.
					if (inUpdate.get()) {
						return;
					}

					inUpdate.set(true);
					try {
						// ItemEvent reports SELECTED or DESELECTED; anything other than SELECTED
						// counts as cleared.
						boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
						if (e.getSource() == validateSchemaConfig || e.getSource() == validateSchema) {
							WatchSQLActionUtils.setValidationEnabled(schemaNode, isSelected);
							if (e.getSource() == validateSchemaConfig) {
								validateSchema.setSelected(isSelected);
							}
							else {
								validateSchemaConfig.setSelected(isSelected);
							}
							// Refreshes the actions table, which may be showing this node. Its
							// ALL_COLUMNS event does not trigger the group write-back listener.
							actionsTableModel.fireTableDataChanged();
						}
						else if (e.getSource() == validateTableConfig || e.getSource() == validateTable) {
							WatchSQLActionUtils.setValidationEnabled(tableNode, isSelected);
							if (e.getSource() == validateTableConfig) {
								validateTable.setSelected(isSelected);
							}
							else {
								validateTableConfig.setSelected(isSelected);
							}
							actionsTableModel.fireTableDataChanged();
						}
						else if (e.getSource() == validateWhereClauseConfig || e.getSource() == validateWhereClause) {
							WatchSQLActionUtils.setValidationEnabled(whereClauseNode, isSelected);
							if (e.getSource() == validateWhereClauseConfig) {
								validateWhereClause.setSelected(isSelected);
							}
							else {
								validateWhereClauseConfig.setSelected(isSelected);
							}
							actionsTableModel.fireTableDataChanged();
						}
						else if (e.getSource() == filterSchema) {
							// Filter and store checkboxes have no partner, so they only set their
							// node's flag and do not refresh the actions table.
							WatchSQLActionUtils.setFilterEnabled(schemaNode, isSelected);
						}
						else if (e.getSource() == filterTable) {
							WatchSQLActionUtils.setFilterEnabled(tableNode, isSelected);
						}
						else if (e.getSource() == filterWhereClause) {
							WatchSQLActionUtils.setFilterEnabled(whereClauseNode, isSelected);
						}
						else if (e.getSource() == storeSchema) {
							WatchSQLActionUtils.setStoreEnabled(schemaNode, isSelected);
						}
						else if (e.getSource() == storeTable) {
							WatchSQLActionUtils.setStoreEnabled(tableNode, isSelected);
						}
						else if (e.getSource() == storeWhereClause) {
							WatchSQLActionUtils.setStoreEnabled(whereClauseNode, isSelected);
						}

						// Fired for every checkbox event that gets past the guard, whether or not
						// a branch matched.
						firePropertyChange(changeProperty, false, true);
					}
					finally {
						// Cleared in finally, so an exception in a setter cannot leave the
						// listeners disabled on this thread.
						inUpdate.set(false);
					}
				}
			});
        }
        else if(comp instanceof ScrollingTagAwareTextField) {
        	((ScrollingTagAwareTextField)comp).getDocument().addDocumentListener(new TextListener((ScrollingTagAwareTextField)comp));
        }
    }

	/**
	 * Opens a FieldEditorFrame on the given node with a FilterFieldEditor offering VALIDATE and
	 * STORE and showing category cat. The TypeMediator offers supportedValueTypes for every node.
	 * The name field is editable only when allowNameEditing is true. PostEdit is registered as the
	 * post-edit processor and refreshes all tabs.
	 */
	private void showFieldNodeEditor(FieldNode node, FieldActionCategory cat, boolean allowNameEditing) {
		AuthenticationManager am = AuthenticationManager.getInstance();
		ObservableMap info = new ObservableMap();
		info.put("authenticationManager", am);
		FilterFieldEditor editor = new FilterFieldEditor(tagStore, new TypeMediator() {
			public TypeSet getSupportedTypes(MessageFieldNode node) {
				return supportedValueTypes;
			}
		}, null, null, null, FieldActionCategory.VALIDATE, FieldActionCategory.STORE);
		editor.getJtfName().setEditable(allowNameEditing);
        editor.setPostEditProcessor(new PostEdit());
	    FieldEditorFrame frame = new FieldEditorFrame(editor, tagStore, node, false, MessageFieldNodeSettings.NONE);
	    editor.setCategoryVisible(cat);
	    frame.setVisible(true);
	}


	/**
	 * Any table other than the filter, assert or store table falls back to the config toolbar.
	 * With no selection, delete, up and down are disabled. Up stays enabled unless the selection
	 * is a contiguous block starting at row 0. Down stays enabled unless it is a contiguous block
	 * ending at the last row of values.
	 */
	@Override
	public void updateToolbar(JTable table) {
		if (ignoreToolbarUpdates) {
			return;
		}

		ValuesToolBar tb = configToolBar;
		if (table == filterValuesTable) {
			tb = filterToolBar;
		}
		else if (table == assertValuesTable) {
			tb = assertToolBar;
		}
		else if (table == storeValuesTable) {
			tb = storeToolBar;
		}

        int[] selected = table.getSelectedRows();
        int numEntriesSelected = selected.length;
        boolean anySelected = numEntriesSelected > 0;
        tb.delete.setEnabled(anySelected);
        tb.up.setEnabled(anySelected);
        tb.down.setEnabled(anySelected);

		if (anySelected) {
            // Worked example: the selection {0,1,2} walks prevSel through 0, 1, 2 with no gap, so
            // up is disabled. The selection {0,2} finds 2-1 != 0, so up is enabled because row 2
            // can still move.
            int prevSel = selected[0];
            if (prevSel == 0) {
                boolean canMove = false;

                // Check consecutive
                for ( int i = 1; i < selected.length; ++i ) {
                    if (selected[ i ] - 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    ++prevSel;
                }
                tb.up.setEnabled(canMove);
            } else {
                tb.up.setEnabled(true);
            }

            // Now for moving down.
            prevSel = selected[selected.length -1];
            // Mirror of the up check, run from the end. With 5 values, {3,4} is contiguous up to
            // the last row, so down is disabled; {1,4} finds 1+1 != 4 and enables it.
            if (prevSel == values.size() - 1) {
                boolean canMove = false;

                // Check consecutive
                for (int i = selected.length - 2; i >= 0; --i) {
                    if (selected[i] + 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    --prevSel;
                }
                tb.down.setEnabled(canMove);
                return;
            } else {
                tb.down.setEnabled(true);
            }
        } else {
        	tb.up.setEnabled(false);
        	tb.up.setEnabled(false);
        }
	}

	/**
	 * Called through ValuesChangeHandler. While the flag is set, toolbar states are left alone
	 * until it is cleared and updateToolbar runs again.
	 */
	@Override
	public void setIgnoreToolbarUpdates(boolean ignore) {
		this.ignoreToolbarUpdates = ignore;
	}

	/**
	 * Called when one values table has changed the shared list. A change in the config table also
	 * points the actions table at that table's selected node; a selection of -1 or one past the
	 * list end is ignored. Each of the other three tables is told its data changed so that all
	 * show the same list, and one change event is fired. Example: an edit in the filter table
	 * refreshes the config, assert and store tables, but not the filter table.
	 */
	@Override
	public void handleValuesModified(JTable table) {
		if (table == configValuesTable) {
			int sel = table.getSelectedRow();
			if (sel >= 0 && sel < values.size()) {
				actionsTableModel.setEditingNode(values.get(sel));
			}
		}
		if (table != configValuesTable) {
			((AbstractTableModel)configValuesTable.getModel()).fireTableDataChanged();
		}
		if (table != filterValuesTable) {
			((AbstractTableModel)filterValuesTable.getModel()).fireTableDataChanged();
		}
		if (table != assertValuesTable) {
			((AbstractTableModel)assertValuesTable.getModel()).fireTableDataChanged();
		}
		if (table != storeValuesTable) {
			((AbstractTableModel)storeValuesTable.getModel()).fireTableDataChanged();
		}
		firePropertyChange(changeProperty, false, true);
	}

    /**
     * One listener per text field. It remembers which field it belongs to so that updateNode can
     * pick the node, the setting and any partner field. All three document callbacks act alike:
     * they skip while inUpdate is set, and otherwise copy the text into the node and fire a
     * change.
     */
    private class TextListener implements DocumentListener {

    	private final ScrollingTagAwareTextField pane;

    	private TextListener(ScrollingTagAwareTextField pane) {
    		this.pane = pane;
    	}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (Boolean.TRUE.equals(inUpdate.get())) {
				return;
			}
			// The change is fired after updateNode has cleared the flag, once per document event
			// of the field the user edited.
			updateNode();
			firePropertyChange(changeProperty, false, true);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			if (Boolean.TRUE.equals(inUpdate.get())) {
				return;
			}

			updateNode();
			firePropertyChange(changeProperty, false, true);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			if (Boolean.TRUE.equals(inUpdate.get())) {
				return;
			}

			updateNode();
			firePropertyChange(changeProperty, false, true);
		}

		/**
		 * Config and assert fields for the same node write its validation text and copy the text
		 * into the partner field. The partner's document events arrive while inUpdate is set and
		 * return early, so the node is not written twice and no second change fires. Example:
		 * typing in tableAssertText sets tableNode's validation text, sets tableConfigText to the
		 * same text and refreshes the actions table.
		 */
		private void updateNode() {
	        inUpdate.set(true);
	        try {
	        	if (pane == schemaConfigText || pane == schemaAssertText) {
		    		WatchSQLActionUtils.setValidationText(schemaNode, pane.getText());
		    		if (pane == schemaConfigText) {
		    			schemaAssertText.setText(pane.getText());
		    		}
		    		else {
		    			schemaConfigText.setText(pane.getText());
		    		}
		    		actionsTableModel.fireTableDataChanged();
	        	}
	        	else if (pane == tableConfigText || pane == tableAssertText) {
		    		WatchSQLActionUtils.setValidationText(tableNode, pane.getText());
		    		if (pane == tableConfigText) {
		    			tableAssertText.setText(pane.getText());
		    		}
		    		else {
		    			tableConfigText.setText(pane.getText());
		    		}
		    		actionsTableModel.fireTableDataChanged();
	        	}
	        	else if (pane == whereClauseConfigText || pane == whereClauseAssertText) {
		    		WatchSQLActionUtils.setValidationText(whereClauseNode, pane.getText());
		    		if (pane == whereClauseConfigText) {
		    			whereClauseAssertText.setText(pane.getText());
		    		}
		    		else {
		    			whereClauseConfigText.setText(pane.getText());
		    		}
		    		actionsTableModel.fireTableDataChanged();
	        	}
	        	else if (pane == schemaFilterText) {
	        		// Filter and store fields have no partner and refresh nothing else; store text
	        		// is set together with the tag store.
	        		WatchSQLActionUtils.setFilterText(schemaNode, pane.getText());
	        	}
	        	else if (pane == tableFilterText) {
	        		WatchSQLActionUtils.setFilterText(tableNode, pane.getText());
	        	}
	        	else if (pane == whereClauseFilterText) {
	        		WatchSQLActionUtils.setFilterText(whereClauseNode, pane.getText());
	        	}
	        	else if (pane == schemaStoreText) {
	        		WatchSQLActionUtils.setStoreText(schemaNode, pane.getText(), tagStore);
	        	}
	        	else if (pane == tableStoreText) {
	        		WatchSQLActionUtils.setStoreText(tableNode, pane.getText(), tagStore);
	        	}
	        	else if (pane == whereClauseStoreText) {
	        		WatchSQLActionUtils.setStoreText(whereClauseNode, pane.getText(), tagStore);
	        	}
	        }
	        finally {
	        	// Cleared in finally, so a failing setter does not leave later edits ignored on
	        	// this thread.
	        	inUpdate.set(false);
	    	}
		}
    }

    /**
     * Mouse handler for the values tables and text fields. cat is the category shown when the
     * field editor opens. fixedNode is set for text fields and null for tables, where the node
     * comes from the row under the pointer.
     */
    private class ClickListener extends PopupAdapter {
    	FieldActionCategory cat;
    	FieldNode fixedNode;

    	private ClickListener(FieldActionCategory cat) {
    		this.cat = cat;
    	}

    	private ClickListener(FieldActionCategory cat, FieldNode fixedNode) {
    		this.cat = cat;
    		this.fixedNode = fixedNode;
    	}

    	/**
    	 * Resolves the clicked node: for a JTable, the row at the pointer indexes values;
    	 * otherwise fixedNode is used. While the configuration tab (index 0) is selected, every
    	 * click also points the actions table at that node, so a single click on a config field or
    	 * row switches which actions it lists.
    	 */
    	private FieldNode getNode(MouseEvent e) {
    		Component component = e.getComponent();
			FieldNode node = fixedNode;
    		if (component instanceof JTable) {
    			int index = ((JTable)component).rowAtPoint(e.getPoint());
    			node= values.get(index);
    		}
    		if (getSelectedIndex() == 0 && node != null) {
				actionsTableModel.setEditingNode(node);
			}
    		return node;
    	}

		/**
		 * Shows a one-item Edit menu at the pointer, but only for clicks on a table row that
		 * resolved to a node. The item opens the field editor with name editing allowed.
		 */
		protected void popupPressed(final MouseEvent e) {

			final FieldNode node = getNode(e);

	        JMenu editMenu = new JMenu(GHMessages.AbstractWatchSQLActionEditorPanel_editing);
	        final Component component = e.getComponent();
	        if (component instanceof JTable && node != null) {
	        	final FieldNode fNode = node;
	            editMenu.insert(new AbstractAction(GHMessages.AbstractWatchSQLActionEditorPanel_edit) {
		            @Override
	                public void actionPerformed(ActionEvent e) {
		                showFieldNodeEditor(fNode, cat, true);
		            }
		        }, 0);

	            editMenu.getPopupMenu().show(component, e
	                    .getX(), e.getY());
	        }
		}

	    /**
	     * A double left-click on a resolved node opens the field editor in this listener's
	     * category. Names are editable for table rows, which have no fixedNode, and locked for the
	     * schema, table and where-clause fields. getNode runs on every click, so single clicks
	     * still retarget the actions table on the config tab.
	     */
	    @Override
	    public void mouseClicked(MouseEvent e) {
	    	FieldNode node = getNode(e);
	    	if (e.getClickCount() == 2 && //double click
	    			SwingUtilities.isLeftMouseButton(e) && //left mouse button
	    			node != null) {
	    		showFieldNodeEditor(node, cat, (fixedNode == null));
	    	}
	    }
    }

    /**
     * Hook handed to the field editor. It makes the edited node the actions table's editing node,
     * re-reads all tabs from the nodes and fires one change event.
     */
    private class PostEdit extends PostEditProcessor {

    	public void visit(Component parent, MessageFieldNode node, TagDataStore dataStore) {
    		//refresh everything on the gui
			actionsTableModel.setEditingNode(node);
			refreshAllTabs();
			firePropertyChange(changeProperty, false, true);
        }
    }

    /**
     * Cell renderer for the actions table's value column; one instance is reused for every cell.
     * It shows the value's first line, appends " ..." when text was cut, and shades cells that are
     * not editable or were truncated.
     */
    private class FieldActionValueRenderer extends ScrollingTagAwareTextField implements TableCellRenderer {
    	private static final long serialVersionUID = 4669493246808048463L;

    	public FieldActionValueRenderer(TagDataStore tagDataStore) {
    		super(tagDataStore);
    		buildTextField();
    	}

        /**
         * Declared final, so the call from the constructor cannot run a subclass override. Borders
         * are removed to fit the cell, and the inner text component is made opaque so its
         * background colour shows.
         */
        protected final void buildTextField() {
        	setBorder(BorderFactory.createEmptyBorder());
        	getTextComponent().setBorder(BorderFactory.createEmptyBorder());
        	getTextComponent().setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        	// A null value renders as empty text.
        	String textValue = "";
        	if( value != null ) {
        		textValue = value.toString();
        	}

        	String displayText = StringUtils.getLine(textValue, 0);
        	boolean textTruncated = false;

        	// When getLine's result differs from the whole text, the cell counts as truncated and
        	// gets " ..."; a single-line value is shown unchanged.
        	if(!displayText.equals(textValue)) {
        		textTruncated = true;
        		displayText = displayText + " ...";
        	}

            setText(displayText);

        	// Unselected cells use the normal colours unless they are the anchor cell, found from
        	// the row and column selection models' anchors. Selected cells and the anchor cell get
        	// the table's selection colours.
        	if (!isSelected && (table.getSelectionModel().getAnchorSelectionIndex() != row ||
                    table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() != column)) {

                setBackground(table.getBackground());

                // Editable, untruncated cells use the table colours; others are shaded darker
        		if (table.isCellEditable(row, column) && !textTruncated) {
                    getTextComponent().setForeground(table.getForeground());
                    getTextComponent().setBackground(table.getBackground());
        		} else {
                    getTextComponent().setBackground( table.getBackground().darker());
        		}
        	} else {
        		// The selection colours are also forced onto the inner text component; the cast
        		// requires it to be a TagAwareTextField.
        		setBackground(table.getSelectionBackground());
        		((TagAwareTextField) getTextComponent()).overrideColours( table.getSelectionBackground(), table.getSelectionForeground() );
        	}
            return this;
        }
    }

    /**
     * Links an editable text field to the field editor: launchEditor opens the bound node in the
     * bound category. Every instance made in this file passes false, so names stay locked when
     * editing starts from a text field.
     */
    private class EditHandlerImpl implements EditHandler {
    	private final FieldNode node;
    	private final FieldActionCategory cat;
    	private final boolean allowNameEditing;

    	private EditHandlerImpl(FieldNode node, FieldActionCategory cat, boolean allowNameEditing) {
    		this.node = node;
    		this.cat = cat;
    		this.allowNameEditing = allowNameEditing;
    	}

		@Override
		public void launchEditor() {
    		showFieldNodeEditor(node, cat, allowNameEditing);
		}
    }

    /**
     * Plain holder. Its four actions are assigned in the build methods and stay null under
     * NO_VALUES, when no values table exists to call updateToolbar.
     */
    private class ValuesToolBar {
    	private AddValueAction add;
        private DeleteValuesAction delete;
        private MoveUpValuesAction up;
        private MoveDownValuesAction down;
    }
}
