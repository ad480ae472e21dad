/*
 * Edits a stored procedure step's properties through a connection picker, three cascading combos,
 * three option boxes and three message editors. setModel loads a properties object and keeps it as
 * the working copy; the roots the editors show belong to it, and choosing a procedure reapplies
 * schema roots to them in place. Combo changes cascade from connection to schema, catalog and
 * procedure. A populating flag stops that cascade from firing changes or reapplying schemas while
 * setModel runs. getModel writes the panel back, and Test runs the procedure through the
 * previewer.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolWithSchemaSupport;
import com.talnoro.jdbc.StoredProcedure;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The editor of a stored procedure step: the database connection, the procedure (chosen by schema,
 * catalog and name from the connection's procedures, which gives the input and output messages the
 * procedure's schema roots), the run options, the input values, and the store and assert actions
 * on the output. Test runs the procedure and may take its result as the expected output. Every
 * change fires the change property given.
 */
public class StoredProcedureEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The resource type that is both selectable in the connection picker and used by its
	 * infrastructure filter.
	 */
	private static final String DATABASE_CONNECTION_RESOURCE = "database_connection_resource"; //$NON-NLS-1$

	private final Project m_project;
	private final TagDataStore m_tagDataStore;
	private final String m_changeProperty;
	private final ResourceSelectionPanel m_connection;
	private final JComboBox<String> m_schema = new JComboBox<String>();
	private final JComboBox<String> m_catalog = new JComboBox<String>();
	private final JComboBox<String> m_procedureName = new JComboBox<String>();
	private final JCheckBox m_useConnectionUserName = new JCheckBox("Use the connection's user name as the schema"); //$NON-NLS-1$
	private final JCheckBox m_logDBMSOutput = new JCheckBox("Log DBMS output"); //$NON-NLS-1$
	private final JCheckBox m_parseResultSets = new JCheckBox("Parse result sets"); //$NON-NLS-1$
	private final MessageEditorPanel m_inEditor;
	private final MessageEditorPanel m_storeEditor;
	private final MessageEditorPanel m_assertEditor;
	/**
	 * Working properties set by setModel; their input and output roots are the objects the editors
	 * edit.
	 */
	private StoredProcedureActionProperties m_props;
	/**
	 * True only inside setModel; it silences X_changed and makes X_procedureChosen return early.
	 */
	private boolean m_populating;

	public StoredProcedureEditorPanel(final Project project, final TagDataStore tagDataStore, final TagFrameProvider tagFrameProvider,
			final ComponentTreeModel unfilteredModel, final ApplicationModelUIStateModel stateModel, final String changeProperty,
			final String containingTestID) {
		super(new BorderLayout(0, 8));
		m_project = project;
		m_tagDataStore = tagDataStore;
		m_changeProperty = changeProperty;

		final ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, project);
		builder.setInfrastructureComponent(true);
		builder.setShowOptions(true);
		builder.setUnfilteredModel(unfilteredModel);
		builder.setStateModel(stateModel);
		builder.setSelectableTypes(Collections.singleton(DATABASE_CONNECTION_RESOURCE));
		builder.setReferencedId(containingTestID);
		// A new filter is built each time the builder asks, limited to the project's database
		// connection resources.
		builder.setAdditionalFilters(() -> Collections.<FilterModel> singletonList(
				new InfrastructureComponentResourceFilterModel(project, unfilteredModel, DATABASE_CONNECTION_RESOURCE)));
		m_connection = builder.build();

		final StoredProcedureEditorFactory factory = new StoredProcedureEditorFactory();
		m_inEditor = factory.createStoredProcedureValueEditor(this, project, tagDataStore, tagFrameProvider);
		m_storeEditor = factory.createStoredProcedureStoreEditor(this, project, tagDataStore, tagFrameProvider);
		m_assertEditor = factory.createStoredProcedureAssertEditor(this, project, tagDataStore, tagFrameProvider);

		X_layout();
		// A new connection refills the schemas, and the combo events from that refill cascade down
		// through catalogs and procedures before the change is fired.
		m_connection.addPropertyChangeListener("resourceSelected", e -> { //$NON-NLS-1$
			X_fillSchemas();
			X_changed();
		});
		// JComboBox fires action events when its selection changes, including through
		// removeAllItems, addItem and setSelectedItem, so each refill below drives the next level.
		m_schema.addActionListener(e -> X_fillCatalogs());
		m_catalog.addActionListener(e -> X_fillProcedures());
		m_procedureName.addActionListener(e -> X_procedureChosen());
		// Only the option boxes and a chosen procedure fire a change; schema and catalog changes
		// alone don't.
		m_useConnectionUserName.addActionListener(e -> X_changed());
		m_logDBMSOutput.addActionListener(e -> X_changed());
		m_parseResultSets.addActionListener(e -> X_changed());
	}

	private void X_layout() {
		// Two columns with a gap: labels go in column 0 and fields in column 2. The odd rows are
		// 5-pixel gaps, and row 8 holds the options across both columns.
		final JPanel settings = new JPanel(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		settings.add(new JLabel("Database server:"), "0,0"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.add(m_connection, "2,0"); //$NON-NLS-1$
		settings.add(new JLabel("Schema:"), "0,2"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.add(m_schema, "2,2"); //$NON-NLS-1$
		settings.add(new JLabel("Catalog:"), "0,4"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.add(m_catalog, "2,4"); //$NON-NLS-1$
		settings.add(new JLabel("Procedure:"), "0,6"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.add(m_procedureName, "2,6"); //$NON-NLS-1$
		final JPanel options = new JPanel();
		options.add(m_useConnectionUserName);
		options.add(m_logDBMSOutput);
		options.add(m_parseResultSets);
		final JButton test = new JButton("Test"); //$NON-NLS-1$
		test.addActionListener(e -> X_test());
		options.add(test);
		settings.add(options, "0,8,2,8"); //$NON-NLS-1$

		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Input", m_inEditor); //$NON-NLS-1$
		tabs.addTab("Store", m_storeEditor); //$NON-NLS-1$
		tabs.addTab("Assert", m_assertEditor); //$NON-NLS-1$
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(settings, BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}

	/** Shows the properties. */
	public void setModel(final StoredProcedureActionProperties props) {
		m_props = props;
		// Set before the first combo change, so the cascade neither fires changes nor reapplies
		// schemas over the stored roots. The finally block clears it even when a load step throws.
		m_populating = true;
		try {
			m_connection.setResourceID(props.getDbConnectionPoolID());
			// The schemas are filled before the saved values are selected. Those selections then
			// cascade the catalogs and procedures for that schema and catalog.
			X_fillSchemas();
			m_schema.setSelectedItem(props.getDbSchema());
			m_catalog.setSelectedItem(props.getDbCatalog());
			// A step with no procedure yet selects null.
			m_procedureName.setSelectedItem(props.getProcedure() == null ? null : props.getProcedure().getName());
			m_useConnectionUserName.setSelected(props.isUseConnectionUserName());
			m_logDBMSOutput.setSelected(props.isLogDBMSOutput());
			m_parseResultSets.setSelected(props.isParseResultSets());
			// The editors get the stored roots last, after the cascade.
			X_showRoots();
		} finally {
			m_populating = false;
		}
	}

	/** Writes the panel into the properties. */
	public void getModel(final StoredProcedureActionProperties props) {
		props.setDbConnectionPoolID(m_connection.getResourceID());
		props.setDbSchema((String) m_schema.getSelectedItem());
		props.setDbCatalog((String) m_catalog.getSelectedItem());
		props.setUseConnectionUserName(m_useConnectionUserName.isSelected());
		props.setLogDBMSOutput(m_logDBMSOutput.isSelected());
		props.setParseResultSets(m_parseResultSets.isSelected());
		// The roots come from the working properties held since setModel, so getModel must follow
		// a setModel call. They are the same objects the editors changed.
		props.setInRoot(m_props.getInRoot());
		props.setOutRoot(m_props.getOutRoot());
		// A procedure is rebuilt from the roots only when the input root carries an association
		// definition; otherwise the properties keep their procedure.
		if (props.getInRoot().getAssocDef() != null) {
			props.setProcedure(StoredProcedureUtils.createStoredProcedureFromMessageFieldNode(props.getInRoot(), props.getOutRoot()));
		}
	}

	public boolean stopEditing() {
		// Short-circuits: a later editor isn't asked when an earlier one refuses to stop.
		return m_inEditor.stopEditing() && m_storeEditor.stopEditing() && m_assertEditor.stopEditing();
	}

	private void X_showRoots() {
		m_inEditor.setMessageModel(new MessageModel(m_props.getInRoot(), m_tagDataStore));
		// The store and assert editors both edit the same output root object, so they show the
		// same output.
		m_storeEditor.setMessageModel(new MessageModel(m_props.getOutRoot(), m_tagDataStore));
		m_assertEditor.setMessageModel(new MessageModel(m_props.getOutRoot(), m_tagDataStore));
	}

	private void X_changed() {
		if (!m_populating) {
			// The old and new values differ, so every call reaches the listeners.
			firePropertyChange(m_changeProperty, false, true);
		}
	}

	/** The chosen connection's pool in the current environment, where it reads procedures. */
	private DbConnectionPoolWithSchemaSupport X_pool() {
		final String id = m_connection.getResourceID();
		if (id == null) {
			return null;
		}
		// The connection ID names a logical resource; it is resolved to the pool instance of the
		// current environment.
		final DbConnectionPool pool = DomainModelUtils.getInstanceForLogical(
				m_project.getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID()), id,
				m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());
		// Null when no connection is chosen or the pool lacks schema support.
		return pool instanceof DbConnectionPoolWithSchemaSupport ? (DbConnectionPoolWithSchemaSupport) pool : null;
	}

	private static void X_fill(final JComboBox<String> combo, final List<String> items) {
		// The previous selection is put back after the refill. These combos are not editable, so
		// that works only when the new list holds it; otherwise the first added item stays
		// selected.
		final Object selected = combo.getSelectedItem();
		combo.removeAllItems();
		for (final String item : items) {
			combo.addItem(item);
		}
		combo.setSelectedItem(selected);
	}

	private void X_fillSchemas() {
		X_fill(m_schema, StoredProcedureUtils.getDbSchemaNames(X_pool()));
	}

	private void X_fillCatalogs() {
		X_fill(m_catalog, StoredProcedureUtils.getDbCatalogNames(X_pool(), (String) m_schema.getSelectedItem()));
	}

	private void X_fillProcedures() {
		X_fill(m_procedureName, StoredProcedureUtils.getProcedureNames(X_pool(), (String) m_schema.getSelectedItem(), (String) m_catalog.getSelectedItem()));
	}

	/**
	 * Gives the input and output messages the roots of the chosen procedure in the connection's
	 * schema (catalog__schema__name__IN and __OUT), keeping the values of fields that stay.
	 */
	private void X_procedureChosen() {
		final String name = (String) m_procedureName.getSelectedItem();
		// Ignored while loading, and for an empty or cleared choice, which the refill cascade
		// produces as it empties the combo.
		if (m_populating || m_props == null || name == null || name.isEmpty()) {
			return;
		}
		final StoredProcedure procedure = new StoredProcedure(X_text(m_catalog), X_text(m_schema), name);
		// Example: catalog SALES, schema dbo and name GetOrders give SALES__dbo__GetOrders, so the
		// roots applied are SALES__dbo__GetOrders__IN and SALES__dbo__GetOrders__OUT. An unset
		// catalog gives a leading __.
		final String root = procedure.getCatalog() + "__" + procedure.getSchema() + "__" + procedure.getName(); //$NON-NLS-1$ //$NON-NLS-2$
		// The schema name is the connection resource's name with its extension trimmed.
		final String schemaName = FileUtilities.trimExtension(ApplicationModelPathUtils.getNameForID(m_connection.getResourceID(), m_project.getApplicationModel()));
		try {
			final DefaultMessageFieldNodeSettings settings = new DefaultMessageFieldNodeSettings(true, true, false, false, false, false);
			MessageSchemaApplicator.apply(m_props.getInRoot(), m_project.getSchemaProvider(), schemaName, root + "__IN", settings, true); //$NON-NLS-1$
			MessageSchemaApplicator.apply(m_props.getOutRoot(), m_project.getSchemaProvider(), schemaName, root + "__OUT", settings, true); //$NON-NLS-1$
			m_props.setProcedure(StoredProcedureUtils.createStoredProcedureFromMessageFieldNode(m_props.getInRoot(), m_props.getOutRoot()));
		} catch (final Exception e) {
			GeneralGUIUtils.showError(e.getMessage(), GeneralGUIUtils.getWindowForParent(this));
			m_props.setProcedure(procedure);
		}
		X_showRoots();
		X_changed();
	}

	private static String X_text(final JComboBox<String> combo) {
		final Object item = combo.getSelectedItem();
		// An unset combo gives an empty string rather than null.
		return item == null ? "" : item.toString(); //$NON-NLS-1$
	}

	/** Runs the procedure; where the user takes its result, it becomes the expected output. */
	private void X_test() {
		// Edits still in progress must commit first; if any editor refuses, nothing runs.
		if (!stopEditing()) {
			return;
		}
		// Writing the panel into the working properties gives the previewer the current settings.
		getModel(m_props);
		final StoredProcedurePreviewer previewer = new StoredProcedurePreviewer();
		// The result is taken only when showPreview returns true and a root was produced. The new
		// output root then replaces the old one in both the store and assert editors.
		if (previewer.showPreview(this, m_tagDataStore, m_project, m_props, m_props.getTimeOffsetSupport()) && previewer.getPreviewRootNode() != null) {
			final MessageFieldNode result = previewer.getPreviewRootNode();
			m_props.setOutRoot(result);
			X_showRoots();
			X_changed();
		}
	}
}
