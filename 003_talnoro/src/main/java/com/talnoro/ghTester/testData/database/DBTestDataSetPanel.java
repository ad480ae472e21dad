/*
 * Edits the settings of a database test data set: a server picked through a resource selector,
 * then either a table or view from a list or a free-text query, plus auto-map and loop flags. The
 * constructor builds the widgets, lays them out and loads the given DBTestDataSetProperties. Only
 * after that does it attach the dirty listeners. applyChanges writes the widget state back into
 * that same properties object. Choosing a server reloads the table list from that server's
 * connection pool metadata, and the preview panel's refresh button runs a job that loads the
 * chosen table or tag-expanded query into the preview.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.AbstractDataSourcePanel;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.GeneralUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DBTestDataSetPanel extends AbstractDataSourcePanel
{

	/**
	 * Groups the two radio buttons so that selecting one deselects the other.
	 */
	private final ButtonGroup		m_bgType = new ButtonGroup();
	private JComboBox<Object>					m_jcbTableName;
	private final JRadioButton		m_jrbQuery = new JRadioButton(GHMessages.DBTestDataSetPanel_query);
	private final JRadioButton		m_jrbTable = new JRadioButton(GHMessages.DBTestDataSetPanel_tableView);
	private final DBTestDataSetEditor	m_editor;
	private ResourceSelectionPanel	m_dbSelectionPanel;
	private final Project m_project;
	private final ComponentTreeModel m_unfilteredModel;
	private final ApplicationModelUIStateModel m_stateModel;
	private Frame					m_parent;
	private DBTestDataPreviewPanel		m_previewPanel;
	private final JCheckBox m_autoMapCheckBox = new JCheckBox(GHMessages.DBTestDataSetPanel_autoMapColumns);
	private final JCheckBox m_loopData = new JCheckBox(GHMessages.DBTestDataSetPanel_loopData);

	/**
	 * Tag-aware editor for the query text; it is created in X_setupComponents, so it is null
	 * before that call.
	 */
	private TagAwareTextPane m_jtfQuery;

	private final DBTestDataSetProperties m_properties;

	/**
	 * Tag-expanded query, computed on the calling thread in X_preview and read later by the
	 * preview job's run method.
	 */
	private String query;

	/**
	 * Icon shown in the progress dialog while a preview loads.
	 */
	private static ImageIcon s_icon = GeneralUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png");
	
	public DBTestDataSetPanel(Project project,
			ComponentTreeModel unfilteredModel,
			ApplicationModelUIStateModel stateModel,
			DBTestDataSetEditor editor,
			DBTestDataSetProperties properties,
			Component parent)
	{
		super( new ProjectTagDataStore( project ), JOptionPane.getFrameForComponent(parent) );
		m_project = project;
		m_unfilteredModel = unfilteredModel;
		m_stateModel = stateModel;
		this.m_editor = editor;
		m_properties = properties;
		// The progress dialog needs a Frame owner, so the parent is used directly when it is one
		// and its enclosing frame otherwise.
		if ( parent instanceof Frame ) {
			m_parent = (Frame) parent;
		}
		else {
			m_parent = JOptionPane.getFrameForComponent(parent);
		}
		// Order matters here. Layout adds components that X_setupComponents creates, and listeners
		// are attached after X_setValues so that loading stored values does not mark the editor
		// dirty.
		X_setupComponents();
		X_layoutGUI();
		X_setValues(properties);
		X_setListeners();
	}

	/**
	 * Copies widget state into the properties object. The input data is the query text in query
	 * mode or the selected table name in table mode; a null selection ends up stored as an empty
	 * string by setInputData.
	 */
	public void applyChanges() {
		m_properties.setDBServerReference(m_dbSelectionPanel.getResourceReference());
		if (m_jrbQuery.isSelected()) {
			m_properties.setQueryBased(true);
			m_properties.setInputData(m_jtfQuery.getText());
		}
		else {
			m_properties.setQueryBased(false);
			m_properties.setInputData((String) m_jcbTableName.getSelectedItem());
		}
		m_properties.setAutoMapColumns(m_autoMapCheckBox.isSelected());
		m_properties.setLooping(m_loopData.isSelected());
	}

	public String getDBServerID()
	{
		return m_dbSelectionPanel.getResourceID();
	}

	/**
	 * Rebuilds the table list for the server that is currently selected.
	 */
	public void refresh()
	{
		X_updateConnectionPool(m_dbSelectionPanel.getResourceID());
	}

	/**
	 * The query text is enabled and editable only in query mode, and the table combo is enabled
	 * only in table mode.
	 */
	private void X_buildState() {
		m_jtfQuery.setEnabled(m_jrbQuery.isSelected());
		m_jcbTableName.setEnabled(!m_jrbQuery.isSelected());
		m_jtfQuery.setEditable(m_jrbQuery.isSelected());
	}


	private JPanel X_createSettingsPanel()
	{
		// TableLayout sizes: preferred-width outer columns around a filling middle column, 5-pixel
		// gaps, and a fixed 75-pixel row that holds the query editor.
		double g = TableLayout.PREFERRED;
		double f = TableLayout.FILL;
		double p = 5;

		double[][] size = new double[][] { { g, p, f, p, g },
				{ g, p, g, p, 75, p, g } };

		JPanel settingsPanel = new JPanel(new TableLayout(size));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

		settingsPanel.add(new JLabel(GHMessages.DBTestDataSetPanel_databaseServer), "0,0"); //$NON-NLS-1$
		// The constraint "2,0,4,0" spans columns 2 to 4 of row 0; "0,4,l,t" below pins the query
		// radio button to the left-top of its cell.
		settingsPanel.add(m_dbSelectionPanel, "2,0,4,0"); //$NON-NLS-1$


		settingsPanel.add(m_jrbTable, "0,2");
		settingsPanel.add(m_jcbTableName, "2,2,4,2");

		settingsPanel.add(m_jrbQuery, "0,4,l,t");
		settingsPanel.add(new JScrollPane(m_jtfQuery), "2,4,4,4"); //$NON-NLS-1$
		return settingsPanel;
	}

	/**
	 * Lists the tables and views of the given logical server as display names. A non-empty schema
	 * is prefixed, so schema SALES with table ORDERS gives "SALES.ORDERS", while a null or empty
	 * schema gives just "ORDERS".
	 */
	private Object[] X_getTableNames(String logicalDBServerID) {
		List<String> names = new ArrayList<String>();
		// Resolves the logical server ID to the physical connection pool for the project's current
		// environment.
		DbConnectionPool pool = (DbConnectionPool) DomainModelUtils.getInstanceForLogical(
				m_project.getDbConnectionPoolRegistry(
						m_project.getEnvironmentRegistry().getEnvironmentID()
						),
						logicalDBServerID,
						m_project.getEnvironmentRegistry().getEnvironment(),
						m_project.getApplicationModel());

		if (pool != null) {
			try {
				Connection conn = pool.getConnection();
				if (conn != null) {
					try {
					// Asks for any schema and any name in the connection's own catalog, restricted
					// to the TABLE and VIEW types.
					ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), null, null, new String[] {"TABLE","VIEW"});
					while (rs.next()){
						String schemaName = rs.getString("TABLE_SCHEM");//$NON-NLS-1$					
						String tableName = rs.getString("TABLE_NAME");//$NON-NLS-1$
						if (schemaName != null && schemaName.length() > 0) {
							names.add(schemaName + "." + tableName);
						}
						else {
							names.add(tableName);
						}
					}
					}
					finally {
						// The connection goes back to the pool even when reading the metadata
						// throws.
						pool.releaseConnection(conn);
					}
				}
			}catch (Exception e) {
				// do nothing
			}
		}
		// The array is empty when no pool or connection is found; an exception during the scan
		// keeps whatever names were read before it.
		return names.toArray();
	}

	private void X_layoutGUI()
	{
		double g = TableLayout.PREFERRED;

		// A single filling column; the preview panel sits in the last row and so takes all the
		// leftover height.
		double[][] size = new double[][] { { TableLayout.FILL },
				{ g, 5, g, 5, g, 5, TableLayout.FILL }
		};
		setLayout(new TableLayout(size));

		add(X_createSettingsPanel(), "0,0"); //$NON-NLS-1$
		add(m_autoMapCheckBox, "0,2");
		add(m_loopData, "0,4");
		add(m_previewPanel, "0,6");
	}

	/**
	 * Loads the chosen table or query into the preview panel through a progress dialog; the job is
	 * run only when display is true.
	 */
	private void X_preview(boolean display)
	{
		if (m_jrbQuery.isSelected()) {
			try {
				// Tags in the query are expanded first, and a null result stops the preview before
				// any job is built.
				query = replaceTags(m_jtfQuery.getText(), "Query");
				if (query == null) {
					return;
				}
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Job monitorable = new Job(GHMessages.DBTestDataSetPanel_previewDataset) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					String dbServer = getDBServerID();
					boolean passed = true;
					if (m_jrbQuery.isSelected()) {
						// The boolean tells the preview panel whether the string is a query (true)
						// or a table name (false).
						passed = m_previewPanel.update(query, true, dbServer);
					}
					else {
						passed = m_previewPanel.update((String) m_jcbTableName.getSelectedItem(), false, dbServer);
					}

					if (!passed) {
						// A false result becomes an exception so that the catch below reports it
						// as an ERROR status carrying this message.
						throw new RuntimeException(GHMessages.DBTestDataSetPanel_failLoadResultsetPreviewFromDB);
					}
				}
				catch(Exception ex) {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", ex.getMessage(), ex); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		};
		ProgressDialog dialog = new ProgressDialog(m_parent, new JobInfo(GHMessages.DBTestDataSetPanel_processingTestDataSet, GHMessages.DBTestDataSetPanel_waitWhilstUnderlyingTestDataProcessed, s_icon));
		if(display){
			dialog.invokeAndWait(monitorable);
		}
	}

	/**
	 * Every user edit (mode switch, query typing, table choice or either checkbox) calls fireDirty
	 * on the editor.
	 */
	private void X_setListeners()
	{
		ActionListener al = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				m_editor.fireDirty();
			}

		};
		DocumentListener dl = new DocumentListener()
		{
			@Override
			public void changedUpdate(DocumentEvent e) { m_editor.fireDirty(); }
			@Override
			public void insertUpdate(DocumentEvent e) { m_editor.fireDirty();  }
			@Override
			public void removeUpdate(DocumentEvent e) { m_editor.fireDirty();  }
		};
		ItemListener il = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e){ m_editor.fireDirty();  }
		};

		m_jrbQuery.addActionListener(al);
		m_jrbTable.addActionListener(al);
		m_jtfQuery.getDocument().addDocumentListener(dl);
		m_jcbTableName.addItemListener(il);
		m_autoMapCheckBox.addItemListener(il);
		m_loopData.addItemListener(il);
		// The preview panel's refresh button starts a preview with the dialog shown.
		m_previewPanel.getRefreshButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{

				X_preview(true);
			}
		});

	}

	private void X_setupComponents()
	{
		ProjectTagDataStore tds = new ProjectTagDataStore( m_project);
		m_jtfQuery = new TagAwareTextPane( tds );
		m_jcbTableName = new JComboBox<Object>();
		m_bgType.add(m_jrbQuery);
		m_bgType.add(m_jrbTable);

		// Radio buttons do not fire action events when selected from code, which is why
		// X_setValues also calls X_buildState directly.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				X_buildState();
			}
		};
		m_jrbQuery.addActionListener(al);
		m_jrbTable.addActionListener(al);

		m_previewPanel = new DBTestDataPreviewPanel(m_project);

		// Only database connection resources can be chosen in the selector.
		Set<String> selectableTypes = Collections.singleton("database_connection_resource"); //$NON-NLS-1$
		ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
		builder.setInfrastructureComponent(true);
		builder.setUnfilteredModel(m_unfilteredModel);
		builder.setStateModel(m_stateModel);
		builder.setSelectableTypes(selectableTypes);
		// The edited test data resource's ID is passed to the builder as the referencing ID.
		builder.setReferencedId(m_editor.getResource().getID());
		builder.setAdditionalFilters(new ResourceSelectionAdditionalFilters() {
			@Override
			public List<FilterModel> getFilterModels() {
				FilterModel fm = new InfrastructureComponentResourceFilterModel(m_project, m_unfilteredModel, "database_connection_resource");
				List<FilterModel> list = new ArrayList<FilterModel>();
				list.add(fm);
				return list;
			}
		});
		m_dbSelectionPanel = builder.build();
		// The event's new value is the logical server ID; the table list is reloaded for that
		// server before the editor is marked dirty.
		m_dbSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() { //$NON-NLS-1$
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String logicalDBServerID = (String)evt.getNewValue();
				X_updateConnectionPool(logicalDBServerID);
				m_editor.fireDirty();
			}
		});
	}

	/**
	 * Pushes the stored properties into the widgets. In table mode the stored input data is the
	 * table name to select; in query mode it is the query text.
	 */
	private void X_setValues(DBTestDataSetProperties props)
	{
		m_dbSelectionPanel.setResourceReference(props.getDBServerReference());

		if(props.isQueryBased())
		{
			m_jrbQuery.setSelected(true);
			m_jtfQuery.setText(props.getInputData());
		}
		else
		{
			m_jrbTable.setSelected(true);
			
			m_jcbTableName.setSelectedItem(props.getInputData());
		}
		m_autoMapCheckBox.setSelected(props.isAutoMapColumns());
		m_loopData.setSelected(props.isLooping());
		X_buildState();
	}

	/**
	 * Swaps in a new combo model holding the given server's table names, then re-applies the prior
	 * selection so a refresh keeps the chosen table when its name is still listed.
	 */
	private void X_updateConnectionPool(String logicalDBServerID)
	{
		String currentTableSelection = (String) m_jcbTableName.getSelectedItem();
		m_jcbTableName.setModel(new DefaultComboBoxModel<Object>(X_getTableNames(logicalDBServerID)));
		m_jcbTableName.setSelectedItem(currentTableSelection);
	}
}
