/*
 * Edits the settings of a database data source: which database server resource to use, whether
 * rows come from a free-text query or from a chosen table or view, and the auto-map and loop
 * flags. The constructor builds the widgets, lays them out, loads them from the
 * DbDataSourceProperties and only then attaches the listeners that report each edit to the editor
 * through fireDirty. Choosing a server reloads the table combo from that server's JDBC metadata,
 * and applyChanges copies the widget state back into the same properties object. The preview
 * panel's refresh button runs a job that fills the preview from the current query or table.
 */
package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.datasource.AbstractDataSourcePanel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionAdditionalFilters;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanel;
import com.talnoro.ghTester.gui.resourceselection.ResourceSelectionPanelBuilder;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DBTestDataSetPanel extends AbstractDataSourcePanel {

    private final JCheckBox m_autoMapCheckBox = new JCheckBox(GHMessages.DBTestDataSetPanel_autoMapColumns);
    private ResourceSelectionPanel m_dbSelectionPanel;
    private final ButtonGroup m_bgType = new ButtonGroup();
    private final JRadioButton m_jrbQuery = new JRadioButton(GHMessages.DBTestDataSetPanel_query);
    private final JRadioButton m_jrbTable = new JRadioButton(GHMessages.DBTestDataSetPanel_tableView);
    private TagAwareTextPane m_jtfQuery;
    private DBTestDataPreviewPanel m_previewPanel;

    private final ApplicationModelUIStateModel m_stateModel;
    private final DBTestDataSetEditor m_editor;
    private final ComponentTreeModel m_unfilteredModel;
    /**
     * Read once by X_setValues and written only by applyChanges, so edits stay in the widgets
     * until applyChanges is called.
     */
    private final DbDataSourceProperties m_properties;

    /**
     * Owner window for the progress dialog shown by X_preview.
     */
    private final Window m_parent;

    private static ImageIcon s_icon = GeneralGUIUtils
            .getIcon("com/talnoro/ghTester/images/RIT_48.png"); //$NON-NLS-1$
    private final JCheckBox m_loopData = new JCheckBox(GHMessages.DBTestDataSetPanel_loopData);
    /**
     * Tag-resolved query text set by X_preview in query mode and read later by the preview job.
     */
    private String query;
    /** may be a schema qualified table name */
    private JComboBox m_jcbTableName;

    private final Project m_project;
    public DBTestDataSetPanel(final Project project, final ComponentTreeModel unfilteredModel, ApplicationModelUIStateModel stateModel,
            DBTestDataSetEditor editor, DbDataSourceProperties properties, Component parent) {
        
        super(new ProjectTagDataStore(project), GeneralGUIUtils.getWindowForParent(parent));
        m_project = project;
        m_unfilteredModel = unfilteredModel;
        m_stateModel = stateModel;
        m_editor = editor;
        m_properties = properties;
        m_parent = GeneralGUIUtils.getWindowForParent(parent);
        // Order matters: the components must exist before layout and value loading, and the dirty
        // listeners in X_setListeners are attached only after X_setValues, so loading the stored
        // values does not notify the editor through them.
        X_setupComponents();
        X_layoutGUI();
        X_setValues(properties);
        X_setListeners();
    }

    /**
     * Copies the widgets into m_properties; only one of the query text or the selected table name
     * is stored as input data, chosen by the radio buttons. In table mode the stored value is null
     * if the combo has no selection.
     */
    public void applyChanges() {
        m_properties.setDBServerReference(m_dbSelectionPanel.getResourceReference());
        if (m_jrbQuery.isSelected()) {
            m_properties.setQueryBased(true);
            m_properties.setInputData(m_jtfQuery.getText());
        } else {
            m_properties.setQueryBased(false);
            m_properties.setInputData((String)m_jcbTableName.getSelectedItem());
        }
            
        m_properties.setAutoMapColumns(m_autoMapCheckBox.isSelected());
        m_properties.setLooping(m_loopData.isSelected());
    }

    /**
     * ID of the currently selected server resource; the preview job passes it to the preview
     * panel.
     */
    public String getDBServerID() {
        return m_dbSelectionPanel.getResourceID();
    }

    /**
     * Reloads the table combo for the current server, keeping the selected table if it is still
     * listed.
     */
    public void refresh() {
        X_updateConnectionPool(m_dbSelectionPanel.getResourceID());
    }

    /**
     * Called whenever a radio button changes and after loading values: the query pane is enabled
     * and editable only in query mode, and the table combo only in table mode.
     */
    private void X_buildState() {
        m_jtfQuery.setEnabled(m_jrbQuery.isSelected());
        m_jcbTableName.setEnabled(!m_jrbQuery.isSelected());
        m_jtfQuery.setEditable(m_jrbQuery.isSelected());
    }

    private JPanel X_createSettingsPanel() {

        // Columns and rows alternate content and 5-pixel gaps; row 4 is a fixed 75 pixels high for
        // the query pane.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED},
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, 75, 5, TableLayout.PREFERRED } }; // Rows

        JPanel settingsPanel = new JPanel(new TableLayout(size));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

        settingsPanel.add(new JLabel(GHMessages.DBTestDataSetPanel_databaseServer), "0,0"); //$NON-NLS-1$
        // "2,0,4,0" spans columns 2 through 4 in row 0, so the server selector takes the full
        // width right of its label.
        settingsPanel.add(m_dbSelectionPanel, "2,0,4,0"); //$NON-NLS-1$
        settingsPanel.add(m_jrbTable, "0,2"); //$NON-NLS-1$
        settingsPanel.add(m_jcbTableName, "2,2,4,2"); //$NON-NLS-1$

        // "l,t" places the query radio button at the left and top of the tall query row, level
        // with the first line of the text pane.
        settingsPanel.add(m_jrbQuery, "0,4,l,t"); //$NON-NLS-1$
        settingsPanel.add(new JScrollPane(m_jtfQuery), "2,4,4,4"); //$NON-NLS-1$
        return settingsPanel;
    }
    
    /**
     * Lists every table and view on the given server as sorted names, schema-qualified where a
     * schema exists. Any exception while looking up or reading metadata leaves the names gathered
     * so far, so an unreachable server yields an empty or partial list.
     */
    private Object[] X_getTableNames(String logicalDBServerID) {
        Set<String> names = new HashSet<>();
        // Maps the logical server ID to the connection pool of the project's current environment;
        // a null pool gives an empty list.
        DbConnectionPool pool
            = DomainModelUtils
            .getInstanceForLogical(m_project
                    .getDbConnectionPoolRegistry(m_project.getEnvironmentRegistry().getEnvironmentID()), 
                      logicalDBServerID, m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());
        
        if (pool != null) {
            Connection conn;
            try {
                conn = pool.getConnection();
                if (conn != null) {
                    try {
                    // Restricted to the connection's current catalog; the null schema and name
                    // patterns match all schemas and names, and only TABLE and VIEW types are
                    // returned.
                    ResultSet rs = conn
                            .getMetaData()
                            .getTables(conn.getCatalog(), null, null,
                                    new String[] {"TABLE", "VIEW"});

                    while (rs.next()) {
                        String schemaName = rs.getString("TABLE_SCHEM");
                        String tableName = rs.getString("TABLE_NAME");
                        // Example: schema "dbo" and table "orders" give "dbo.orders"; a null or
                        // empty schema gives just "orders". The set drops duplicate names.
                        if (schemaName != null && schemaName.length() > 0) {
                            names.add(schemaName + "." + tableName);
                        } else {
                            names.add(tableName);
                        }
                    }
                    } finally {
                        // The borrowed connection goes back to the pool even if reading the
                        // metadata throws.
                        pool.releaseConnection(conn);
                    }
                }
            } catch (Exception e) {
            }
        }
        
        // Sorted alphabetically by natural String order so the combo lists names predictably.
        Object[] array = names.toArray();
        Arrays.sort(array);
        return array;
    }

    private void X_layoutGUI() {
        // The preview panel sits in the FILL row and takes all remaining height below the settings
        // and the two checkboxes.
        double[][] size = { { TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL} }; // Rows
        setLayout(new TableLayout(size));
        
        add(X_createSettingsPanel(),  "0,0");
        add(m_autoMapCheckBox, "0,2");
        add(m_loopData, "0,4");
        add(m_previewPanel, "0,6");
        
    }

    /**
     * In query mode the tags in the query text are resolved first, on the calling thread, and
     * stored in query for the job; a null result stops the preview. The job is run only when
     * display is true.
     */
    private void X_preview(final boolean display) {
        if (m_jrbQuery.isSelected()) {
            try {
                query = replaceTags(m_jtfQuery.getText(), "Query");
                if (query == null) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The job updates the preview from the query or from the selected table and turns any
        // failure into an ERROR status carrying the exception's message.
        final Job monitorable = new Job(GHMessages.DBTestDataSetPanel_previewDataset) {        	

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    String dbServer = getDBServerID();
                    boolean passed = true;
                    if (m_jrbQuery.isSelected()) {
                        passed = m_previewPanel.update(query, true, dbServer);
                    } else {
                        passed = m_previewPanel.update((String) m_jcbTableName
                                .getSelectedItem(), false, dbServer);
                    }
                    // A false result from the preview panel is turned into an exception so that it
                    // reaches the same error status as other failures.
                    if (!passed) {
                        throw new RuntimeException(
                                GHMessages.DBTestDataSetPanel_failLoadResultsetPreviewFromDB);
                    }    
                } catch(Exception ex) {
                    return new Status(IStatus.ERROR, "com.talnoro.ghTester", ex.getMessage(), ex); //$NON-NLS-1$                        
                }
                return Status.OK_STATUS;
            }           
        };
        
        ProgressDialog dialog = new ProgressDialog(m_parent, new JobInfo(GHMessages.DBTestDataSetPanel_processingTestDataSet, GHMessages.DBTestDataSetPanel_waitWhilstUnderlyingTestDataProcessed, s_icon));
        		
        // invokeAndWait runs the job under the progress dialog and returns once it finishes.
        if(display){
            dialog.invokeAndWait(monitorable);
        } 
    }

    /**
     * Every edit to the type, query, table, auto-map or loop controls calls the editor's
     * fireDirty; the three listener kinds cover button actions, text changes and item selections.
     */
    private void X_setListeners() {
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                m_editor.fireDirty();
            }
        };

        DocumentListener dl = new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                m_editor.fireDirty();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                m_editor.fireDirty();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                m_editor.fireDirty();
            }
        };
        
        ItemListener il = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                m_editor.fireDirty();
            }
        };

        m_jrbQuery.addActionListener(al);
        m_jrbTable.addActionListener(al);
        m_jtfQuery.getDocument().addDocumentListener(dl);
        m_jcbTableName.addItemListener(il);
        m_autoMapCheckBox.addItemListener(il);
        m_loopData.addItemListener(il);

        // Refresh is the only trigger for a preview in this class.
        m_previewPanel.getRefreshButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_preview(true);
            }
        });
    }

    /**
     * Creates the query pane, table combo, preview panel and server selector, and wires the
     * listeners that keep the widgets consistent with each other rather than marking the editor
     * dirty.
     */
    private void X_setupComponents() {
        ProjectTagDataStore tds = new ProjectTagDataStore(m_project);
        m_jtfQuery = new TagAwareTextPane(tds);
        m_jcbTableName = new JComboBox<>();
        // The shared ButtonGroup makes query and table mutually exclusive, so exactly one is
        // selected after X_setValues.
        m_bgType.add(m_jrbQuery);
        m_bgType.add(m_jrbTable);

        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                X_buildState();
            }
        };
        m_jrbQuery.addActionListener(al);
        m_jrbTable.addActionListener(al);
        m_previewPanel = new DBTestDataPreviewPanel(m_project);
        
        
        // The server selector offers only resources of type "database_connection_resource", with a
        // matching infrastructure filter added below.
        Set<String> selectableTypes = Collections.singleton("database_connection_resource");
        
        ResourceSelectionPanelBuilder builder = new ResourceSelectionPanelBuilder(this, m_project);
        builder.setInfrastructureComponent(true);
        builder.setUnfilteredModel(m_unfilteredModel);
        builder.setStateModel(m_stateModel);
        builder.setSelectableTypes(selectableTypes);
        // Passes the ID of the resource being edited to the selector.
        builder.setReferencedId(m_editor.getResource().getID());
        
        builder.setAdditionalFilters(new ResourceSelectionAdditionalFilters() {
            @Override
            public List<FilterModel> getFilterModels() {
                    FilterModel fm = new InfrastructureComponentResourceFilterModel(m_project, m_unfilteredModel, "database_connection_resource");                
                    List<FilterModel> list = new ArrayList<>();
                    list.add(fm);
                    return list;
            }
        });
        
        m_dbSelectionPanel = builder.build();
        
        
        // On each server selection the table list is reloaded for the new server before the editor
        // is marked dirty.
        m_dbSelectionPanel.addPropertyChangeListener("resourceSelected", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String logicalDBServerID = (String) evt.getNewValue();
                X_updateConnectionPool(logicalDBServerID);
                m_editor.fireDirty();
            }
        });
    }

    /**
     * Loads the stored properties into the widgets and then sets the enabled state to match the
     * selected mode.
     */
    private void X_setValues(DbDataSourceProperties props) {
        m_dbSelectionPanel.setResourceReference(props.getDBServerReference());
        if (props.isQueryBased()) {
            m_jrbQuery.setSelected(true);
            m_jtfQuery.setText(props.getInputData());
            
        } else {
            m_jrbTable.setSelected(true);
            // A non-editable JComboBox ignores setSelectedItem for a value not in its model, so
            // the stored table name shows only if the list already contains it.
            m_jcbTableName.setSelectedItem(props.getInputData());
        }
        m_autoMapCheckBox.setSelected(props.isAutoMapColumns());
        m_loopData.setSelected(props.isLooping());
        X_buildState();
    }

    /**
     * Replaces the combo model with the server's table names and restores the previous selection;
     * for the reason given in X_setValues, the previous table stays selected only if the new
     * server also lists it.
     */
    private void X_updateConnectionPool(String logicalDBServerID) {
        String currentTableSelection = (String) m_jcbTableName.getSelectedItem();
        
        m_jcbTableName.setModel(new DefaultComboBoxModel<>(X_getTableNames(logicalDBServerID)));
        m_jcbTableName.setSelectedItem(currentTableSelection);
    }
}
