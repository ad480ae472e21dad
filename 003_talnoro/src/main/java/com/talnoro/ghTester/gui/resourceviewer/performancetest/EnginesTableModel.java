/*
 * Shows the engine IDs of a DistributedTestModel as a one-column table and keeps those rows in
 * step with the project's agent definitions. Engine add and remove callbacks from the model become
 * row insert and delete events. A second listener on the project's application model handles
 * changed or removed "agent_action" items. On removal it drops every engine tied to that host; on
 * change it drops only the engines the definition no longer lists, then refreshes the rows that
 * remain. Call dispose to unregister both listeners.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.performance.agent.AgentDefinition;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.DistributedTestModelListener;
import com.talnoro.ghTester.project.core.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class EnginesTableModel extends AbstractTableModel implements DistributedTestModelListener {
    private final DistributedTestModel m_dataModel;
    private final Project m_project;
    /**
     * Kept in a field so that dispose can unregister the same instance that the constructor added.
     */
    private final IApplicationModelListener m_listener;

    /**
     * Public constructor for the <code>EnginesTableModel</code>.
     * 
     * @param project 
     *            - the <code>Project</code> to which this panel is associated.
     * @param model
     *            - the <code>DistributedTestModel</code> on which the engine
     *            array is based.
     */
    public EnginesTableModel( Project project, DistributedTestModel model) {
        m_project = project;
        m_dataModel = model;
        m_dataModel.addDistributedTestModelListener( this );
        
        m_listener = new IApplicationModelListener() {
            @Override
            public void applicationItemEvent(ApplicationModelEvent event) {
                X_processEvent(event);
            }
        };
        // Only ITEM_CHANGED and ITEM_REMOVED events for "agent_action" items reach X_processEvent,
        // so its default branch handles nothing else.
        m_project.getApplicationModel().addListener(m_listener, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CHANGED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED), Collections.singleton("agent_action"));
    }

    public void dispose() {
        m_dataModel.removeDistributedTestModelListener( this );
        m_project.getApplicationModel().removeListener(m_listener);
    }

    /* 
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return 1;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // Gives an empty table when there is no model.
        if (m_dataModel != null) {
            return m_dataModel.getEngineIDCount();
        }
        return 0;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Only column 0 has a value; any other column index returns null.
        if (m_dataModel != null) {
            switch (columnIndex) {
            case 0:
                return m_dataModel.getEngineID(rowIndex);
            }
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        // No column heading is shown.
        return null;
    }

    /* 
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.performance.model.DistributedTestModelListener#engineAdded(java.lang.String,
     * int)
     */
    @Override
    public void engineAdded( String engineID, int index ) {
        // The table's rows follow the model's engine order one to one, so the model's index is
        // used directly as the row index.
        fireTableRowsInserted( index, index );
    }

    /* 
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.performance.model.DistributedTestModelListener#engineRemoved(java.lang.String,
     * int)
     */
    @Override
    public void engineRemoved( String engineID, int index ) {
        fireTableRowsDeleted( index, index );
    }

    /* 
     * (non-Javadoc)
     * 
     * @see
     * com.talnoro.ghTester.performance.model.DistributedTestModelListener#nameChanged(com.talnoro.ghTester.performance.model.DistributedTestModel,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void nameChanged( DistributedTestModel source, String oldName, String newName ) {
        // Nothing to do
    }

    private void X_processEvent( ApplicationModelEvent event ) {
        switch (event.getType()) {
        case ITEM_REMOVED:
            // The removed item's ID is used as the host ID, so every engine whose ID contains it
            // is removed.
            X_removeAllEnginesFromHost( event.getItem().getID() );
            break;
        case ITEM_CHANGED:
            X_retainRemainingEnginesFromHost( event.getItem().getID() );
            break;
        default:
            break;
        }
    }
    
    private void X_removeAllEnginesFromHost( String hostID ) {
        X_removeEngines( X_getEnginesForHostID( hostID ) );
    }
    
    private void X_retainRemainingEnginesFromHost( String hostID ) {
        // Example: the model holds engines for names A and B of this host, and the definition now
        // lists only A. Then B's ID is left after removeAll and is removed, while A's row gets an
        // update event.
        List<String> currentEngines = X_getCurrentEngines( hostID );
        List<String> engines = X_getEnginesForHostID( hostID );
        
        engines.removeAll( currentEngines );
        X_removeEngines( engines );
        // The lookup runs again after removal so that only engines still in the model are
        // refreshed.
        X_updateEngines( X_getEnginesForHostID( hostID ) );
    }
    
    private List<String> X_getCurrentEngines( String hostID ) {
        List<String> ret = new ArrayList<String>();
        // A null result, meaning no definition for the ID, leaves the list empty and falls through
        // to the default engine below.
        AgentDefinition ad = (AgentDefinition) m_project.getApplicationModel().getEditableResource(hostID);
        
        if( ad != null ) {
            for( String engineName : ad.getProperties().getEngines() ) {
                ret.add( AgentUtils.createEngineID( hostID, engineName) );
            }
        }
        
        // A host with no listed engines, or with no definition, is treated as having a single
        // engine named "default". That engine is kept rather than removed.
        if( ret.isEmpty() ) {
            ret.add(AgentUtils.createEngineID( hostID, "default" ) );
        }
        
        return ret;
    }
    
    private List<String> X_getEnginesForHostID( String hostID ) {
        List<String> ret = new ArrayList<String>();
        
        // Matches by substring, so any engine ID that contains the host ID's text is included.
        for( String engineID : m_dataModel.getEngineIDs() ) {
            // TODO - Note that this has a lot of room for improvement as we are
            //        assuming the engine ID consists of the host ID as a substring.
            if( engineID.indexOf( hostID ) != -1 ) {
                ret.add( engineID );
            }
        }
        
        return ret;
    }
    
    private void X_removeEngines( List<String> engines ) {
        for( String engineID : engines ) {
            m_dataModel.removeEngineID( engineID );
        }
    }
    
    private void X_updateEngines( List<String> engines ) {
        for( String engineID : engines ) {
            // The index is looked up per engine, because it may have shifted after the earlier
            // removals; an engine no longer present (-1) is skipped.
            int index = m_dataModel.getEngineIDs().indexOf( engineID );
            
            if( index != -1 ) {
                fireTableRowsUpdated( index, index );
            }
        }
    }
}
