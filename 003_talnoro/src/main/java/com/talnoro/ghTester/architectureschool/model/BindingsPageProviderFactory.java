/*
 * Supplies a resource-viewer page with one row per visible environment, where the user picks which
 * item the viewed logical component is bound to in that environment. The provider builds its table
 * only on the first getComponent call. It loads the environment registry, then creates a tag
 * replacer per environment, then fills rows sorted by environment display name. Any later change
 * to the table model calls the viewer's fireDirty. applyChanges writes every row back to its
 * environment as an added or removed binding and saves it. The renderers and the combo editor show
 * each item's selfDescribing property, with tags resolved against that row's environment.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.runtime.ClusterUtils;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponent;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.regression.EnvironmentTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class BindingsPageProviderFactory extends AbstractPageProviderFactory
{
    public static final String TAB_NAME = GHMessages.BindingsPageProviderFactory_bindings;

    /**
     * Only instance; the constructor is private, so all viewers share this factory.
     */
    private static final BindingsPageProviderFactory INSTANCE = new BindingsPageProviderFactory();
    
    public static BindingsPageProviderFactory getInstance()
    {
        return INSTANCE;
    }
    
    private BindingsPageProviderFactory()
    {
        super(TAB_NAME);
    }
    
    @Override
    public PageProvider newInstance(AbstractResourceViewer<?> viewer)
    {
        // Only a LogicalComponent resource gets a bindings page; any other resource yields null.
        if(viewer.getResource() instanceof LogicalComponent)
        {
            return new BindingsPageProvider(viewer, getName());
        }
        return null;
    }
    
    private class BindingsPageProvider extends AbstractPageProvider
    {
        /**
         * This field, m_tableModel and m_environmentRegistry stay null until the first
         * getComponent call builds them.
         */
        private JTable m_environmentTable;
        private DefaultTableModel m_tableModel;
        private EnvironmentRegistry m_environmentRegistry;
        /**
         * Keyed by environment ID; filled from getEnvironmentIDs, while the rows come from
         * getVisibleEnvironmentIDs.
         */
        private final Map<String, TagReplacer> m_environmentTagReplacerMap = new HashMap<String, TagReplacer>();
        private final EditableResource m_resource;
        private JComponent m_component;
        private final AbstractResourceViewer<?> m_viewer;
        
        public BindingsPageProvider(AbstractResourceViewer<?> viewer, String name)
        {
            super(name);
            m_viewer = viewer;
            m_resource = viewer.getResource();
        }

        /**
         * Builds the table once and then returns the same scroll pane. X_applyChanges reads
         * m_environmentTable and m_tableModel, which exist only after this has run.
         */
        @Override
        public JComponent getComponent()
        {
            if (m_component == null)
            {
                X_buildInternalComponents();
                m_component = new JScrollPane(m_environmentTable);
            }
            return m_component;
        }

        @Override
        public void applyChanges()
        {
            X_applyChanges();
        }
        
        /**
         * Buils the internal components used by the provider. These will be
         * kept alive and reused for new getComponent calls
         */
        private void X_buildInternalComponents()
        {
            // The registry must be set first, because both builders below read it.
            m_environmentRegistry = m_resource.getProject().getEnvironmentRegistry();

            // Column 0 holds an environment ID and column 1 holds the bound item ID, or null when
            // the environment has no binding; the table starts with zero rows.
            m_tableModel = new DefaultTableModel(new Object[]{GHMessages.BindingsPageProviderFactory_environment,GHMessages.BindingsPageProviderFactory_binding}, 0){
                @Override
                public boolean isCellEditable(int row, int column)
                {
                    // Disable editable environment ID column
                    if(column == 0)
                    {
                        // The environment ID is read-only because X_applyChanges uses it to look
                        // up the environment to save. Column 1 falls back to DefaultTableModel,
                        // which allows editing.
                        return false;
                    }
                    return super.isCellEditable(row, column);
                }
            };
            X_buildEnvironmentTagReplacerMap();
            X_buildTableModel();

            m_environmentTable = new JTable(m_tableModel);
            
            // Always display environment names (which can be configured to use tags) instead of their IDs if available
            m_environmentTable.getColumnModel().getColumn(0).setCellRenderer(new EnvironmentCellRenderer());

            // Always display binding names (which can be configured to use tags) instead of their IDs if available
            m_environmentTable.getColumnModel().getColumn(1).setCellRenderer(new BindingCellRenderer());
            
            // Show binding selection list in cell-editing mode
            m_environmentTable.getColumnModel().getColumn(1).setCellEditor(new BindingCellEditor());
            // The listener is added after X_buildTableModel has filled the rows, so the initial
            // addRow calls do not mark the viewer dirty.
            m_environmentTable.getModel().addTableModelListener(new TableModelListener() {
                
                @Override
                public void tableChanged(TableModelEvent e)
                {
                    m_viewer.fireDirty();                    
                }
            });
        }
        
        /**
         * Every row is written and saved, whether or not the user changed it.
         */
        private void X_applyChanges()
        {
            // Stop currently editing cell
            TableCellEditor cellEditor = m_environmentTable.getCellEditor();
            if (cellEditor != null)
            {
                // Commits the value still open in the combo editor to the model; without this,
                // that row would be saved with its old binding.
                cellEditor.stopCellEditing();
            }
            
            // Apply changes back to environments
            int size = m_tableModel.getRowCount();
            for(int i=0;i<size;++i)
            {
                String environmentID = (String) m_tableModel.getValueAt(i, 0);
                try
                {
                    // A failure on one row, including a failed cast, is printed and the loop goes
                    // on with the next row.
                    EnvironmentEditableResource editableResource = (EnvironmentEditableResource) m_resource.getProject().getApplicationModel().getEditableResource(environmentID);
                    String logicalItemID = (String) m_tableModel.getValueAt(i, 1);
                    // Null means unbound, which BindingCellRenderer shows as the unbond label.
                    if (logicalItemID == null)
                    {
                        editableResource.getEnvironment().removeBinding(m_resource.getID());
                    }
                    else
                    {
                        editableResource.getEnvironment().addBinding( m_resource.getID(), logicalItemID);
                    }
                    m_resource.getProject().getApplicationModel().saveEditableResource(editableResource.getID(), editableResource);
                }
                catch ( Exception e )
                {
                    // Not expecting this: Resource was found in the first place so it should be 
                    // saved and there is not much we can do here except printing the stack
                    e.printStackTrace();
                }
            }
        }
        
        
        /**
         * Pairs each visible environment ID with its display name and sorts the pairs
         * case-insensitively by that name. It then adds rows holding the environment ID and that
         * environment's current binding for this resource's ID. For example, display names "beta",
         * "Alpha" and "gamma" give rows in the order Alpha, beta, gamma. The model stores IDs, and
         * EnvironmentCellRenderer turns them back into names for display.
         */
        private void X_buildTableModel()
        {
            Iterable<String> environmentIDs = m_environmentRegistry.getVisibleEnvironmentIDs();
            
            List<PairValue<String,HierarchicalEnvironment>> listToSort = new ArrayList<PairValue<String,HierarchicalEnvironment>>();
            for(String environmentID : environmentIDs)
            {
                HierarchicalEnvironment env = HierarchicalEnvironment.createFixed(m_resource.getProject(), environmentID);
                listToSort.add(PairValue.of(m_environmentRegistry.getEnvironmentDisplayName(environmentID), env));
            }
            
            Collections.sort(listToSort, new Comparator<PairValue<String, HierarchicalEnvironment>>(){
                @Override
                public int compare(PairValue<String, HierarchicalEnvironment> o1, PairValue<String, HierarchicalEnvironment> o2)
                {
                    return o1.getFirst().compareToIgnoreCase(o2.getFirst());
                }
            });
                
            for(PairValue<String,HierarchicalEnvironment> env : listToSort)
            {
                m_tableModel.addRow(new Object[]{env.getSecond().getId(), env.getSecond().getBinding(m_resource.getID())});
            }
        }
        
        /**
         * Creates one TagDataStoreTagReplacer per environment, backed by that environment's tag
         * data store; X_resolveTags looks them up by environment ID.
         */
        private void X_buildEnvironmentTagReplacerMap()
        {
            for(String envID : m_environmentRegistry.getEnvironmentIDs())
            {
                HierarchicalEnvironment env = HierarchicalEnvironment.createFixed(m_resource.getProject(), envID);
                m_environmentTagReplacerMap.put(envID, new TagDataStoreTagReplacer(new EnvironmentTagDataStore(env)));
            }
        }
     
        /**
         * Swaps only the displayed text for the environment's display name; the model keeps the ID
         * that X_applyChanges relies on.
         */
        private class EnvironmentCellRenderer extends DefaultTableCellRenderer
        {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                if (value instanceof String)
                {
                    value = m_environmentRegistry.getEnvironmentDisplayName((String) value);
                }
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }

        private class BindingCellRenderer extends DefaultTableCellRenderer
        {
            public BindingCellRenderer()
            {
            }

            /**
             * For a String ID whose item exists in the application model, it shows the item's
             * selfDescribing property. Tags in that text are resolved against this row's
             * environment ID from column 0. It also sets the tooltip and the default icon for the
             * item's type. For null it shows the unbond label and clears the icon. For a String ID
             * that has no item, the icon and tooltip are not touched.
             */
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                boolean updateIcon = false;
                String iconPath = null;
                if (value instanceof String)
                {
                    IApplicationItem item = m_resource.getProject().getApplicationModel().getItem((String) value);
                    if (item != null)
                    {
                        value = m_resource.getProject().getEditableResourcePropertyCache().getProperty((String) value, "selfDescribing");
                        value = X_resolveTags((String) value, (String) table.getValueAt(row, 0));
                        setToolTipText((String) value);
                        updateIcon = true;
                        iconPath = EditableResourceManagerUtils.getDefaultIconURL(item.getType());
                    }
                }
                else if (value == null)
                {
                    value = GHMessages.BindingsPageProviderFactory_unbond;
                    updateIcon = true;
                    iconPath = null;
                }

                // DefaultTableCellRenderer reuses one component for every cell, so the icon is set
                // after super, which only updates the text.
                super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                
                if (updateIcon)
                {
                    if (iconPath != null)
                    {
                        setIcon(GeneralGUIUtils.getIcon(iconPath));
                    }
                    else
                    {
                        setIcon(null);
                    }
                }

                return this;
            }
        }

        
        
        /**
         * The editor rebuilds the combo list each time editing starts. It gets the physical
         * binding types of this logical item from LogicalComponentUtils. It collects every item of
         * those types, plus the clusters ClusterUtils returns for them, and sorts them
         * case-insensitively by name. It then adds their IDs. The list holds only item IDs; no
         * entry for the unbound state is added here.
         */
        private class BindingCellEditor extends DefaultCellEditor
        {
            public BindingCellEditor()
            {
                super(new EnvironmentTagAwareJComboBox());
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
            {
                IApplicationModel iam = m_resource.getProject().getApplicationModel();          
                DefaultComboBoxModel<String> aModel = new DefaultComboBoxModel<String>();
                IApplicationItem logicalItem = iam.getItem(m_resource.getID());
                List<IApplicationItem> listToSort = new ArrayList<IApplicationItem>();
                Set<String> physicalItemTypes = LogicalComponentUtils.getPhysicalBindingTypes(logicalItem, m_resource.getProject());
                for(String physicalItemType : physicalItemTypes)
                {
                    Collection<IApplicationItem> itemsOfType = iam.getItemsOfType( physicalItemType );                
                    for(IApplicationItem applicationItem : itemsOfType)
                    {
                        listToSort.add(applicationItem);
                    }
                }

                // for clusters
                for(IApplicationItem item : ClusterUtils.getClusters(iam, physicalItemTypes))
                {
                    listToSort.add(item);
                }
                
                Collections.sort(listToSort, new Comparator<IApplicationItem>(){
                    @Override
                    public int compare(IApplicationItem item1, IApplicationItem item2)
                    {
                        return item1.getName().compareToIgnoreCase(item2.getName());
                    }
                });
                
                for(IApplicationItem item : listToSort)
    			{
    				aModel.addElement(item.getID());
    			}
                
                // The same combo box, passed to super in the constructor, serves every edit, so
                // its model and environment are reset on each call.
                EnvironmentTagAwareJComboBox component = (EnvironmentTagAwareJComboBox) getComponent();
                component.setModel(aModel);
                component.setEnvironmentID( (String) table.getValueAt(row, 0));
                // Called last so that DefaultCellEditor selects the cell's current value in the
                // newly set model.
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        }
        
        /**
         * Remembers the environment ID of the row being edited, so that its list renderer resolves
         * tags for that environment.
         */
        public class EnvironmentTagAwareJComboBox extends JComboBox {

            private String m_EnvironmentID;
            
            public EnvironmentTagAwareJComboBox() 
            { 
                super();
                setRenderer( new DefaultListCellRenderer(){
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                    {
                        // Unlike the table renderer, this one resolves tags even when no item
                        // matches the ID, and then applies them to the raw ID.
                        if (value instanceof String )
                        {
                            IApplicationItem item = m_resource.getProject().getApplicationModel().getItem((String) value);
                            if (item != null)
                            {
                                value = m_resource.getProject().getEditableResourcePropertyCache().getProperty((String) value, "selfDescribing");
                            }
                            value = X_resolveTags((String) value, EnvironmentTagAwareJComboBox.this.getEnvironmentID());
                            setToolTipText((String) value);
                        }
                        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    }
            });
            }
            
            public void setEnvironmentID(String id) { m_EnvironmentID = id; }
            public String getEnvironmentID() { return m_EnvironmentID; }
        }
        
        /**
         * Returns the value unchanged when no replacer exists for the environment ID, null
         * included. If processTaggedString throws TagNotFoundException, the trace is printed and
         * the input string is returned as it was.
         */
        private String X_resolveTags(String value, String environmentID)
        {
            try
            {
                TagReplacer replacer = m_environmentTagReplacerMap.get(environmentID);
                if(replacer != null)
                {
                    value = String.valueOf(replacer.processTaggedString(value));
                }
            }
            catch (TagNotFoundException e)
            {
                e.printStackTrace();
            }
            
            return value;
        }
    }
}
